/*
 * Wraps one private SharedPreferences file, "thirtyDayFit", with static typed getters and setters,
 * so every value read or written here lives in that single file. Writes go through apply(), which
 * updates the in-memory copy at once and saves to disk in the background. The generic accessors
 * are synchronized on the class. The body-info accessors are not synchronized, and each one fixes
 * its own key and default.
 */
package ixbelia.sixpackabs.absworkout.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ThirtyDayPrefs {

    // ---------- SharedPreferences ----------
    private static synchronized SharedPreferences getPrefs(Context context) {
        // The preferences are looked up again on each call rather than cached, and MODE_PRIVATE
        // makes the file private to this app.
        return context.getSharedPreferences("thirtyDayFit", Context.MODE_PRIVATE);
    }

    public static synchronized int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static synchronized void setInt(Context context, String key, int val) {
        getPrefs(context).edit().putInt(key, val).apply();
    }

    public static synchronized String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static synchronized void setString(Context context, String key, String val) {
        getPrefs(context).edit().putString(key, val).apply();
    }

    public static synchronized boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static synchronized void setBoolean(Context context, String key, boolean val) {
        getPrefs(context).edit().putBoolean(key, val).apply();
    }

    //----------common method----------
    public static synchronized int getIntValue(Context context, String key, int defValue) {
        // Does the same lookup as getInt: reads the shared file and returns defValue when the key
        // is absent.
        return getPrefs(context).getInt(key, defValue);
    }

    public static synchronized Long getLong(Context context, String key, Long defValue) {
        // defValue is unboxed before the lookup, so a null default throws NullPointerException
        // even when the key exists.
        return getPrefs(context).getLong(key, defValue);
    }


    public static synchronized void setLong(Context context, String key, Long value) {
        // value is unboxed for putLong, so passing null throws NullPointerException before
        // anything is written.
        getPrefs(context).edit().putLong(key, value).apply();
    }

    // ----------body info setting ----------
    public static int getWeightUnit(Context context) {
        return getPrefs(context).getInt("weight_unit", 0);
    }

    public static void setWeightUnit(Context context, int value) {
        getPrefs(context).edit().putInt("weight_unit", value).apply();
    }

    public static int getHeightUnit(Context context) {
        // Height falls back to unit code 3 while weight falls back to 0, so an unset store reports
        // these codes.
        return getPrefs(context).getInt("height_unit", 3);
    }

    public static void setHeightUnit(Context context, int value) {
        getPrefs(context).edit().putInt("height_unit", value).apply();
    }

    public static void setLastInputHeight(Context context, float height) {
        getPrefs(context).edit().putFloat("last_input_height", height).apply();
    }

    public static float getLastInputHeight(Context context) {
        return getPrefs(context).getFloat("last_input_height", 0);
    }

    public static void setLastInputWeight(Context context, float weight) {
        getPrefs(context).edit().putFloat("last_input_weight", weight).apply();
    }

    public static float getLastInputWeight(Context context) {
        // Returns 143.3 when no weight has been saved; height falls back to 0 instead.
        return getPrefs(context).getFloat("last_input_weight", 143.3f);
    }

    public static void clearAll(Context context) {
        // Removes every key in the file, including reminder state kept here such as
        // last_show_reminder, curr_reminder_tip and has_set_reminder_manually.
        getPrefs(context).edit().clear().apply();
    }

}
