// Stand-in for the maker's analytics library com.obrobex.firebase_analytics (not served here):
// no Firebase; each event is written to the log while the app's provider allows analytics.
package com.obrobex.firebase_analytics;

import android.util.Log;

public class FirebaseAnalyticsHelper {

    public interface EnabledProvider {
        boolean isEnabled();
    }

    private static EnabledProvider enabledProvider;

    public static void setEnabledProvider(EnabledProvider provider) {
        enabledProvider = provider;
    }

    static void log(String event, String value) {
        if (enabledProvider != null && !enabledProvider.isEnabled()) {
            return;
        }
        Log.i("FirebaseAnalytics", value == null ? event : event + ": " + value);
    }
}
