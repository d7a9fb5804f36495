package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.os.Build;

/**
 * Identical to AnalyticsTracker but reports to the secondary tracking id, so events can be sent to
 * two properties independently.
 */
public class AnalyticsTrackerSecondary {
    public static String trackingId = "UA-00000000-2";
    private com.google.android.gms.analytics.a_2 googleAnalytics;
    private com.google.android.gms.analytics.d tracker;

    private AnalyticsTrackerSecondary() {
    }

    private static AnalyticsTrackerSecondary instance;

    private boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

    /**
     * value is ignored here as well; only category, action and label reach the event.
     */
    public static void sendEvent(Context context, String category, String action, String label,
                                 Long value) {
        AnalyticsTrackerSecondary tracker = getInstance();
        if (tracker != null &&
                tracker.isSupported()) {
            try {
                com.google.android.gms.analytics.b.a_2 builder = new com.google.android.gms.analytics.b.a_2();
                builder.a(category);
                builder.b(action);
                builder.c(label);


                com.google.android.gms.analytics.d trackerImp = tracker.getTracker(context);

                // Exceptions and Errors from building or sending the event are swallowed and
                // printed.
                trackerImp.a(builder.a());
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
     * Reuses the tracker after the first call even if trackingId is later reassigned.
     */
    private com.google.android.gms.analytics.d getTracker(Context context) {
        googleAnalytics = com.google.android.gms.analytics.a_2.a(context.getApplicationContext()
        );

        if (tracker == null) {
            tracker = googleAnalytics.a(trackingId);
        }

        return tracker;
    }

    private static AnalyticsTrackerSecondary getInstance() {
        if (instance == null) {
            instance = new AnalyticsTrackerSecondary();
        }
        return instance;
    }
}
