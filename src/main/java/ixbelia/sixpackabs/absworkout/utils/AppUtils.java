/*
 * Static helpers for the workout screens: resetting progress in preferences for each body part and
 * level, reading the level and day positions, converting dp, and formatting sync times and
 * durations. The time helpers share toDayNumber, which counts local calendar days, so the today
 * and yesterday checks follow the device time zone.
 */
package ixbelia.sixpackabs.absworkout.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import ixbelia.sixpackabs.absworkout.R;
import com.cylalor.thirtydaylib.common.ResourceIds;

public class AppUtils {

    public static void setTextOrEmpty(TextView tv, String text) {
        if (TextUtils.isEmpty(text)) {
            tv.setText("");
        } else {
            tv.setText(text);
        }
    }

    /**
     * 重置进度
     */
    public static void resetProgress(Context context) {
        // Walks every body part and level pair: the last-day key is set to -1 and the days-during
        // record to thirty zeros, one per day.
        for (int i = 0; i < ResourceIds.bodyParts.length; i++) {
            for (int j = 0; j < ResourceIds.levelNames.length; j++) {
                PrefsHelper.setInt(context, getLastDayKey(i, j), -1);
                PrefsHelper.setString(context, ThirtyDayUtils.getDaysDuringKey(i, j), "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
            }
        }

        PrefsHelper.setString(context,"exercise_progress","");

        // Categories are reinitialized only after every key above has been reset.
        ThirtyDayManager.getInstance(context.getApplicationContext()).initCategories();
    }

    public static String getLastDayKey(int bodyPartIndex, int levelIndex) {
        // Indexes outside either array give an empty string instead of throwing.
        if((bodyPartIndex >=0 && bodyPartIndex < ResourceIds.bodyParts.length) && (levelIndex >=0 && levelIndex < ResourceIds.levelNames.length)){
            return ResourceIds.bodyParts[bodyPartIndex] + "_" + ResourceIds.levelNames[levelIndex] + "_lastday";
        }else{
            return "";
        }
    }

    public static int getLevelPosition(Context context){
        return PrefsHelper.getInt(context, "tag_level_pos", 0);
    }

    public static int getDayPosition(Context context){
        // Returns -1 when no day position was stored, while the level position defaults to 0.
        return PrefsHelper.getInt(context, "tag_day_pos", -1);
    }

    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 is
        // 26.25 + 0.5 = 26.75, giving 26.
        return (int) (dp * scale + 0.5f);
    }


    public static String getLastSyncText(Context context) {
        final long lastSyncTime = ThirtyDayPrefs.getLong(context, "last_sync_time", 0L);
        final String text = formatTime(context, lastSyncTime);
        return text;
    }

    public static String formatTime(Context context, long lastSyncTime) {
        // A stored time of 0 means no backup was ever made.
        if (lastSyncTime == 0) {
            return context.getString(R.string.never_backup);
        }
        String strTime;
        String format;
        // Times in the current year omit the year, and times from today or yesterday show only the
        // clock, which gets a prefix below. A yesterday that falls in the previous year, across
        // New Year, gets the full format but still gets the yesterday prefix.
        if (isSameYear(lastSyncTime)) {
            if (isToday(lastSyncTime) || toDayNumber(System.currentTimeMillis()) - toDayNumber(lastSyncTime) == 1) {
                format = "HH:mm";
            } else {
                format = "HH:mm, MMM dd";
            }
        } else {
            format = "HH:mm, MMM dd, yyyy";
        }
        strTime = new SimpleDateFormat(format, context.getResources().getConfiguration().locale)
                .format(new Date(lastSyncTime));
        if (isToday(lastSyncTime)) {
            strTime = context.getString(R.string.today) + " " + strTime;
        }

        // Compares local day numbers, so a sync late last night counts as yesterday even if fewer
        // than 24 hours have passed.
        long lastDay = toDayNumber(System.currentTimeMillis()) - toDayNumber(lastSyncTime);
        if (lastDay == 1) {
            strTime = context.getString(R.string.yesterday) + " " + strTime;
        }
        return strTime;
    }

    private static boolean isToday(long timeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date(timeMillis));
        String dateToday = sdf.format(new Date(System.currentTimeMillis()));
        return TextUtils.equals(date, dateToday);
    }

    private static boolean isSameYear(long timeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        String date = sdf.format(new Date(timeMillis));
        String dateToday = sdf.format(new Date(System.currentTimeMillis()));
        return TextUtils.equals(date, dateToday);
    }

    private static long toDayNumber(long timeMillis) {
        // Shifts UTC to local time by the zone offset at that instant, then divides by the
        // milliseconds in a day to count local days since the epoch. At UTC+8, 20:00 UTC falls on
        // the next local day.
        long localTime = timeMillis + TimeZone.getDefault().getOffset(timeMillis);
        return localTime / (3600 * 24 * 1000);
    }

    public static boolean isSameDay(long lastTime, long currentTime) {
        long dTime = lastTime - currentTime;
        // Requires both a gap of less than 24 hours and the same local day number.
        if (dTime < 24 * 3600 * 1000 && dTime > -24 * 3600 * 1000 && toDayNumber(lastTime) == toDayNumber(currentTime)) {
            return true;
        }
        return false;
    }

    public static int randomInt(int max){
        Random random = new Random();
        // The result is in 0 to max-1; Random.nextInt throws IllegalArgumentException when max is
        // not positive.
        return random.nextInt(max);
    }

    public static String formatDuration(int duration){
        DecimalFormat df = new DecimalFormat("00");
        // Converts seconds to mm:ss with two-digit padding: 125 gives 02:05, and 6000 gives 100:00
        // because minutes are not capped.
        return df.format(duration/60) + ":" + df.format(duration%60);
    }

    public static int getScreenWidth(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Width in pixels of the default display, as its metrics report it.
        return dm.widthPixels;
    }

    public static void noOp() {

    }

    public static int getZeroValue(Context context){
        return 0;
    }

}
