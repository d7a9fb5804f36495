package com.zj.lib.tts;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Maps a three-letter ISO 639-2 language code, as engines name their voices ("eng"), to the
 * two-letter code a Locale takes ("en").
 */
public class LanguageCodes {
    /**
     * Returns null when no two-letter language has this three-letter code.
     */
    public static String getCode(String iso3Language) {
        for (String code : Locale.getISOLanguages()) {
            try {
                if (new Locale(code).getISO3Language().equals(iso3Language)) {
                    return code;
                }
            } catch (MissingResourceException e) {
                // a language without a three-letter code
            }
        }
        return null;
    }
}
