/*
 * Reads and writes string and boolean values in one private shared-preferences file, and every
 * method is synchronized on the class. The put methods save through apply(), which returns before
 * the value reaches disk. putStringCommit uses commit(), which writes to disk before it returns.
 */
package com.zj.lib.tts;

import android.content.Context;
import android.content.SharedPreferences;

class PrefsHelper {
    private static synchronized SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("SevenMins-TTS", Context.MODE_PRIVATE);
    }

    public static synchronized String getString(Context context, String name, String defaultValue) {
        return getPrefs(context).getString(name, defaultValue);
    }

    /**
     * apply() updates the in-memory values at once, so a getString right after this call already
     * sees the new value.
     */
    public static synchronized void putString(Context context, String name, String value) {
        getPrefs(context).edit().putString(name, value).apply();
    }

    public static synchronized boolean getBoolean(Context context, String name, boolean defaultValue) {
        return getPrefs(context).getBoolean(name, defaultValue);
    }

    public static synchronized void putBoolean(Context context, String name, boolean value) {
        getPrefs(context).edit().putBoolean(name, value).apply();
    }

    public static synchronized void putStringCommit(Context context, String name, String value) {
        getPrefs(context).edit().putString(name, value).commit();
    }
}
