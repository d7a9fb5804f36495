/*
 * Static logging entry points shared across the library; callers such as EmailUtils pass a context
 * and a short key like EmailUtils-1 along with the error. Every method body is empty, so each call
 * returns at once with no effect.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;

public class EventLogger {


    /**
     * Set to the app name by ThirtyDayManager.init.
     */
    public static String tag = "";

    private static EventLogger instance;

    public static void logAppStart(Context context){

    }

    public static void logEvent(Context context, String category, String action, String
            label) {

    }

    public static void logEventWithLongValue(Context context, String category, String action,
                                             String label, Long value) {

    }

    public static void logEventWithLabel(Context context, String category, String action, String label, String value) {

    }

    public static void logEventWithValue(Context context, String category, String action, String label, int value) {

    }
    public static void logError(Context context,String msg,Throwable error, boolean fatal){
    }
}
