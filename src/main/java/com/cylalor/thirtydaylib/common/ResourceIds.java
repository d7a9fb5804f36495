/*
 * Global mutable settings read across the app: debug switches, a store link, an ad switch, fixed
 * name lists for body parts and difficulty levels, and rest lengths.
 */
package com.cylalor.thirtydaylib.common;

public class ResourceIds {
    public static boolean isDebug = false;
    public static boolean debugMode = false;

    public static String storeUrl = "https://play.google.com/store/apps/details?id=com.eyefilter.nightmode.bluelightfilter&referrer=utm_source%3D30days1%26utm_medium%3Dtext1";
    public static boolean isAdEnabled = true;

    /**
     * final fixes only the array reference; its elements can still be reassigned.
     */
    public final static String[] bodyParts = new String[]{"body", "butt", "abs", "arm", "leg"};

    public final static String[] levelNames = new String[]{"beginner1", "intermediate1", "advanced1", "beginner2", "intermediate2", "advanced2"};

    /**
     * Rest between exercises, in seconds, one entry per td_category_name entry.
     */
    public static int[] restSeconds = {30};
}
