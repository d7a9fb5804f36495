/*
 * Sends Google Analytics event hits to the property in its own trackingId, following the same flow
 * as AnalyticsTracker. It keeps a separate singleton, GoogleAnalytics reference and Tracker, so
 * the two classes never share state. sendEventWithoutValue forwards with a null value to
 * sendEvent, which builds an event from category, action and label and sends it. Any Exception or
 * Error along the way is printed and swallowed.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.os.Build;

public class AnalyticsTrackerSecondary {
    public static String trackingId = "UA-00000000-2";
    private com.google.android.gms.analytics.GoogleAnalytics googleAnalytics;
    private com.google.android.gms.analytics.Tracker tracker;

    private AnalyticsTrackerSecondary() {
    }

    private static AnalyticsTrackerSecondary instance;

    /**
     * Every send is skipped below ECLAIR.
     */
    private boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

    public static void sendEvent(Context context, String category, String action, String label,
                                 Long value) {
        AnalyticsTrackerSecondary tracker = getInstance();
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
     * The Tracker is created from trackingId on the first call only; later calls reuse it while
     * refreshing the GoogleAnalytics reference from the application context.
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
     * Never returns null, because the instance is built on demand and then kept in the static
     * field.
     */
    private static AnalyticsTrackerSecondary getInstance() {
        if (instance == null) {
            instance = new AnalyticsTrackerSecondary();
        }
        return instance;
    }
}
