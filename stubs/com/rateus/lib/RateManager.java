// Stand-in for the rate-us library com.rateus.lib (not served here): shows a plain rate dialog, writes the
// pressed button to the log under the given tag and reports it to the listener.
package com.rateus.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.rateus.lib.listener.OnButtonClickListener;

public class RateManager {
    private final String tag;

    public RateManager(String tag) {
        this.tag = tag;
    }

    public void show(Activity activity, final OnButtonClickListener listener) {
        DialogInterface.OnClickListener report = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(tag, "rate dialog button " + which);
                listener.onButtonClick(which);
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle("Rate us")
                .setMessage("Do you enjoy this app? Please rate it.")
                .setPositiveButton("Rate", report)
                .setNeutralButton("Later", report)
                .setNegativeButton("No, thanks", report)
                .show();
    }
}
