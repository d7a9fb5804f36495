package com.cylalor.thirtydaylib.util;

import android.content.Context;

import com.cylalor.thirtydaylib.ThirtyDayManager;

public class TtsHelper {

    /**
     * Reloads the exercise names and tips in the saved language, so that what is spoken about an
     * exercise follows the phrase list just built, and the workout about to start has them.
     */
    public static void refresh(Context context) {
        ThirtyDayManager.getInstance(context.getApplicationContext()).loadActionInfos();
    }
}
