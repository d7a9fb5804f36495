// Stand-in for Crashlytics (com.crashlytics.android, discontinued, not served here): once Fabric
// starts it, it writes the messages and the uncaught crashes that it is given to the log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static volatile Crashlytics instance;

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    @Override
    protected void onStart() {
        instance = this;
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e(TAG, "crash in " + thread.getName(), ex);
                if (next != null) {
                    next.uncaughtException(thread, ex);
                }
            }
        });
    }
}
