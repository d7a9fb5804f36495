/*
 * Keeps one process-wide tag in a static field that each setTag call overwrites; logEvent and
 * logException take a context, their own tag and the error details.
 */
package ixbelia.sixpackabs.absworkout.resultpage.units;

import android.content.Context;

public class ErrorLogger {
    private static String tag;
    private static ErrorLogger instance;

    public static void setTag(String tag) {
        ErrorLogger.tag = tag;
    }

    public static void logEvent(Context context, String tag, String methodName,
                                String error) {

    }

    public static void logException(Context context, String tag,
                                    Throwable throwable, boolean caught) {

    }
}
