/*
 * Stand-in for the guide-tips library com.zj.lib.guidetips (not served): it reads the exercise
 * data file that the app ships in its assets, exercises.json.
 */
package com.zj.lib.guidetips;

import android.content.Context;
import android.content.res.AssetManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExercisesUtils {
    private static ExercisesUtils instance;

    /** Exercise id to its info. */
    public Map<Integer, ExerciseInfo> exerciseMap = new HashMap<>();
    private final Map<Integer, List<GuideTip>> tips = new HashMap<>();

    public static synchronized ExercisesUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ExercisesUtils(context.getAssets());
        }
        return instance;
    }

    private ExercisesUtils(AssetManager assets) {
        try {
            JSONArray array = new JSONArray(getAllJson(assets, "exercises.json"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ExerciseInfo info = new ExerciseInfo();
                info.index = item.getInt("id");
                info.name = item.getString("name");
                info.description = item.getString("description");
                info.videoUrl = item.getString("video");
                info.unit = item.getString("unit");
                info.enabled = item.getBoolean("eachSide");
                info.timeout = item.optInt("timeout");
                JSONArray tipArray = item.getJSONArray("tips");
                for (int j = 0; j < tipArray.length(); j++) {
                    info.tips.add(new GuideTip(tipArray.getJSONObject(j).getInt("id"), tipArray.getJSONObject(j).getString("text")));
                }
                exerciseMap.put(info.index, info);
                tips.put(info.index, info.tips);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The guide tips of each exercise, by exercise id; empty when the data file is missing. */
    public Map<Integer, List<GuideTip>> getExerciseData() {
        return tips;
    }

    /** The asset's text as it is stored (the assets here are plain), or "" when it cannot be read. */
    public static String getAllJson(AssetManager assets, String name) {
        try (InputStream in = assets.open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
