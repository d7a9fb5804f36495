// Stand-in for the maker's analytics library com.obrobex.firebase_analytics (not served here):
// each call writes its event to the log through FirebaseAnalyticsHelper.
package com.obrobex.firebase_analytics;

import android.content.Context;

public class FirebaseTracker {

    public static void logEvent(Context context, String event) {
        FirebaseAnalyticsHelper.log(event, null);
    }

    public static void logEvent(Context context, String event, String value) {
        FirebaseAnalyticsHelper.log(event, value);
    }

    public static void logClick(Context context, String name) {
        FirebaseAnalyticsHelper.log("click", name);
    }

    public static void logAction(Context context, String name) {
        FirebaseAnalyticsHelper.log("action", name);
    }

    public static void logScreen(Context context, String screen) {
        FirebaseAnalyticsHelper.log("screen", screen);
    }

    public static void logNotificationOpen(Context context) {
        FirebaseAnalyticsHelper.log("notification_open", null);
    }

    public static void trackExit(Context context, String where) {
        FirebaseAnalyticsHelper.log("exit", where);
    }

    public static void trackSnooze(Context context) {
        FirebaseAnalyticsHelper.log("snooze", null);
    }

    public static void trackSnooze(Context context, String where) {
        FirebaseAnalyticsHelper.log("snooze", where);
    }

    public static void trackReminderShow(Context context) {
        FirebaseAnalyticsHelper.log("reminder_show", null);
    }
}
