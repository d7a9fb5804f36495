/*
 * Forwards a click to onDebouncedClick only if more than 1000 ms passed since the last forwarded
 * click.
 */
package ixbelia.sixpackabs.absworkout.listener;

import android.view.View;

import java.util.Calendar;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long curTime = Calendar.getInstance().getTimeInMillis();
        // Example: after a click forwarded at 0 ms, a click at 600 is dropped and one at 1100
        // passes; dropped clicks do not reset the timer.
        if (curTime - lastClickTime > 1000) {
            lastClickTime = curTime;
            onDebouncedClick(v);
        }
    }

    public abstract void onDebouncedClick(View v);
}
