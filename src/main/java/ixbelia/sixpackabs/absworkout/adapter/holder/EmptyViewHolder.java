/*
 * Holds a RecyclerView row that has nothing to bind beyond its own root view.
 */
package ixbelia.sixpackabs.absworkout.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
	public EmptyViewHolder(View itemView) {
		super(itemView);
	}
}
