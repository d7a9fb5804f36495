// Stand-in for the maker's analytics library com.obrobex.firebase_analytics (not served here):
// each event, with its parameters, is written to the log through FirebaseAnalyticsHelper.
package com.obrobex.firebase_analytics;

import android.content.Context;

public class EventReporter {

    public static void logEvent(Context context, String event, String value) {
        FirebaseAnalyticsHelper.log(event, value);
    }

    public static void logEventWithParams(Context context, String event, String[] keys, Object[] values) {
        StringBuilder params = new StringBuilder();
        for (int i = 0; i < keys.length && i < values.length; i++) {
            params.append(i == 0 ? "" : ", ").append(keys[i]).append('=').append(values[i]);
        }
        FirebaseAnalyticsHelper.log(event, params.toString());
    }
}
