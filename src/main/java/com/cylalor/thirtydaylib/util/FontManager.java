/*
 * Hands out two cached typefaces from one synchronized singleton: the platform sans-serif face and
 * a medium-weight sans-serif face, each created on first request and reused after that.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {
    private static FontManager instance;

    private FontManager(){

    }


    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }

        return instance;
    }

    public Typeface getSansSerif(Context context) {
        if (sansSerif == null) {
            sansSerif = Typeface.SANS_SERIF;
        }

        return sansSerif;
    }

    private Typeface sansSerif;

    /**
     * Asks the platform for the sans-serif-medium family; if creation throws, Typeface.DEFAULT is
     * cached instead, so later calls do not retry.
     */
    public Typeface getMedium(){
        if (medium == null) {
            try {
                medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            } catch (Exception e) {
                e.printStackTrace();
                medium = Typeface.DEFAULT;
            }
        }
        return medium;

    }

    private Typeface medium;
}
