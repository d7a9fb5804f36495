package com.obrobex.baseadlib.config;

import android.content.Context;

import com.obrobex.baseadlib.util.AdSettings;

/**
 * Stand-in for the ad library's server config (com.obrobex.baseadlib.config). No server exists, so it answers
 * what is stored on the device under the key. An ad placement with nothing stored answers "", which keeps
 * the caller's default order of ad sources.
 */
public class ServerConfig {

    public static String getString(Context context, String key, String defaultValue) {
        return AdSettings.getPreferences(context).getString(key, defaultValue);
    }

    public static String getBannerAdConfig(Context context, String placement) {
        return getString(context, placement, "");
    }

    public static String getNativeAdConfig(Context context, String placement) {
        return getString(context, placement, "");
    }

    public static String getInterstitialAdConfig(Context context, String placement) {
        return getString(context, placement, "");
    }
}
