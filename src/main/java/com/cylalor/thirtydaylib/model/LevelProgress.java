/*
 * Holds level, day and progress integers, built either from ints or from digit strings. toJson
 * writes them as a JSON object under the keys "level", "day" and "progress".
 */
package com.cylalor.thirtydaylib.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LevelProgress {
    public int level;
    public int day;
    public int progress;

    public LevelProgress(int level, int day, int progress) {
        this.level = level;
        this.day = day;
        this.progress = progress;
    }

    /**
     * A null or non-digit string leaves that field at 0, so ("3", "x", 40) gives level 3, day 0
     * and progress 40. isDigitsOnly("") is true, so "" reaches parseInt, which throws. That
     * exception is caught and printed, skipping the remaining assignments, including progress.
     */
    public LevelProgress(String level, String day, int progress) {
        try {
            if (level != null && TextUtils.isDigitsOnly(level)) {
                this.level = Integer.parseInt(level);
            }

            if (day != null && TextUtils.isDigitsOnly(day)) {
                this.day = Integer.parseInt(day);
            }

            this.progress = progress;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A JSONException from put is printed, and the partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject maxLevelProgress = new JSONObject();
        try {
            maxLevelProgress.put("level", level);
            maxLevelProgress.put("day", day);
            maxLevelProgress.put("progress", progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return maxLevelProgress;
    }
}
