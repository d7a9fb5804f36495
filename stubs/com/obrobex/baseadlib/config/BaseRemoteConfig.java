package com.obrobex.baseadlib.config;

import android.content.Context;

import com.obrobex.baseadlib.util.AdSettings;

/**
 * Stand-in for the ad library's remote config (com.obrobex.baseadlib.config). No server exists, so it answers
 * the JSON last stored on the device, or "" when none is stored.
 */
public class BaseRemoteConfig {

    public static String getRemoteConfig(Context context) {
        return AdSettings.getPreferences(context).getString("remote_config", "");
    }
}
