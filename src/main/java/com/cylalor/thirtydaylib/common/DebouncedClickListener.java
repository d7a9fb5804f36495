/*
 * Base click listener that forwards a click to onSingleClick only when more than one second has
 * passed since the last forwarded click. Each instance keeps its own timestamp, which starts at
 * zero, so the first click always passes.
 */
package com.cylalor.thirtydaylib.common;

import android.view.View;

import java.util.Calendar;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime = 0l;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long diff = currentTime - lastClickTime;
        // ignore clicks within one second of the last handled one
        if (diff > 1000L) {
            lastClickTime = currentTime;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);

}
