package com.obrobex.baseadlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.ads.consent.ConsentStatus;
import com.obrobex.baseadlib.config.BaseRemoteConfig;

/**
 * Stand-in for the ad library's settings (com.obrobex.baseadlib): its preferences on the device, and the
 * flags stored there. Nothing is stored unless something writes it, so each flag answers its default.
 */
public class AdSettings {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("ad_settings", Context.MODE_PRIVATE);
    }

    public static boolean isTestMode(Context context) {
        return getPreferences(context).getBoolean("test_mode", false);
    }

    public static boolean useAdxId(Context context) {
        return getPreferences(context).getBoolean("use_adx_id", false);
    }

    public static boolean useOldId(Context context) {
        return getPreferences(context).getBoolean("use_old_id", false);
    }

    public static ConsentStatus getConsentStatus(Context context) {
        return ConsentStatus.valueOf(getPreferences(context).getString("consent_status", ConsentStatus.UNKNOWN.name()));
    }
}
