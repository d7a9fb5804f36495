/*
 * Estimates calories burned from a workout's duration and level. It uses the stored gender, latest
 * weight and birth date when a profile exists, and fixed defaults otherwise. The result is rounded
 * to one decimal place and clamped at zero.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;

import com.cylalor.thirtydaylib.config.WeightHistory;

import java.math.BigDecimal;
import java.util.Calendar;

public class CalorieCalculator {

    public static int metabolicFactor = 13;


    public static double calculateCalories(Context mContext, double timeInSeconds, double weight, long birthday, int level) {
        int gender = PrefsHelper.getInt(mContext, "user_gender", 1);
        int age = getAgeInYears(birthday);
        double result = 0;
        // An unset birthday, or one in the current year, gives age 0, so the result stays 0.
        if (age > 0) {
            float percentage = 1;
            double minutes = timeInSeconds / 60d;
            double levelMinutes = level / 16d;
            // Sessions shorter than level/16 minutes are scaled down proportionally. For example,
            // level 16 with 30 s of exercise gives a factor of 0.5.
            if (levelMinutes != 0.d && minutes < levelMinutes) {
                percentage = (float)minutes / (float)levelMinutes;
            }
            if (gender == 1) {
                // metabolicFactor*level*8 is int arithmetic. Level 16 gives 1664/60*1.15 ≈ 31.89;
                // for age 30 and weight 70 this leaves 8.89, and ×0.5×0.8 gives ≈ 3.6.
                result = (metabolicFactor * level * 8 / 60d * 1.15)
                        - (age * 0.3) - (weight * 0.2);
            } else {
                result = ((metabolicFactor * level * 8 / 60d * 1.15) * 186 / 200)
                        - (age * 0.3) - (weight * 0.2);
            }
            result = result * percentage * 80 / 100;
        }

        BigDecimal decimal = new BigDecimal(result);
        result = decimal.setScale(1, BigDecimal.ROUND_HALF_EVEN).doubleValue();
        if (result < 0) {
            result = 0;
        }
        return result;

    }


    public static int calculateDefaultCalories(Context mContext, long timeInSeconds, int level) {
        double weight = 121.25;
        long birthday = 631152000;

        // The birthday seconds are scaled to milliseconds, and the double result is truncated to
        // int.
        return (int)calculateCalories(mContext, timeInSeconds, weight, birthday*1000, level);
    }

    public static double calculateCaloriesForDuration(Context mContext, long durationMs, int level) {
        if (!hasUserProfile(mContext)) {
            // Integer division drops partial seconds here, unlike the profile path below.
            return calculateDefaultCalories(mContext, durationMs / 1000, level);
        } else {
            double weight= WeightHistory.getLatestWeight(mContext);

            long birthday= PrefsHelper.getLong(mContext, "user_birth_date", 0L);
            return CalorieCalculator.calculateCalories(mContext, durationMs / 1000d, weight, birthday, level);
        }
    }

    /**
     * Counts calendar years only, so months and days are ignored.
     */
    private static int getAgeInYears(long birth) {
        if (birth != 0L) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(birth);
            int beginYear = calendar.get(Calendar.YEAR);
            calendar.setTimeInMillis(System.currentTimeMillis());
            int endYear = calendar.get(Calendar.YEAR);
            return endYear - beginYear;
        }
        return 0;
    }

    public static boolean hasUserProfile(Context context) {
        double weight= WeightHistory.getLatestWeight(context);
        return PrefsHelper.getLong(context, "user_birth_date", 0L) > 0 && weight > 0;
    }

}
