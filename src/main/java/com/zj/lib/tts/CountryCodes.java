package com.zj.lib.tts;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Maps a three-letter ISO 3166 country code, as engines name their voices ("USA"), to the
 * two-letter code a Locale takes ("US").
 */
public class CountryCodes {
    /**
     * Returns null when no two-letter country has this three-letter code.
     */
    public static String getCode(String iso3Country) {
        for (String code : Locale.getISOCountries()) {
            try {
                if (new Locale("", code).getISO3Country().equals(iso3Country)) {
                    return code;
                }
            } catch (MissingResourceException e) {
                // a country without a three-letter code
            }
        }
        return null;
    }
}
