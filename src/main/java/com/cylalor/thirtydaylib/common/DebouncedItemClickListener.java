/*
 * Item-click version of the debounced listener: onSingleItemClick runs only when over 1000 ms have
 * passed since the last forwarded click, tracked per instance.
 */
package com.cylalor.thirtydaylib.common;

import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;

public abstract class DebouncedItemClickListener implements AdapterView.OnItemClickListener {

    private long lastClickTime = 0l;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long diff = currentTime - lastClickTime;
        // ignore clicks within one second of the last handled one
        if (diff > 1000L) {
            // Skipped clicks leave the timestamp alone, so the window counts from the last
            // forwarded click.
            lastClickTime = currentTime;
            onSingleItemClick(parent, view, position, id);
        }
    }

    public abstract void onSingleItemClick(AdapterView<?> parent, View view, int position, long id);

}
