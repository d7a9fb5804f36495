/*
 * Lazily created singleton that holds the configuration and cached data for the 30-day workout
 * module. The first getInstance call reads an AppConfig and the saved locale, then calls init.
 * Init stores the ad ids in static fields, saves them back into a new AppConfig, sets the
 * EventLogger tag, and fills the day categories, the action id remap and the exercise tips, in
 * that order. Later calls load per-action info from guide tips, parse level data out of encrypted
 * assets, and hand TTS and workout-record work to other helpers, all through the appContext
 * captured by init.
 */
package com.cylalor.thirtydaylib;

import android.app.Activity;
import android.content.Context;

import com.zj.lib.guidetips.ExerciseInfo;
import com.zj.lib.guidetips.ExercisesUtils;
import com.zj.lib.guidetips.GuideTip;
import com.zj.lib.tts.TtsItem;
import com.cylalor.thirtydaylib.common.ResourceIds;
import com.cylalor.thirtydaylib.config.ExerciseResources;
import com.cylalor.thirtydaylib.model.AppConfig;
import com.cylalor.thirtydaylib.model.DayPlan;
import com.cylalor.thirtydaylib.model.ExerciseItem;
import com.cylalor.thirtydaylib.model.IntPair;
import com.cylalor.thirtydaylib.model.LevelPlan;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.EventLogger;
import com.cylalor.thirtydaylib.util.LocaleHelper;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 30天运动清单SDK对外入口。未初始化 / 未显式配置的情况下，各项参数为空，由调用方配置。
 */
public class ThirtyDayManager {
    public static boolean enabled = true;
    public static Activity currentActivity;
    public static Activity hostActivity;
    /**
     * These static ids are overwritten on every init call, so they always hold the values from the
     * most recent init and are shared by every caller.
     */
    public static String appName;
    public static String mopubBannerId;
    public static String resultPageId;
    public static String startWorkoutId;
    public static String cardFanNativeIdHigh;
    public static String cardAdmobNativeIdHigh;
    public static String cardFanNativeIdLow;
    public static String cardAdmobNativeIdLow;
    public static String cardAdmobNativeIdRight;
    public static String cardMobvista;
    public static String cardAdmobAdvHigh;
    public static String cardAdmobAdvLow;
    private static ThirtyDayManager instance;
    public Class beginClass;
    public boolean fullScreenEnabled = true;
    public Map<Integer, Integer> actionIdMap = new HashMap<>();

    public boolean initialized = false;

    public List<String> ttsLocales = Arrays.asList("de", "en", "fr", "pt", "ru");
    public List<String> downloadedLocales = new ArrayList<>();
    public List<String> allLocales = Arrays.asList("de", "en", "es", "fr", "it",
            "nl", "pt", "ru", "sv");
    public List<String> pendingLocales = new ArrayList<>();
    public Map<Integer, String> actionNames = new HashMap<>();
    public HashMap<Integer, Integer> actionIdRemap = new HashMap<>();
    public Map<Integer, String> actionUrls = new HashMap<>();

    public String[][] levelCodes = {
            {"l1", "l2", "l3"},
    };
    /**
     * Holds one DayPlan per entry of td_category_name. It is filled only by initCategories and
     * emptied by clearCache.
     */
    public ArrayList<DayPlan> categories = new ArrayList<>();
    /**
     * Replaced with a new map on each loadActionInfos call.
     */
    public HashMap<Integer, ActionInfo> actionInfos = new HashMap<>();
    public Map<Integer, List<GuideTip>> exerciseTips = new HashMap<>();

    /**
     * Reads appContext, which only init sets, so call this after getInstance has finished. It
     * returns false when the exercise data map is empty.
     */
    public boolean hasExercises() {
        ExercisesUtils exercisesUtils = ExercisesUtils.getInstance(appContext);
        if (exercisesUtils.getExerciseData().size() == 0) return false;
        return true;
    }

    public void setExerciseTips(Map<Integer, List<GuideTip>> tips) {
        exerciseTips = tips;
    }

    /**
     * These three flags are switched on together by markReady.
     */
    public boolean initDone = false;
    public boolean ready = false;
    public boolean loaded = false;
    public TrainingCallback trainingCallback;
    public int currentLevel = 0;
    public boolean paused = false;
    public Class resultClass;
    private Context appContext;

    /**
     * Synchronized, so only one thread can create and init the instance. Only the first call's
     * context is used; later calls return the existing instance and ignore their argument. The
     * language comes from the "td_locale" preference, falling back to the device locale, and init
     * writes it back to the same key.
     */
    public static synchronized ThirtyDayManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThirtyDayManager();
            AppConfig config = new AppConfig(context);
            if (config != null) {
                String lang = PrefsHelper.getString(context, "td_locale", LocaleHelper.getCurrentLocaleString(context));
                instance.init(
                        context.getApplicationContext(),
                        lang,
                        config.gaId,
                        config.beginActivity,
                        config.resultActivity,
                        config.showAd,
                        config.mopubBannerId,
                        config.resultPageId,
                        config.startWorkoutId,
                        config.cardFanNativeIdHigh,
                        config.cardAdmobNativeIdHigh,
                        config.cardFanNativeIdLow,
                        config.cardAdmobNativeIdLow,
                        config.cardAdmobNativeIdRight,
                        config.cardMobvista,
                        config.cardAdmobAdvHigh,
                        config.cardAdmobAdvLow
                );
            }
            return instance;
        }
        return instance;
    }

    private AdCallback adCallback;

    public void init(Context context, String lang, String appName, Class begin,
                     Class result, boolean isAdOn, String mopubBannerId, String resultPageId,
                     String startWorkoutId, String cardFanNativeIdHigh, String cardAdmobNativeIdHigh,
                     String cardFanNativeIdLow, String cardAdmobNativeIdLow, String cardAdmobNativeIdRight,
                     String cardMobvista, String cardAdmobAdvHigh, String cardAdmobAdvLow) {

        // Must be set first, because initCategories, initActionIdMap and the tip loading below all
        // read appContext.
        appContext = context;
        // Save language
        PrefsHelper.setString(context, "td_locale", lang);
        ThirtyDayManager.appName = appName;
        beginClass = begin;
        resultClass = result;
        fullScreenEnabled = isAdOn;
        ThirtyDayManager.mopubBannerId = mopubBannerId;
        ThirtyDayManager.resultPageId = resultPageId;
        ThirtyDayManager.startWorkoutId = startWorkoutId;
        ThirtyDayManager.cardFanNativeIdHigh = cardFanNativeIdHigh;
        ThirtyDayManager.cardAdmobNativeIdHigh = cardAdmobNativeIdHigh;
        ThirtyDayManager.cardFanNativeIdLow = cardFanNativeIdLow;
        ThirtyDayManager.cardAdmobNativeIdLow = cardAdmobNativeIdLow;
        ThirtyDayManager.cardAdmobNativeIdRight = cardAdmobNativeIdRight;
        ThirtyDayManager.cardMobvista = cardMobvista;
        ThirtyDayManager.cardAdmobAdvHigh = cardAdmobAdvHigh;
        ThirtyDayManager.cardAdmobAdvLow = cardAdmobAdvLow;

        // Copies the arguments into a new AppConfig and saves it, so the stored config matches
        // what this init applied.
        AppConfig configNew = new AppConfig();
        configNew.gaId = appName;
        configNew.beginActivity = begin;
        configNew.resultActivity = result;
        configNew.showAd = isAdOn;
        configNew.mopubBannerId = mopubBannerId;
        configNew.resultPageId = resultPageId;
        configNew.startWorkoutId = startWorkoutId;
        configNew.cardFanNativeIdHigh = cardFanNativeIdHigh;
        configNew.cardAdmobNativeIdHigh = cardAdmobNativeIdHigh;
        configNew.cardFanNativeIdLow = cardFanNativeIdLow;
        configNew.cardAdmobNativeIdLow = cardAdmobNativeIdLow;
        configNew.cardAdmobNativeIdRight = cardAdmobNativeIdRight;
        configNew.cardMobvista = cardMobvista;
        configNew.cardAdmobAdvHigh = cardAdmobAdvHigh;
        configNew.cardAdmobAdvLow = cardAdmobAdvLow;
        configNew.save(context);

        // Init Analytics
        EventLogger.tag = appName;

        // The steps run in order: setupHooks is empty, then categories are built, then ids are
        // remapped, then tips are loaded.
        setupHooks();

        initCategories();
        initActionIdMap();
        setExerciseTips(ExercisesUtils.getInstance(context).getExerciseData());
    }

    private void setupHooks() {
    }

    public interface AdCallback {
        void onAdEvent();
    }

    public AdCallback getAdCallback() {
        return adCallback;
    }

    public void setAdCallback(AdCallback callback) {
        adCallback = callback;
    }

    public interface TrainingCallback {
        void onTrainingChanged();
    }

    public void setTrainingCallback(TrainingCallback callback) {
        trainingCallback = callback;
    }

    /**
     * Whether coach tips are spoken, as set on the settings screen.
     */
    public boolean isTipEnabled() {
        return PrefsHelper.isTipsEnabled(appContext);
    }

    /**
     * Builds the day plans from four string arrays. Each day takes its title from
     * td_category_name[d], its rest from ResourceIds.restSeconds[d], and its exercises from
     * td_level_name[d] split on "_". For example, "12_5_30" gives three items: positions 0 and 1
     * get level label 0, and position 2 gets level label 1. Positions 6 and above get no subtitle
     * or description.
     */
    public void initCategories() {
        try {
            String[] dayNames = appContext.getResources().getStringArray(R.array.td_category_name);
            String[] compositions = appContext.getResources().getStringArray(R.array.td_level_name);
            String[] levelNames = appContext.getResources().getStringArray(R.array.td_short_level_name);
            String[] levelNamePlans = appContext.getResources().getStringArray(R.array.td_short_level_name_plan);
            // Rebuilds only when the list is empty, so repeated init calls don't add the days
            // twice. clearCache makes the next call rebuild.
            if (categories == null || categories.size() == 0) {
                categories = new ArrayList<>();
                for (int dayIndex = 0; dayIndex < dayNames.length; dayIndex++) {
                    String label = dayNames[dayIndex];
                    DayPlan day = new DayPlan();
                    day.title = label;
                    // ResourceIds.restSeconds needs at least as many entries as there are day
                    // names. An out-of-range index throws, and the catch logs it, leaving the days
                    // built so far in place.
                    day.restSeconds = ResourceIds.restSeconds[dayIndex];
                    day.dayIndex = dayIndex;

                    ArrayList<ExerciseItem> exercises = new ArrayList<>();
                    // td_level_name needs an entry for every day index, or this line throws into
                    // the catch below.
                    String[] actionIds = compositions[dayIndex].split("_");
                    for (int i = 0; i < actionIds.length; i++) {
                        ExerciseItem ex = new ExerciseItem(actionIds[i], false);
                        if (i == 0 || i == 1) {
                            ex.subtitle = levelNames[0];
                            ex.description = levelNamePlans[0];
                        }
                        if (i == 2 || i == 3) {
                            ex.subtitle = levelNames[1];
                            ex.description = levelNamePlans[1];
                        }
                        if (i == 4 || i == 5) {
                            ex.subtitle = levelNames[2];
                            ex.description = levelNamePlans[2];
                        }
                        exercises.add(ex);
                    }
                    day.exercises = exercises;
                    categories.add(day);
                }
            }
        } catch (Exception e) {
            // Logged as non-fatal through EventLogger, so init continues with the actionIdRemap
            // and tips steps.
            EventLogger.logError(appContext, "App-initData", e, false);
            e.printStackTrace();
        }
    }

    /**
     * Applies the saved locale to appContext before reading guide tips, then builds a fresh map
     * keyed like the tip map. Callers that kept the earlier map still see the old one.
     */
    public HashMap<Integer, ActionInfo> loadActionInfos() {
        String lang = PrefsHelper.getString(appContext, "td_locale", LocaleHelper.getCurrentLocaleString(appContext));
        LocaleHelper.applyLocaleString(appContext, lang);
        actionInfos = new HashMap<>();

        Map<Integer, ExerciseInfo> map = ExerciseResources.getGuideTips(appContext);
        for (Integer key : map.keySet()) {
            ActionInfo data = new ActionInfo();
            ExerciseInfo guideTip = map.get(key);
            // A null tip still gets an empty ActionInfo entry under its key.
            if (guideTip != null) {
                data.index = guideTip.index;
                data.eachSide = guideTip.enabled;
                data.note = guideTip.description;
                data.name = guideTip.name;
                data.unit = guideTip.unit;
                // A timeout of 0 is replaced by 1000, so a tip with no timeout gets 1000.
                data.timeout = guideTip.timeout == 0 ? 1000 : guideTip.timeout;
            }
            actionInfos.put(key, data);
        }
        return actionInfos;
    }

    /**
     * After this, initCategories rebuilds the days on its next call, and actionInfos stays empty
     * until loadActionInfos runs again.
     */
    public void clearCache() {
        actionInfos.clear();
        categories.clear();
    }

    /**
     * Passes the argument to ThirtyDayUtils.readEncryptedAsset and parses the returned text as a
     * JSON array of levels. Each level has a "name" and an "exercise" array of {actionId, time},
     * which become IntPair(first=actionId, second=time). For example, {"actionId":3,"time":20}
     * gives first=3, second=20. On any error it logs and returns the levels completed so far; a
     * level that fails partway is never added.
     */
    public ArrayList<LevelPlan> parseLevelData(String json) {
        ArrayList<LevelPlan> list = new ArrayList<>();
        String json1 = ThirtyDayUtils.readEncryptedAsset(appContext, json);
        try {
            JSONArray jArray = new JSONArray(json1);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject level = jArray.getJSONObject(i);
                LevelPlan plan = new LevelPlan();
                plan.name = level.getString("name");
                JSONArray jDays = level.getJSONArray("exercise");
                ArrayList<IntPair> days = new ArrayList<>();
                for (int j = 0; j < jDays.length(); j++) {
                    IntPair dayPair = new IntPair();
                    JSONObject dayJson = jDays.getJSONObject(j);
                    dayPair.first = dayJson.getInt("actionId");
                    dayPair.second = dayJson.getInt("time");
                    days.add(dayPair);
                }
                plan.days = days;
                list.add(plan);
            }
        } catch (Exception e) {
            EventLogger.logError(appContext, "App-getLevelData", e, false);
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Scans the decrypted text with a regex instead of parsing JSON. It captures everything after
     * "actionId": up to the next comma, removes spaces, and parses an int. For example,
     * "actionId": 12, gives 12. Each id maps to itself, so duplicates collapse into one key. If
     * the capture isn't numeric, parseInt throws and the scan stops, but the ids found before it
     * are kept.
     */
    public HashMap<Integer, Integer> parseActionIds(String json) {
        HashMap<Integer, Integer> actionIds = new HashMap<>();
        String actionIdsJson = json;
        String json1 = ThirtyDayUtils.readEncryptedAsset(appContext, actionIdsJson);
        try {
            Pattern pattern = Pattern.compile("\"actionId\":(.*?),");
            Matcher matcher = pattern.matcher(json1);
            while (matcher.find()) {
                String actionIdStr = matcher.group(1);
                if (actionIdStr != null) {
                    int actionId = Integer.parseInt(actionIdStr.replace(" ", ""));
                    actionIds.put(actionId, actionId);
                }
            }
        } catch (Exception e) {
            EventLogger.logError(appContext, "App-getLevelData", e, false);
            e.printStackTrace();
        }
        return actionIds;
    }

    /**
     * Sets the flags on the static instance, not on this object.
     */
    public void markReady() {
        instance.ready = true;
        instance.initDone = true;
        instance.loaded = true;
    }

    // ============================================================
    // TTS (Text-to-Speech) Management
    // ============================================================

    /**
     * 加载语音文本列表
     */
    public ArrayList<TtsItem> getTtsVoices(boolean ignoreCache) {
        return com.cylalor.thirtydaylib.common.VoiceTextManager.getInstance()
                .loadVoiceTexts(appContext, ignoreCache, appContext.getResources());
    }

    // ============================================================
    // Record Management - Exercise workout recording
    // ============================================================

    public WorkoutRecord getCurrentExercise() {
        return com.cylalor.thirtydaylib.config.WorkoutDao.loadLatestWorkout(appContext);
    }

    public List<WorkoutRecord> getExercises(boolean forceRefresh) {
        return com.cylalor.thirtydaylib.config.WorkoutDao.loadWorkouts(appContext, forceRefresh);
    }

    /**
     * Enable or disable TTS speech.
     *
     * @param enabled true to enable speech, false to disable
     */
    public void setVoiceEnabled(boolean enabled) {
        // toggleMute runs only when the current muted state differs from what was requested, so
        // calling again with the same value changes nothing.
        if (enabled) {
            if (com.zj.lib.tts.TtsManager.getInstance().isMuted(appContext)) {
                com.zj.lib.tts.TtsManager.getInstance().toggleMute(appContext, true);
            }
        } else {
            if (!com.zj.lib.tts.TtsManager.getInstance().isMuted(appContext)) {
                com.zj.lib.tts.TtsManager.getInstance().toggleMute(appContext, true);
            }
        }
    }

    /**
     * Fills actionIdRemap. Ids 0 to 94 map to themselves, and ids 95 to 105 shift up by 4 (for
     * example, 100 becomes 104). Ids 106 to 114 map to the fixed set 120 to 128 in the order
     * listed, so 106 becomes 124 and 111 becomes 121. Calling this again writes the same pairs.
     */
    public void initActionIdMap() {
        // 恒等映射 0-94
        for (int i = 0; i < 95; i++) {
            actionIdRemap.put(i, i);
        }
        actionIdRemap.put(95, 99);
        actionIdRemap.put(96, 100);
        actionIdRemap.put(97, 101);
        actionIdRemap.put(98, 102);
        actionIdRemap.put(99, 103);
        actionIdRemap.put(100, 104);
        actionIdRemap.put(101, 105);
        actionIdRemap.put(102, 106);
        actionIdRemap.put(103, 107);
        actionIdRemap.put(104, 108);
        actionIdRemap.put(105, 109);
        actionIdRemap.put(106, 124);
        actionIdRemap.put(107, 123);
        actionIdRemap.put(108, 122);
        actionIdRemap.put(109, 126);
        actionIdRemap.put(110, 125);
        actionIdRemap.put(111, 121);
        actionIdRemap.put(112, 120);
        actionIdRemap.put(113, 127);
        actionIdRemap.put(114, 128);
    }

    /**
     * Returns the id unchanged; actionIdRemap is not read here.
     */
    public int resolveActionId(int actionId) {
        return actionId;
    }
}
