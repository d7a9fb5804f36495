/*
 * Stores one workout session: its timing, category, level, day, exercise progress and a string
 * tag. calculateCalories combines the latest stored weight and the saved birth date with the
 * duration in seconds and the numeric tag from getTagValue. The two constructors fill most fields.
 * title and subtitle are never assigned anywhere in this class.
 */
package com.cylalor.thirtydaylib.model;

import android.content.Context;
import android.text.TextUtils;

import com.cylalor.thirtydaylib.config.WeightHistory;
import com.cylalor.thirtydaylib.util.CalorieCalculator;
import com.cylalor.thirtydaylib.util.PrefsHelper;

/**
 * A model to hold workout history data
 */
public class WorkoutRecord extends BaseItem {

    /**
     * Stays -1 unless the eleven-argument constructor supplies a type.
     */
    private int type = -1;

    private int day;

    private String tag;

    private String title;
    private String subtitle;

    private long date;

    private int category;

    // Units in millisecond
    private long duration;

    private long startTime;
    private long endTime;

    private int version;

    private int level;

    private int currentExercise;
    private int totalExercise;

    public WorkoutRecord() {

    }

    /**
     * The startTime argument is stored as date, and ver becomes version.
     */
    public WorkoutRecord(int type, int ver, long startTime, long endTime, long duration,
                         int category, int level, int day,
                         int currentExercise, int totalExercise, String tag) {
        this.type = type;
        this.version = ver;
        this.endTime = endTime;
        this.setDate(startTime);
        this.setDuration(duration);
        this.category = category;
        this.level = level;
        this.day = day;
        this.currentExercise = currentExercise;
        this.totalExercise = totalExercise;
        this.tag = tag;
    }

    /**
     * Leaves type at -1 and version at 0.
     */
    public WorkoutRecord(long date, long endTime, long duration, int category, int level, int day,
                         int currentExercise, int totalExercise, String tag) {
        this.setDate(date);
        this.setDuration(duration);
        this.endTime = endTime;
        this.category = category;
        this.level = level;
        this.day = day;
        this.currentExercise = currentExercise;
        this.totalExercise = totalExercise;
        // Concatenating with "" turns a null tag into the string "null", which getTagValue then
        // maps to 0.
        this.tag = "" + tag;
    }

    public int getType() {
        return type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getCategory() {
        return category;
    }

    public int getLevel() {
        return level;
    }

    public int getDay() {
        return day;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Returns endTime minus duration, so an endTime of 5000 and a duration of 2000 give 3000.
     */
    public long getElapsed() {
        return endTime - duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getCurrentExercise() {
        return currentExercise;
    }

    public int getTotalExercise() {
        return totalExercise;
    }

    public double calculateCalories(Context context) {
        double weight = WeightHistory.getLatestWeight(context);
        long birthDate = PrefsHelper.getLong(context, "user_birth_date", 0L);
        // Calculate estimate calories
        return CalorieCalculator.calculateCalories(context, duration / 1000, weight, birthDate, getTagValue());
    }

    /**
     * Convert tag to integer. If tag is empty or cannot convert to digit then return 0
     */
    public int getTagValue() {
        // "12" gives 12 and "1a" gives 0. A digit string too large for an int, such as
        // "99999999999", makes parseInt throw NumberFormatException out of this method.
        int intTag = 0;
        if (!TextUtils.isEmpty(tag)) {
            if (TextUtils.isDigitsOnly(tag)) {
                intTag = Integer.parseInt(tag);
            }
        }
        return intTag;
    }

    @Override
    public String toString() {
        // Labels duration as "during". It leaves out type, tag, title, subtitle, version and the
        // BaseItem index.
        return "TdWorkout{" +
                "date=" + date +
                ", during=" + duration +
                ", category=" + category +
                ", level=" + level +
                ", day=" + day +
                ", endTime=" + endTime +
                ", startTime=" + startTime +
                ", currentExercise=" + currentExercise +
                ", totalExercise=" + totalExercise +
                '}';
    }


}
