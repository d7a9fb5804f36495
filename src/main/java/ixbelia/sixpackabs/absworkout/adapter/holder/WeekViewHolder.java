/*
 * Holds the two text views of a week row, found once in the constructor so the adapter can fill in
 * the week label and its workout summary.
 */
package ixbelia.sixpackabs.absworkout.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import ixbelia.sixpackabs.absworkout.R;

public class WeekViewHolder extends RecyclerView.ViewHolder {
	public TextView weekText;
	public TextView workoutInfo;

	public WeekViewHolder(View itemView) {
		super(itemView);
		weekText = itemView.findViewById(R.id.text_week);
		workoutInfo = itemView.findViewById(R.id.text_workout_info);
	}
}
