/*
 * Holds one workout list row: a status icon, title, progress text and round progress bar. Clicking
 * the root layout reports the row's position to an optional listener.
 */
package ixbelia.sixpackabs.absworkout.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.views.RoundProgressBar;

public class WorkoutItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	public final ImageView statusIcon;
	public final TextView titleText;
	public final TextView progressText;
	public final ViewGroup rootLayout;

	public RoundProgressBar progressBar;
	/**
	 * Assigned by the owner after construction; while it stays null, clicks on the row are
	 * ignored.
	 */
	public OnItemClickListener listener;

	public WorkoutItemViewHolder(View itemView) {
		super(itemView);
		statusIcon = itemView.findViewById(R.id.iv_status);

		rootLayout = itemView.findViewById(R.id.ly_root);
		rootLayout.setOnClickListener(this);

		titleText = itemView.findViewById(R.id.tv_title);
		progressText = itemView.findViewById(R.id.tv_progress);
		progressBar = itemView.findViewById(R.id.progressbar);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ly_root:
				if (listener != null) {
					// getLayoutPosition gives the row's position in the layout as last drawn,
					// which can lag behind adapter changes not yet laid out.
					listener.onItemClick(getLayoutPosition());
				}
				break;
		}
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}
}
