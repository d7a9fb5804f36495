/*
 * Every accessor opens the same private preferences file through getPrefs and reads or writes one
 * key. The setters write with apply, so the value is in memory at once and reaches disk in the
 * background. The named helpers fix a key and a default over the generic ones. The workout count
 * and the total duration come from WorkoutDao stats over all time, not from this file.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylalor.thirtydaylib.config.WorkoutDao;

/**
 * Static accessors over the "thirtyDayFit" preferences file, which the app's ThirtyDayPrefs shares
 * (data_weight, user_gender, user_birth_date, google_fit_*).
 */
public class PrefsHelper {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("thirtyDayFit", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // apply does not block, yet a get in the same process right after already sees the new
        // value.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    /** Sound effects of the workout; the sound dialog stores "sound_on". */
    public static boolean isSoundOn(Context context) {
        // Defaults to true, so effects play until the sound dialog stores false.
        return getBoolean(context, "sound_on", true);
    }

    public static boolean isTipsEnabled(Context context) {
        // Defaults to true; the sound dialog writes "enable_coach_tip" when the tips row is
        // toggled.
        return getBoolean(context, "enable_coach_tip", true);
    }

    /** True until the first exercise is done ("has_do_exercise"). */
    public static boolean isNewUser(Context context) {
        // Negated with a default of false, so a fresh install with no key counts as new.
        return !getBoolean(context, "has_do_exercise", false);
    }

    /** The end of the last workout, which the reminder counts the days from. */
    public static void saveEndTime(Context context, long time) {
        setLong(context, "last_exercise_time", time);
    }

    public static void saveTotal(Context context, int total) {
        setInt(context, "last_total", total);
    }

    public static int getWorkoutCount(Context context) {
        // The range from 0 to Long.MAX_VALUE takes in every stored time, so this counts all
        // workouts; each call queries the DAO again.
        return WorkoutDao.loadWorkoutStats(context, 0, Long.MAX_VALUE).getCount();
    }

    /** The summed duration of all saved workouts, in milliseconds. */
    public static long getTotalDuration(Context context) {
        return WorkoutDao.loadWorkoutStats(context, 0, Long.MAX_VALUE).getCurrent();
    }

    public static void setLastTimestamp(Context context, long time) {
        setLong(context, "last_timestamp", time);
    }

    public static void updateLastNotifyTimestamp(Context context) {
        // Stores the current wall-clock time in epoch ms instead of taking a value from the
        // caller.
        setLong(context, "last_notify_timestamp", TimeUtils.now());
    }

    public static void setCurrentIndex(Context context, int index) {
        setInt(context, "current_index", index);
    }
}
