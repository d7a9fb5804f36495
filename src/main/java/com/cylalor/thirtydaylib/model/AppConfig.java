/*
 * Holds app-wide settings: an analytics ID, an ad on/off flag, many ad ID strings and two activity
 * classes. They persist in the private "thirtyDayFit_instance" preferences file. save writes each
 * field under its own key and stores the classes by fully qualified name. load reads them back
 * with "" or false defaults and resolves the class names through reflection. The Context
 * constructor loads at once, while the empty constructor leaves every field at Java defaults until
 * load is called.
 */
package com.cylalor.thirtydaylib.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

/**
 * Global app config persisted in SharedPreferences:
 * <p/>
 * <li>Google Analytics ID</li>
 * <p/>
 * <li>Ad IDs</li>
 * <li>Begin activity class</li>
 * <p/>
 * <li>Result activity class</li>
 */
public class AppConfig implements Serializable {
    public String gaId;
    public boolean showAd;
    public String mopubBannerId;
    public String resultPageId;
    public String startWorkoutId;
    public String cardFanNativeIdHigh;
    public String cardAdmobNativeIdHigh;
    public String cardFanNativeIdLow;
    public String cardAdmobNativeIdLow;
    public String cardAdmobNativeIdRight;

    public String cardMobvista;
    public String cardAdmobAdvHigh;
    public String cardAdmobAdvLow;
    /**
     * Saved and loaded as a class name string, not as the Class object itself.
     */
    public Class beginActivity;
    public Class resultActivity;

    public AppConfig(Context context) {
        load(context);
    }

    public AppConfig() {

    }

    /**
     * Each key gets its own edit().apply(), which updates the in-memory preferences at once and
     * writes to disk asynchronously. The key strings here must match those read in load, or values
     * will silently come back as defaults.
     */
    public void save(Context context) {
        getPreferences(context).edit().putString("gaId", gaId).apply();
        getPreferences(context).edit().putBoolean("showAd", showAd).apply();
        getPreferences(context).edit().putString("mopub_banner_id", mopubBannerId).apply();
        getPreferences(context).edit().putString("i_result_page_id", resultPageId).apply();
        getPreferences(context).edit().putString("i_start_workout_id", startWorkoutId).apply();
        getPreferences(context).edit().putString("card_fan_native_id_h", cardFanNativeIdHigh).apply();
        getPreferences(context).edit().putString("card_admob_native_id_h", cardAdmobNativeIdHigh).apply();
        getPreferences(context).edit().putString("card_fan_native_id_l", cardFanNativeIdLow).apply();
        getPreferences(context).edit().putString("card_admob_native_id_l", cardAdmobNativeIdLow).apply();
        getPreferences(context).edit().putString("card_admob_native_id_r", cardAdmobNativeIdRight).apply();
        getPreferences(context).edit().putString("card_mobvista", cardMobvista).apply();
        getPreferences(context).edit().putString("card_admob_adv_h", cardAdmobAdvHigh).apply();
        getPreferences(context).edit().putString("card_admob_adv_l", cardAdmobAdvLow).apply();
        // Classes are stored by name, and classToName turns a null class into "".
        getPreferences(context).edit().putString("beginClass", classToName(beginActivity)).apply();
        getPreferences(context).edit().putString("resultClass", classToName(resultActivity)).apply();
    }

    /**
     * Missing keys fall back to "" for the string fields and false for showAd, so after load the
     * string ID fields are never null.
     */
    public void load(Context context) {
        gaId = getPreferences(context).getString("gaId", "");
        showAd = getPreferences(context).getBoolean("showAd", false);
        mopubBannerId = getPreferences(context).getString("mopub_banner_id", "");
        resultPageId = getPreferences(context).getString("i_result_page_id", "");
        startWorkoutId = getPreferences(context).getString("i_start_workout_id", "");
        cardFanNativeIdHigh = getPreferences(context).getString("card_fan_native_id_h", "");
        cardAdmobNativeIdHigh = getPreferences(context).getString("card_admob_native_id_h", "");
        cardFanNativeIdLow = getPreferences(context).getString("card_fan_native_id_l", "");
        cardAdmobNativeIdLow = getPreferences(context).getString("card_admob_native_id_l", "");
        cardAdmobNativeIdRight = getPreferences(context).getString("card_admob_native_id_r", "");
        cardMobvista = getPreferences(context).getString("card_mobvista", "");
        cardAdmobAdvHigh = getPreferences(context).getString("card_admob_adv_h", "");
        cardAdmobAdvLow = getPreferences(context).getString("card_admob_adv_l", "");
        // If Class.forName cannot resolve the stored name, nameToClass returns null, so both
        // activity fields may be null after load.
        beginActivity = nameToClass(getPreferences(context).getString("beginClass", ""));
        resultActivity = nameToClass(getPreferences(context).getString("resultClass", ""));
    }

    /**
     * Returns the one preferences file used by both save and load; as a static synchronized method
     * it locks on AppConfig.class.
     */
    private synchronized static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("thirtyDayFit_instance", Context.MODE_PRIVATE);
    }

    /**
     * Converts a possibly null class to its fully qualified name, using "" for null so that the
     * stored preference is always a string.
     */
    private String classToName(Class cls) {
        if (cls == null)
            return "";
        else
            return cls.getName();
    }

    /**
     * Reverses classToName. A ClassNotFoundException is printed and mapped to null instead of
     * being thrown to the caller.
     */
    private Class nameToClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
