package com.obrobex.admob;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

/**
 * Initialises the Mobile Ads SDK once per process, before the first AdMob load.
 */
public class AdmobInit {

    private static boolean initialized = false;

    public static synchronized void init(Activity activity) {
        if (!initialized) {
            MobileAds.initialize(activity.getApplicationContext());
            initialized = true;
        }
    }
}
