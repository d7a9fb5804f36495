/*
 * Holds the text views of one workout record row: title, duration, date and calories. They are
 * looked up once in the constructor so the adapter can fill them in when binding.
 */
package ixbelia.sixpackabs.absworkout.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ixbelia.sixpackabs.absworkout.R;

public class WorkoutViewHolder extends RecyclerView.ViewHolder {
	public TextView title;
	public TextView time;
	public TextView date;
	public TextView calories;

	public WorkoutViewHolder(View itemView) {
		super(itemView);
		title = itemView.findViewById(R.id.text_workout_title);
		time = itemView.findViewById(R.id.text_workout_time);
        date = itemView.findViewById(R.id.tv_date);
		calories = itemView.findViewById(R.id.text_workout_calories);
	}
}
