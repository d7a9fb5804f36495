package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.util.Log;

/**
 * Debug trace of the ad and start flow: each entry goes to the log and to the kept text.
 */
public class DebugLogger {
    public static final StringBuilder text = new StringBuilder();

    public static synchronized void clear() {
        text.setLength(0);
    }

    public static synchronized void log(Context context, String message) {
        text.append(message).append('\n');
        Log.d("DebugLogger", message);
    }
}
