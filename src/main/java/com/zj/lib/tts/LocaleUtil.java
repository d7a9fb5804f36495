package com.zj.lib.tts;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The locale the engine speaks and the cache folder is named after.
 */
public class LocaleUtil {
    /**
     * The app language handed to TtsManager.init.
     */
    private static Locale appLocale;

    public static void setLocale(Context context, Locale locale) {
        appLocale = locale;
    }

    /**
     * Reads a stored voice language such as "en", "en-US" or "eng-USA" (three-letter parts are
     * mapped through LanguageCodes and CountryCodes). An empty or unknown one gives the app
     * language, or else the device language, so the result is never null.
     */
    public static Locale getLocale(Context context, String voiceLanguage) {
        String[] parts = TextUtils.isEmpty(voiceLanguage) ? new String[]{""} : voiceLanguage.split("-");
        String language = parts[0].length() > 2 ? LanguageCodes.getCode(parts[0].toLowerCase()) : parts[0].toLowerCase();
        if (TextUtils.isEmpty(language)) {
            return appLocale != null ? appLocale : context.getResources().getConfiguration().locale;
        }
        String country = parts.length < 2 ? null
                : parts[1].length() > 2 ? CountryCodes.getCode(parts[1].toUpperCase()) : parts[1].toUpperCase();
        return TextUtils.isEmpty(country) ? new Locale(language) : new Locale(language, country);
    }

    public static String getLocaleName(Locale locale) {
        return locale == null ? "" : locale.getDisplayName(Locale.ENGLISH);
    }

    /**
     * The name of a language's cache folder, such as "en" or "en_US". No locale means the
     * English fallback that the synthesis service uses.
     */
    public static String localeToString(Locale locale) {
        return (locale == null ? Locale.ENGLISH : locale).toString();
    }
}
