/*
 * Stores the BMI chart's settings in the app-private "SevenMins" preferences file, which every
 * method opens through getPrefs. The BMI-shown flag reads as true until something writes it.
 */
package ixbelia.sixpackabs.absworkout.resultpage.units;

import android.content.Context;
import android.content.SharedPreferences;

public class BmiPrefs {

    private static synchronized SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("SevenMins", Context.MODE_PRIVATE);
    }

    public static boolean isBmiShown(Context context) {
        return getPrefs(context).getBoolean("show_bmi", true);
    }

    public static void setBmiShown(Context context, boolean shown) {
        SharedPreferences prefs = getPrefs(context);
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read right after already sees the new value.
        prefs.edit().putBoolean("show_bmi", shown).apply();
    }

    public static void setWeightUnit(Context context, int weightUnit) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putInt("weight_unit", weightUnit).apply();
    }

    public static void setHeightUnit(Context context, int heightUnit) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putInt("height_unit", heightUnit).apply();
    }
}
