/*
 * Static helpers for a thirty-day workout library: they keep training progress in preferences
 * through PrefsHelper, load plain, encrypted and image assets, format day and duration text, and
 * launch share, video and full-screen window changes. Progress lives under several keys. The level
 * and day positions are plain ints. The furthest day reached uses a key built from body part and
 * level name, with a sibling "_last_update" timestamp. Per-day progress is one JSON array
 * rewritten by load-modify-save. Per-day durations are a comma list. Some methods also fill or
 * rebuild caches on the ThirtyDayManager singleton.
 */
package com.cylalor.thirtydaylib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.zj.lib.guidetips.DecryptInputStream;
import com.zj.lib.guidetips.ExerciseInfo;
import com.zj.lib.guidetips.ExercisesUtils;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.common.ResourceIds;
import com.cylalor.thirtydaylib.config.ExerciseResources;
import com.cylalor.thirtydaylib.model.ExerciseItem;
import com.cylalor.thirtydaylib.model.IntPair;
import com.cylalor.thirtydaylib.model.LevelPlan;
import com.cylalor.thirtydaylib.model.LevelProgress;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.obrobex.baseadlib.log.AdLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirtyDayUtils {

    /**
     * Only moves the stored furthest day forward. With stored 4 and dayPos 6 it writes 6 and a
     * fresh timestamp, while dayPos 3 changes nothing. An unset value reads as -1, so the first
     * call with dayPos 0 stores 0. Any exception is printed and swallowed.
     */
    public static void updateLastDayPos(Context context) {
        try {
            int level = getCurrentLevel(context);
            int levelPos = getLevelPos(context);
            int dayPos = getDayPos(context);
            // A -1 here means no level, level position or day has been chosen yet, so nothing is
            // recorded.
            if (level == -1 || levelPos == -1 || dayPos == -1) {
                return;
            }
            final int levelLastPos = getLastDay(context);
            if (dayPos > levelLastPos) {
                String key = getCurrentLastDayKey(context);
                PrefsHelper.setInt(context, key, dayPos);
                PrefsHelper.setLong(context, getLastUpdateKey(key), TimeUtils.now());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the furthest day for the current key back to -1, deletes day progress for the stored
     * level position and stamps the reset time.
     */
    public static void resetProgress(Context context){
        String key = getCurrentLastDayKey(context);
        PrefsHelper.setInt(context, key, -1);
        // The level position is passed as the level part of the "level-day" progress keys, so it
        // must match what saveExerciseProgress was given.
        ThirtyDayUtils.clearLevelProgress(context,getLevelPos(context));
        PrefsHelper.setLong(context, getLastUpdateKey(key), TimeUtils.now());

        //先清空，再初始化
        ThirtyDayManager.getInstance(context.getApplicationContext())
                .categories = new ArrayList<>();
        // The category list is replaced with an empty one first, so initCategories rebuilds it
        // from scratch instead of adding to the old entries.
        ThirtyDayManager.getInstance(context.getApplicationContext())
                .initCategories();
    }

    /**
     * Null or empty text becomes "", so the view is always cleared rather than left showing
     * earlier text.
     */
    public static void setTextSafe(TextView tv, String text) {
        if (TextUtils.isEmpty(text)) {
            tv.setText("");
            return;
        }
        tv.setText(text);
    }

    /**
     * Sizes one buffer from available() and fills it with a single read, then decodes the bytes as
     * UTF-8. An IOException is rethrown unchecked, so a missing asset crashes the caller instead
     * of returning null.
     */
    public static String readAssetText(Context context, String path) {
        try {
            InputStream is = context.getAssets().open(path);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Decryption is delegated to ExercisesUtils. An empty result is logged to both loggers but
     * still returned unchanged, so callers must handle it.
     */
    public static String readEncryptedAsset(Context context, String path) {
        String json = ExercisesUtils.getAllJson(context.getAssets(), path);
        if (TextUtils.isEmpty(json)) {
            EventLogger.logEvent(context,"asset解密失败","","");
            AdLogger.getInstance().log(context,"asset解密失败");
        }
        return json;
    }

    /**
     * Always returns 0, so every key built from the current level uses the first body part, and
     * the -1 checks on it never fire.
     */
    public static int getCurrentLevel(Context context) {
        return 0;
    }

    /**
     * Defaults to 0, unlike the day position, which defaults to -1 to mean "none chosen".
     */
    public static int getLevelPos(Context context) {
        return PrefsHelper.getInt(context, "tag_level_pos", 0);
    }

    public static void setLevelPos(Context context, int levelPos) {
        PrefsHelper.setInt(context, "tag_level_pos", levelPos);
    }

    public static int getDayPos(Context context) {
        return PrefsHelper.getInt(context, "tag_day_pos", -1);
    }

    /**
     * Reads a separate key from getLastDay, which uses the per-level key built below.
     */
    public static int getLevelLastPos(Context context) {
        return PrefsHelper.getInt(context, "tag_level_last_pos", -1);
    }

    public static int getLastDay(Context context) {
        return PrefsHelper.getInt(context, getCurrentLastDayKey(context), -1);
    }


    /**
     * For example, key "x_lastday" yields "x_lastday_last_update".
     */
    public static String getLastUpdateKey(String key) {
        return key + "_last_update";
    }

    /**
     * Indexes both arrays without bounds checks, so out-of-range values throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String getDaysDuringKey(int level, int day) {
        return ResourceIds.bodyParts[level] + "_" + ResourceIds.levelNames[day] + "_days_during";
    }

    /**
     * Out-of-range indices give "" instead of throwing, so every caller then reads and writes that
     * one shared empty key.
     */
    public static String getLastDayKey(int level, int day) {
        if (level >= 0 && level < ResourceIds.bodyParts.length && day >= 0 && day < ResourceIds.levelNames.length) {
            return ResourceIds.bodyParts[level] + "_" + ResourceIds.levelNames[day] + "_lastday";
        }
        return "";
    }

    public static String getCurrentLastDayKey(Context context) {
        return getLastDayKey(getCurrentLevel(context), getLevelPos(context));
    }

    /**
     * The +0.5 rounds positive values to the nearest pixel. At density 2.0, 10.3dp gives 20.6 +
     * 0.5 = 21.1, which becomes 21.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Loads the name table into the manager singleton on first use or when it is empty, then looks
     * up the id after resolveActionId maps it.
     */
    public static String getExerciseName(Context context, int exId) {
        ThirtyDayManager tm = ThirtyDayManager.getInstance(context);
        if (tm.actionNames == null || tm.actionNames.size() == 0) {
            tm.actionNames = ActionDataUtils.loadActionNames(context);
        }
        exId = tm.resolveActionId(exId);
        return tm.actionNames.get(exId);
    }

    /**
     * Same lazy loading as getExerciseName, applied to the URL table.
     */
    public static String getExerciseVideoUrl(Context context, int exId) {
        ThirtyDayManager tm = ThirtyDayManager.getInstance(context);
        if (tm.actionUrls == null || tm.actionUrls.size() == 0) {
            tm.actionUrls = ActionDataUtils.loadActionUrls(context);
        }
        exId = tm.resolveActionId(exId);
        return tm.actionUrls.get(exId);
    }

    /**
     * The intro text of an action, shown on the pause screen; "" for an unknown id.
     */
    public static String getActionIntroduction(Context context, int actionId) {
        ExerciseInfo info = ExerciseResources.getGuideTips(context).get(actionId);
        return info == null ? "" : info.description;
    }

    /**
     * The order follows the HashMap's key iteration, not the action ids, and entries with null
     * values are skipped.
     */
    public static ArrayList<String> getExerciseNameList(Context context) {
        ArrayList<String> list = new ArrayList<>();
        HashMap<Integer, ActionInfo> actionInfoMap = ThirtyDayManager.getInstance(context.getApplicationContext()).loadActionInfos();
        for (Integer id : actionInfoMap.keySet()) {
            ActionInfo data = actionInfoMap.get(id);
            if (data != null) {
                list.add(data.name);
            }
        }

        return list;
    }

    /**
     * Builds the choices for a repetition picker. It collects the rep values from the first
     * category's first exercise plan, then adds every value from 0 to 79. Each distinct value adds
     * two strings, itself and its half, so 7 adds "7" and "3". The list can therefore hold
     * duplicates, and its order is the HashMap's iteration order.
     */
    public static ArrayList<String> getRepCountList(Context context) {
        ArrayList<String> repCountList = new ArrayList<>();

        HashMap<Integer, Integer> repCountMap = new HashMap<>();
        for (int i = 0; i < ThirtyDayManager.getInstance(context
                .getApplicationContext()).categories.size(); i++) {

            // Only category 0 is parsed, and inside it only exercise 0, whose level code is
            // levelCodes[0][0].
            if (i == 0) {

                ArrayList<ExerciseItem> exList = ThirtyDayManager.getInstance(context
                        .getApplicationContext()).categories.get(i).exercises;
                for (int j = 0; j < exList.size(); j++) {

                    if (j == 0) {

                        String levelCode = ThirtyDayManager.getInstance(context
                                .getApplicationContext()).levelCodes[i][j];
                        ArrayList<LevelPlan> plans = ThirtyDayManager.getInstance(context
                                .getApplicationContext()).parseLevelData(levelCode);

                        for (LevelPlan plan : plans) {
                            for (IntPair pair : plan.days) {
                                // The map is used as a set. Keying by the value itself drops
                                // repeated rep counts.
                                repCountMap.put(pair.second, pair.second);
                            }
                        }
                    }
                }
            }
        }

        // Guarantees that every value from 0 to 79 is offered even when the plan has none.
        for (int i = 0; i < 80; i++) {
            repCountMap.put(i, i);
        }

        for (Integer repCount : repCountMap.keySet()) {
            repCountList.add(repCount + "");
            repCountList.add(repCount / 2 + "");
        }

        return repCountList;
    }

    /**
     * Returns asset paths for an action folder such as "action/1.png", excluding icon.png and
     * ordered by number. A listing error or an empty folder gives an empty list.
     */
    public static ArrayList<String> listAssetImages(Context context, String action) {
        ArrayList<String> images = new ArrayList<>();
        try {
            String[] list = context.getAssets().list(action);
            if (list != null && list.length > 0) {
                //先过滤icon.png
                boolean hasIcon = false;
                for (String s : list) {
                    if (TextUtils.equals("icon.png", s)) {
                        hasIcon = true;
                        break;
                    }
                }
                String[] newList;
                // The array is sized one shorter when an icon exists, so it holds exactly the
                // names that remain.
                if (hasIcon) {
                    newList = new String[list.length - 1];
                } else {
                    newList = new String[list.length];
                }

                int newCount = 0;
                for (int i = 0; i < list.length; i++) {

                    String name = list[i];
                    if (!TextUtils.equals("icon.png", name)) {
                        newList[newCount] = name;
                        newCount++;
                    }
                }

                //根据数字做排序
                Arrays.sort(newList, new NumericNameComparator());
                for (String img : newList) {
                    if (!TextUtils.equals(img, "icon.png")) {
                        images.add(action + "/" + img);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return images;
    }

    /**
     * Compares names by the integer left after removing ".png". If either name is not all digits,
     * the pair compares as equal.
     */
    static class NumericNameComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareNumeric((String) o1, (String) o2);
        }

        public int compareNumeric(String s1, String s2) {
            try {

                // The replace removes ".png" anywhere in the name, not only at the end.
                s1 = s1.replace(".png", "");
                s2 = s2.replace(".png", "");
                if (TextUtils.isDigitsOnly(s1) && TextUtils.isDigitsOnly(s2)) {
                    int n1 = Integer.parseInt(s1);
                    int n2 = Integer.parseInt(s2);
                    if (n1 > n2) {
                        return 1;
                    } else {
                        if (n1 < n2) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                } else {
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;
        }
    }

    public static Uri getIconUri(String action) {

        Uri uri = null;
        try {
            uri = Uri.parse("file:///android_asset/" + action + "/icon.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * Starts the share without a chooser. If no app handles text/plain sends, startActivity throws
     * ActivityNotFoundException to the caller.
     */
    public static void shareText(Context context, String title, String text) {

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.setType("text/plain");
        context.startActivity(share);
    }

    /**
     * First targets the YouTube app package. If that start fails, for example because the app is
     * absent, it retries with a generic VIEW intent. NEW_TASK lets a non-Activity context start
     * it.
     */
    public static void openYoutube(Context context, String url) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setPackage("com.google.android.youtube");
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {

            try {
                Intent fallbackIntent = new Intent(Intent.ACTION_VIEW);
                fallbackIntent.setData(Uri.parse(url));
                fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(fallbackIntent);
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Turns a zero-based day position into a localized label. A position of -1 gives "".
     */
    public static String getDayText(Context context, int currentDayPos) {

        String dayText = "";
        if(currentDayPos == -1){
            return dayText;
        }
        //显示的是第几天，所以用pos+1
        
        try{
        if (!TextUtils.equals(context.getResources().getConfiguration()
                .locale.getLanguage(), "uk")) {
            dayText = context.getString(R.string.dayx, currentDayPos + 1 + "");
        } else {

            int localDayPos = currentDayPos + 1;
            // Ukrainian uses a different string for day numbers 2 to 9 than for 1 and 10 to 85.
            // For example, position 4 means day 5 and uses dayx2. Day numbers outside these
            // ranges, such as 86, leave the result as "".
            if (localDayPos == 1||localDayPos >= 10 && localDayPos <= 85) {
                dayText = context.getString(R.string.dayx1, localDayPos + "");
            } else if (localDayPos >= 2 && localDayPos <= 9) {
                dayText = context.getString(R.string.dayx2, localDayPos + "");
            }
        }
        }catch (Exception e){
            e.printStackTrace();
        }
        return dayText;
    }

    /**
     * Decodes an asset image through DecryptInputStream. On OutOfMemoryError it closes the stream,
     * requests garbage collection and tries once more, and a second OutOfMemoryError returns null.
     * Any other exception on the first attempt is logged and returns null at once. A null result
     * is logged again with the OOM message, or with "" if no OOM occurred.
     */
    public static Bitmap loadAssetBitmap(Context context, String path) {

        String errorMsg = "";
        InputStream open = null;
        Bitmap bitmap = null;
        try {
            OutOfMemoryError outOfMemory = null;
            try {
                open = context.getAssets().open(path);
                bitmap = BitmapFactory.decodeStream(new DecryptInputStream(open));
            } catch (OutOfMemoryError e) {
                outOfMemory = e;
            } catch (Exception e) {
                e.printStackTrace();
                String errorInfo = "图片解密失败-ERROR-"+e.getClass()+" "+e.getMessage();
                EventLogger.logEvent(context,"图片解密失败","ERROR",e.getClass()+" "+e.getMessage());
                AdLogger.getInstance().log(context,"图片解密失败");
                return null;
            }

            // 内存不足时回收后重试一次
            if (outOfMemory != null) {
                // The first stream is closed before the variable is reused, because the finally
                // block only closes the last stream opened.
                if (open != null) {
                    try {
                        open.close();
                    } catch (Exception e1) {
                        outOfMemory.printStackTrace();
                    }
                }

                System.gc();
                System.gc();

                try {
                    open = context.getAssets().open(path);
                    bitmap = BitmapFactory.decodeStream(new DecryptInputStream(open));
                } catch (OutOfMemoryError e2) {
                    e2.printStackTrace();
                    return null;
                } catch (Exception e3) {
                    e3.printStackTrace();
                    bitmap = null;
                }
                // The OOM event is logged even when the retry succeeds, so the log counts memory
                // pressure as well as failures.
                outOfMemory.printStackTrace();
                errorMsg = "图片解密失败-OOM-"+outOfMemory.getClass()+" "+outOfMemory.getMessage();
                EventLogger.logEvent(context,"图片解密失败","OOM",outOfMemory.getClass()+" "+outOfMemory.getMessage());
                AdLogger.getInstance().log(context,"图片解密失败-OOM");
            }
        } finally {
            try {
                if (open != null) {
                    open.close();
                }
            } catch (Exception e4) {
                e4.printStackTrace();
            }
        }
        if (bitmap == null) {
            EventLogger.logEvent(context,"图片解密失败","NULL",errorMsg);
            AdLogger.getInstance().log(context,errorMsg);
        }
        // A recycled bitmap is replaced by null, so callers never receive one they cannot draw.
        return bitmap == null || !bitmap.isRecycled() ? bitmap : null;

    }

    /**
     * Returns a value from 0 to maxNum - 1. A maxNum of zero or less makes Random.nextInt throw
     * IllegalArgumentException.
     */
    public static int randomInt(int maxNum){
        Random rand = new Random();
        return rand.nextInt(maxNum);
    }


    /**
     * Reads all saved progress, replaces the entry for "level-day" and writes the whole set back.
     * Saving level 2, day 5 twice keeps only the later value.
     */
    public static void saveExerciseProgress(Context context,int level,int day,int progress){
        HashMap<String, LevelProgress> dataMap = loadExerciseProgress(context);
        LevelProgress data = new LevelProgress(level,day,progress);
        dataMap.put(level+"-"+day,data);
        String serializeProgress = serializeProgress(dataMap);
        PrefsHelper.setString(context,"exercise_progress",serializeProgress);
        Log.e("-- save data--",PrefsHelper.getString(context,"exercise_progress","")+"---");
    }

    /**
     * Rebuilds each record from its map key, not from the record's own fields, and keeps only the
     * progress value from it. A key that does not split into exactly two parts is dropped. For
     * example, "-1-3" splits into "", "1" and "3", so it is not saved.
     */
    private static String serializeProgress(HashMap<String, LevelProgress> dataMap) {


        JSONArray array = new JSONArray();
        if(dataMap!=null){
            for(String key:dataMap.keySet()){
                LevelProgress data = dataMap.get(key);
                if(!TextUtils.isEmpty(key)&&data != null){
                   //从key中取数据
                    String[] split = key.split("-");
                    if(split.length == 2){
                        String level = split[0];
                        String day = split[1];
                        int progress = data.progress;
                        LevelProgress newData = new LevelProgress(level,day,progress);
                        array.put(newData.toJson());
                    }
                }
            }
        }

        return array.toString();
    }


    /**
     * Removes the keys from "level-0" to "level-29" and rewrites the store. Days beyond 29 are
     * kept.
     */
    public static void clearLevelProgress(Context context, int level){
        HashMap<String, LevelProgress> dataMap = loadExerciseProgress(context);

        List<String> keyList = new ArrayList<>();
        for(int i=0;i<30;i++){
            keyList.add(level+"-"+i);
        }

        if(dataMap!=null){
            Iterator<Map.Entry<String, LevelProgress>> iterator = dataMap.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String, LevelProgress> entry = iterator.next();
                if(keyList.contains(entry.getKey())){
                    iterator.remove();
                }
            }
            String serializeProgress = serializeProgress(dataMap);
            PrefsHelper.setString(context,"exercise_progress",serializeProgress);
        }
    }


    /**
     * Expects a JSON array of objects with int fields level, day and progress. A parse error stops
     * the loop but keeps the entries read before it. A later duplicate "level-day" overwrites an
     * earlier one.
     */
    public static HashMap<String, LevelProgress> loadExerciseProgress(Context context) {
        String data = PrefsHelper.getString(context, "exercise_progress", "");
        Log.e("--data--",data+"---");
        HashMap<String, LevelProgress> map = new HashMap<>();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (object != null) {
                        int level = object.getInt("level");
                        int day = object.getInt("day");
                        int progress = object.getInt("progress");
                        LevelProgress levelProgress = new LevelProgress(level, day, progress);
                        map.put(level+"-"+day,levelProgress);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return map;
    }

    /**
     * Each level and day pair has a comma list with one slot per day position. The default has 30
     * zeros, and a negative level or day always gets that default without reading preferences.
     */
    private static String[] getDayStatusArray(Context context,int currentLevel,int currentDay) {
        final String savedDayData;
        if (currentLevel > -1 && currentDay > -1) {
            savedDayData = PrefsHelper.getString(context, getDaysDuringKey(currentLevel,currentDay),
                    "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0");
        } else {
            savedDayData = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
        }
        return savedDayData.split(",");
    }

    /**
     * Stores the spent time in slot dayPos of the level and day's comma list. dayPos must be below
     * the list length, which is 30 by default. The list is rewritten only when the value actually
     * changes.
     */
    public static void saveDayTimestamp(Context context,
                                        int currentLevel, int currentDay, int dayPos, long spendTime) {

        if (currentLevel == -1 || currentDay == -1 || dayPos == -1) {
            return;
        }
        String[] oldArray = getDayStatusArray(context,currentLevel,currentDay);
        String nowTimeStamp = oldArray[dayPos];
        if (!nowTimeStamp.equals(String.valueOf(spendTime))) {
            oldArray[dayPos] = String.valueOf(spendTime);

            StringBuilder newSb = new StringBuilder();
            for(int i=0;i<oldArray.length;i++){
                newSb.append(oldArray[i]);
                if(i!=oldArray.length-1){
                    newSb.append(",");
                }
            }
            PrefsHelper.setString(context, getDaysDuringKey(currentLevel,currentDay),
                    newSb.toString());
        }
    }

    /**
     * Converts milliseconds to whole seconds and builds compact text in which only the unit
     * letters get a 14dp size span. For example, 3725000 ms becomes 3725 s, which shows as
     * "1h2m5s". Under a minute it shows only seconds, and under an hour minutes and seconds.
     */
    public static Spannable formatDuration(Context context, long loopDuration) {

        loopDuration /= 1000;

        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (loopDuration < 60) {
            builder.append(loopDuration+"");
            builder.append("s");
            // The span covers only the last character, the unit letter just appended, so the
            // digits keep the TextView's own size.
            builder.setSpan(new AbsoluteSizeSpan(14, true),
                    builder.length() - 1, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (loopDuration < 3600) {
            builder.append(loopDuration / 60+"");
            builder.append("m");
            builder.setSpan(new AbsoluteSizeSpan(14, true),
                    builder.length() - 1, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(loopDuration % 60+"");
            builder.append("s");
            builder.setSpan(new AbsoluteSizeSpan(14, true),
                    builder.length() - 1, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder.append(loopDuration / 3600+"");
            builder.append("h");
            // Keeps only the remainder under an hour, so the following minute and second parts are
            // computed from it.
            loopDuration = loopDuration % 3600;
            builder.setSpan(new AbsoluteSizeSpan(14, true),
                    builder.length() - 1, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(loopDuration / 60+"");
            builder.append("m");
            builder.setSpan(new AbsoluteSizeSpan(14, true),
                    builder.length() - 1, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(loopDuration % 60+"");
            builder.append("s");
            builder.setSpan(new AbsoluteSizeSpan(14, true),
                    builder.length() - 1, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Always passes addFlag as true, so the no-limits layout flag follows the full-screen choice.
     */
    public static void setFullScreen(Activity activity, boolean notFull) {
        setFullScreenFlags(activity, notFull, true);
    }

    /**
     * When notFull is true, FLAG_FULLSCREEN is removed from the window attributes. Otherwise it is
     * set. With addFlag, FLAG_LAYOUT_NO_LIMITS is cleared or added to match. Window errors are
     * printed and ignored.
     */
    public static void setFullScreenFlags(Activity context, boolean notFull, boolean addFlag) {


        try {
            if (notFull) {
                WindowManager.LayoutParams attrs = context.getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                context.getWindow().setAttributes(attrs);
                if (addFlag) {
                    context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                }

            } else {

                WindowManager.LayoutParams attrs = context.getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                context.getWindow().setAttributes(attrs);
                if (addFlag) {
                    context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats milliseconds as an elapsed clock. 65000 gives "01:05", and 3725000 gives "1:02:05".
     * The hour part appears only when non-zero and is not zero-padded.
     */
    public static String formatTime(long time_) {

        long time = time_ / 1000;

        StringBuilder stringBuilder = new StringBuilder();

        long h = time / 3600;
        if(h>0){
            stringBuilder.append(h).append(":");
            time = time % 3600;
        }

        long m = time / 60;
        long s = time % 60;

        // Locale.ENGLISH keeps the digits ASCII, whatever the device locale.
        stringBuilder.append(String.format(Locale.ENGLISH,"%02d:%02d",m,s));

        return stringBuilder.toString();
    }

}
