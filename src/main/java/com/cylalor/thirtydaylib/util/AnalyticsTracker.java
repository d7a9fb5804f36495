/*
 * Sends Google Analytics event hits through one lazily created instance that keeps a single
 * Tracker for trackingId. sendEventWithoutValue passes a null value on to sendEvent. sendEvent
 * fetches the instance, checks the SDK level, fills an EventBuilder with category, action and
 * label, and sends it through the Tracker returned by getTracker. Any Exception or Error while
 * building or sending is printed and swallowed, so callers never see a failure.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.os.Build;

public class AnalyticsTracker {
    public static String trackingId = "UA-00000000-1";
    private com.google.android.gms.analytics.GoogleAnalytics googleAnalytics;
    private com.google.android.gms.analytics.Tracker tracker;

    private AnalyticsTracker() {
    }

    private static AnalyticsTracker instance;

    /**
     * Gates every send; true on ECLAIR and any later SDK level.
     */
    private boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

    public static void sendEvent(Context context, String category, String action, String label,
                                 Long value) {
        AnalyticsTracker tracker = getInstance();
        if (tracker != null &&
                tracker.isSupported()) {
            try {
                com.google.android.gms.analytics.HitBuilders.EventBuilder builder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
                builder.setCategory(category);
                builder.setAction(action);
                builder.setLabel(label);


                com.google.android.gms.analytics.Tracker trackerImp = tracker.getTracker(context);

                trackerImp.send(builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }

        }
    }

    public static void sendEventWithoutValue(Context context, String category, String action,
                                             String label) {
        sendEvent(context, category, action, label, null);
    }

    /**
     * Looks up the GoogleAnalytics singleton from the application context on every call but
     * creates the Tracker only on the first, so a later change to trackingId does not reach an
     * existing Tracker.
     */
    private com.google.android.gms.analytics.Tracker getTracker(Context context) {
        googleAnalytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(context.getApplicationContext()
        );

        if (tracker == null) {
            tracker = googleAnalytics.newTracker(trackingId);
        }

        return tracker;
    }

    /**
     * Creates the shared instance on first use; the result is never null, so the null check in
     * sendEvent always passes.
     */
    private static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }
}
