/*
 * Switches and reports the app language. setLanguageByIndex and applyLocaleString write a Locale
 * into the resources configuration; setLanguageByIndex also stores the chosen index and a
 * language_country string through PrefsHelper. isSupportedLocale decides which language_country
 * strings map onto the fixed locales table, and getCurrentLocaleString and applyLocaleString fall
 * back to English for the rest. The remaining helpers read the current configuration locale to
 * answer text-direction, English and date-pattern questions.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.cylalor.thirtydaylib.R;

import java.util.Locale;

public class LocaleHelper {

    /**
     * Display names in picker order; entry i names locales[i], so both arrays must be edited
     * together.
     */
    public static String[] languageNames = new String[]{"English", "Français", "Italiano", "Deutsch",
            "Español", "Русский", "Português", "Nederlands", "Polski", "日本語", "한국어",
            "Türkçe", "العربية", "Indonesia", "简体中文", "繁體中文"};
    /**
     * Entries with an empty country, such as Locale.ENGLISH, match any country of their language
     * in isSupportedLocale. Entries with a country, such as Locale.GERMANY, match only that exact
     * pair.
     */
    private static Locale[] locales = new Locale[]{Locale.ENGLISH, Locale.FRENCH, Locale.ITALY,
            Locale.GERMANY, new Locale("es"), new Locale("ru"), new Locale("pt"), new Locale("nl"),
            new Locale("pl"), new Locale("ja"), Locale.KOREA, new Locale("tr"), new Locale("ar"),
            new Locale("in", "ID"), Locale.SIMPLIFIED_CHINESE, Locale.TAIWAN};

    /**
     * An index outside 0..locales.length-1 keeps the default locale, yet the raw index is still
     * stored. Failures while updating are printed and the chosen locale is returned anyway.
     * Example: index 14 selects Locale.SIMPLIFIED_CHINESE and saves zh_CN.
     */
    public static Locale setLanguageByIndex(Context ctx, int languageIndex){
        Locale locale = Locale.getDefault();
        if(languageIndex>=0 && languageIndex<locales.length){
            locale = locales[languageIndex];
        }
        try {
            Configuration config = ctx.getResources().getConfiguration();
            config.locale = locale;
            PrefsHelper.setInt(ctx, "langage_index", languageIndex);
            ctx.getResources().updateConfiguration(config, null);
            saveLocale(ctx,locale);
        }catch (Exception e){
            e.printStackTrace();
        }
        return locale;
    }

    public static String getLanguageName(Context ctx){
        // -1 means no language was ever chosen, so the default-text resource is shown instead of a
        // name.
        int index = PrefsHelper.getInt(ctx, "langage_index", -1);
        if(index!=-1){
            return languageNames[index];
        }else {
            return ctx.getResources().getString(R.string.td_default_text);
        }
    }

    public static boolean isRtlLanguage(Context context) {
        // Compares only the language code, so any region of these languages counts as right to
        // left.
        String currentLanguage = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
        currentLanguage = currentLanguage.toLowerCase();
        if (currentLanguage.equals("ar") || //Arabic
                currentLanguage.equals("iw") ||//Hebrew
                currentLanguage.equals("fa") ||//Persian, Farsi
                currentLanguage.equals("ur")//Urdu
                ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false for any non-English language, and also when reading the locale throws.
     */
    public static boolean isEnglish(Context context){
        try {
            String currentLanguage = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
            currentLanguage = currentLanguage.toLowerCase();
            if (TextUtils.equals(currentLanguage,"en")) {
               return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static void saveLocale(Context ctx,Locale locale) {
        PrefsHelper.setString(ctx, "td_locale", localeToString(ctx, locale));
    }

    /**
     * Joins language and country with an underscore, e.g. Locale.TAIWAN gives zh_TW and
     * Locale.FRENCH gives fr_ because its country is empty. A null locale falls back to the
     * configuration locale, and the result is empty only if that is null too.
     */
    public static String localeToString(Context context,Locale locale) {
        if (locale == null) {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale!=null?locale.getLanguage()+"_"+locale.getCountry():"";
    }

    public static String getCurrentLocaleString(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String localeString = "";
        if(locale!=null){
            localeString = locale.getLanguage()+"_"+locale.getCountry();
        }
        // Example: de_AT is rejected because the table holds only de_DE for German, so the result
        // becomes en_.
        if(!isSupportedLocale(localeString)){
            localeString = "en_";
        }
        return localeString;
    }

    /**
     * Changes only the resources configuration and stores nothing. Strings without an underscore
     * are ignored, and unsupported ones switch to English.
     */
    public static void applyLocaleString(Context ctx,String locale) {
        if(locale == null||!locale.contains("_")){
            return;
        }
        try {
            Locale parsedLocale = null;
            if(!isSupportedLocale(locale)){
                parsedLocale = Locale.ENGLISH;
            }else {
                String[] strings = locale.split("_");
                // A trailing underscore is dropped by split, so fr_ yields one part and a
                // language-only Locale.
                if (strings.length == 1) {
                    parsedLocale = new Locale(strings[0]);
                } else if (strings.length == 2) {
                    parsedLocale = new Locale(strings[0], strings[1]);
                }
            }
            if(parsedLocale == null){
                return;
            }
            Configuration config = ctx.getResources().getConfiguration();
            config.locale = parsedLocale;
            ctx.getResources().updateConfiguration(config, null);
        }catch (Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Parses a language_country string and looks for a matching table entry. Example: fr_CA and
     * en_GB pass through the language-only French and English entries, while de_AT fails against
     * de_DE. Strings that split into three or more parts leave parsedLocale null and are rejected.
     */
    public static boolean isSupportedLocale(String locale){
        if(locale == null||!locale.contains("_")){
            return false;
        }
        try {

            Locale parsedLocale = null;
            String language = "";
            String country = "";
            String[] strings = locale.split("_");
            if (strings.length == 1) {
                language = strings[0];
                parsedLocale = new Locale(language);
            } else if (strings.length == 2) {
                language = strings[0];
                country = strings[1];
                parsedLocale = new Locale(strings[0], strings[1]);
            }
            if(parsedLocale == null){
                return false;
            }
            for (Locale lt:locales) {
                String tLanguage = lt.getLanguage();
                String tCountry = lt.getCountry();
                if(TextUtils.isEmpty(tLanguage)||TextUtils.isEmpty(tCountry)){
                    if(!TextUtils.isEmpty(tLanguage) && TextUtils.equals(language,tLanguage)){
                        return true;
                    }
                }else {
                    if (TextUtils.equals(language,tLanguage)&&TextUtils.equals(country,tCountry)){
                        return true;
                    }
                }

            }

        }catch (Exception e ){
            e.printStackTrace();
        }
        return false;
    }

    /****auto adapt different languages format by day and month**/
    public static String getDateFormat(Locale locale) {
        // Returns a day-and-month pattern for the locale's language, defaulting to MMM d for
        // languages not listed and whenever reading the locale throws. Each check compares a
        // distinct code, so at most one applies; e.g. de gives d. MMM and ja gives M月d日.
        try {

            String language = locale.getLanguage();
            String format = "MMM d";
            if (language.equals("en")) format = "MMM d";
            if (language.equals("fr")) format = "d MMM";
            if (language.equals("it")) format = "d MMM";
            if (language.equals("de")) format = "d. MMM";
            if (language.equals("es")) format = "d MMM";
            if (language.equals("ko")) format = "M월 d일";
            if (language.equals("ja")) format = "M月d日";
            if (language.equals("th")) format = "d MMM";
            if (language.equals("zh")) format = "M月d日";
            if (language.equals("ar")) format = "d MMM";
            if (language.equals("ru")) format = "d MMM";
            if (language.equals("in")) format = "d MMM";
            if (language.equals("tr")) format = "d MMM";
            if (language.equals("pt")) {
                // Portuguese depends on the country: PT gives d/MM, and any other country or none
                // gives d 'de' MMM, where 'de' is a quoted literal.
                if (("" + locale.getCountry()).equals("PT")) {
                    format = "d/MM";
                } else {
                    format = "d 'de' MMM";
                }
            }
            if (language.equals("el")) format = "d MMM";
            if (language.equals("sr")) format = "d. MMM";
            if (language.equals("bg")) format = "d.MM";
            if (language.equals("uk")) format = "d MMM";
            if (language.equals("fa")) format = "d MMM";
            if (language.equals("nl")) format = "d MMM";
            if (language.equals("pl")) format = "d.MM";
            if (language.equals("sk")) format = "d. M";
            if (language.equals("da")) format = "d. MMM";
            if (language.equals("hu")) format = "MMM d.";
            if (language.equals("ro")) format = "d MMM";
            if (language.equals("my")) format = "d MMM";
            if (language.equals("sq")) format = "d MMM";
            if (language.equals("vi")) format = "d MMM";
            if (language.equals("mk")) format = "d MMM";
            if (language.equals("hr")) format = "d. MMM";
            if (language.equals("hi")) format = "d MMM";
            if (language.equals("iw")) format = "d MMM";
            if (language.equals("ur")) format = "d MMM";
            if (language.equals("sv")) format = "d MMM";
            if (language.equals("cs")) format = "d. M.";
            if (language.equals("nb")) format = "d. MMM";
            if (language.equals("fi")) format = "d. MMM";

            return format;
        }catch (Exception e){
            e.printStackTrace();
        }
        return "MMM d";
    }
}
