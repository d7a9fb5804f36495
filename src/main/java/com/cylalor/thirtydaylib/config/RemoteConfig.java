/*
 * Reads feature switches and ad settings from the base class's remote config JSON string, parsing
 * it afresh on every call. Each accessor falls back to a fixed default when the string is empty,
 * cannot be parsed, lacks the key or holds a non-integer value. The defaults differ by flag, so a
 * missing config turns some features on and others off. The splash priority goes through a private
 * helper that pulls out the nested splashAd object first.
 */
package com.cylalor.thirtydaylib.config;

import android.content.Context;
import android.text.TextUtils;

import com.obrobex.baseadlib.config.BaseRemoteConfig;

import org.json.JSONObject;

public class RemoteConfig extends BaseRemoteConfig {

    /**
     * Off by default: only a key present with the value 1 turns the guide on, and any other
     * integer gives false.
     */
    public static boolean isPermissionGuideEnabled(Context context) {
        String remoteConfig = getRemoteConfig(context);
        if (!remoteConfig.equals("")) {
            try {
                JSONObject json = new JSONObject(remoteConfig);
                if (json.has("enablePermissionGuide")) {
                    return json.getInt("enablePermissionGuide") == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * On by default, unlike the guide flag: with no config or no key this returns true, and only
     * an explicit value other than 1 turns it off.
     */
    public static boolean isMobvistaEnabled(Context context) {
        String remoteConfig = getRemoteConfig(context);
        if (!remoteConfig.equals("")) {
            try {
                JSONObject json = new JSONObject(remoteConfig);
                if (json.has("enable_mobvista")) {
                    return json.getInt("enable_mobvista") == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * The stored integer is returned as is, with no range check, so 0 stands for both a missing
     * key and an explicit zero.
     */
    public static int getMobvistaRateIndex(Context context) {
        String remoteConfig = getRemoteConfig(context);
        if (!remoteConfig.equals("")) {
            try {
                JSONObject json = new JSONObject(remoteConfig);
                if (json.has("mobvista_rate_index")) {
                    return json.getInt("mobvista_rate_index");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Same fallback as the rate index: a missing or unparsable value yields 0.
     */
    public static int getMobvistaRateResult(Context context) {
        String remoteConfig = getRemoteConfig(context);
        if (!remoteConfig.equals("")) {
            try {
                JSONObject json = new JSONObject(remoteConfig);
                if (json.has("mobvista_rate_result")) {
                    return json.getInt("mobvista_rate_result");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private static String getSplashAdJson(Context context) {
        String remoteConfig = BaseRemoteConfig.getRemoteConfig(context);
        if (!remoteConfig.equals("")) {
            try {
                JSONObject json = new JSONObject(remoteConfig);
                // getJSONObject throws when splashAd is missing or is not an object, so that case
                // lands in the catch and the empty string is returned.
                return json.getJSONObject("splashAd").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    // Falls back to the default splash ad priority order when none is configured
    public static String getPriority(Context context) {
        String priority = "";
        try {
            String remoteConfig = getSplashAdJson(context);
            // An empty string from the helper makes this constructor throw, so priority stays
            // empty and the default below is used.
            JSONObject json = new JSONObject(remoteConfig);
            priority = json.optString("priority");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(priority)) {
            priority = "[\"a-h\",\"f-h\",\"a-l\",\"f-l\",\"a-r\"]";
        }
        return priority;
    }

    public static boolean isTtsEnabled(Context context) {
        String remoteConfig = getRemoteConfig(context);
        if (!remoteConfig.equals("")) {
            try {
                JSONObject json = new JSONObject(remoteConfig);
                if (json.has("tts_1")) {
                    // The sense is reversed here: a value of 1 disables speech, while any other
                    // value or a missing key leaves it enabled.
                    if (json.getInt("tts_1") == 1) {
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static boolean isShowRate(Context context) {
        String remoteConfig = getRemoteConfig(context);
        if (!remoteConfig.equals("")) {
            try {
                JSONObject json = new JSONObject(remoteConfig);
                if (json.has("show_rate")) {
                    return json.getInt("show_rate") == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }

}
