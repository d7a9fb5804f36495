/*
 * Builds two lookup maps keyed by exercise id from the guide-tip data that ExerciseResources
 * returns: one of display names, one of video URLs. Each call walks the data anew and returns a
 * fresh map; when two entries share an id, the later one in iteration order wins.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;

import com.cylalor.thirtydaylib.config.ExerciseResources;
import com.zj.lib.guidetips.ExerciseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Action names and video urls by action id, from the exercise data.
 */
public class ActionDataUtils {

    public static Map<Integer, String> loadActionNames(Context context) {
        Map<Integer, String> names = new HashMap<>();
        // Only the values are walked; each entry's own index becomes the key, whatever the source
        // map is keyed by.
        for (ExerciseInfo info : ExerciseResources.getGuideTips(context).values()) {
            names.put(info.index, info.name);
        }
        return names;
    }

    public static Map<Integer, String> loadActionUrls(Context context) {
        Map<Integer, String> urls = new HashMap<>();
        for (ExerciseInfo info : ExerciseResources.getGuideTips(context).values()) {
            urls.put(info.index, info.videoUrl);
        }
        return urls;
    }
}
