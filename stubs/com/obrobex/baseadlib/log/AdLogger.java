package com.obrobex.baseadlib.log;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad library's logger (com.obrobex.baseadlib.log): writes what it is given to the log.
 */
public class AdLogger {

    private static final String TAG = "AdLogger";
    private static final AdLogger INSTANCE = new AdLogger();

    public static AdLogger getInstance() {
        return INSTANCE;
    }

    public void log(Context context, String message) {
        Log.d(TAG, message);
    }

    public void logError(Context context, Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
