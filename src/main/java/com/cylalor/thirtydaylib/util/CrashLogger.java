/*
 * Lazily creates one shared logger that forwards non-null, non-empty messages to Crashlytics when
 * its instance exists, printing any exception instead of throwing it.
 */
package com.cylalor.thirtydaylib.util;

import com.crashlytics.android.Crashlytics;

public class CrashLogger {
    public static CrashLogger instance;

    public static CrashLogger getInstance() {
        if(instance == null) {
            instance = new CrashLogger();
        }
        return instance;
    }
    public void logCrashMessage(String message) {
        try {
            if (message == null || message.equals(""))
                return;
            if (Crashlytics.getInstance() != null) {
                Crashlytics.log(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
