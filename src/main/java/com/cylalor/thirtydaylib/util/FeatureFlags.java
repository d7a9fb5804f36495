/*
 * Answers feature switches for the app. Each query first checks a local debug override kept in
 * preferences and otherwise reads a string from ServerConfig with a default. When the override is
 * active, a stored type of 0 forces every flag to true and any other stored value except -1 forces
 * it to false. For most flags, only the exact "false" (or "hide") turns them off, and any other
 * remote value counts as on. isReportAdCard instead is on only for the exact value "card".
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obrobex.baseadlib.config.ServerConfig;

public class FeatureFlags {

    public static void init() {

    }

    /**
     * Calls each query once and ignores every returned value.
     */
    public static void initAll(Context context) {
        init();
        // report广告样式AB实验：是否使用新样式
        isReportAdCard(context);
        // 全屏广告AB实验：训练退出时是否展示全屏广告
        showExitExerciseAd(context);
        // firbase cloud message 推送
        useFcm(context);
        // 是否使用新的语音播放逻辑
        useNewTtsSelectLogic(context);
        // 是否播放提示音
        playTickSound(context);
        // 是否播放加油的音频
        playCheerSound(context);
    }

    /**
     * 是否使用新的语音播放逻辑
     */
    public static boolean useNewTtsSelectLogic(Context context) {
        // The override from getAbTestDebugType applies to every flag in the same way. For example,
        // a stored type of 2 makes this return false whatever the remote value is.
        int abTestDebugType = getAbTestDebugType(context);
        if (abTestDebugType != -1) {
            if (abTestDebugType == 0) {
                return true;
            } else {
                return false;
            }
        }

        String tts_logic = ServerConfig.getString(context, "use_new_tts_select_logic", "true");
        // The raw remote value is logged at error level each time this is called.
        Log.e("--tts logic--", tts_logic + "--");
        if (TextUtils.equals("true", tts_logic)) {
            return true;
        } else if (TextUtils.equals("false", tts_logic)) {
            return false;
        } else {
            // An unexpected value such as "yes" or "1" is treated as true, the same as the
            // default.
            return true;
        }
    }

    /**
     * 是否使用 firebase cloud message 推送
     */
    public static boolean useFcm(Context context) {
        int abTestDebugType = getAbTestDebugType(context);
        if (abTestDebugType != -1) {
            if (abTestDebugType == 0) {
                return true;
            } else {
                return false;
            }
        }

        String useFcm = ServerConfig.getString(context, "use_fcm", "true");
        if (TextUtils.equals("true", useFcm)) {
            return true;
        } else if (TextUtils.equals("false", useFcm)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 是否播放提示音
     */
    public static boolean playTickSound(Context context) {
        int abTestDebugType = getAbTestDebugType(context);
        if (abTestDebugType != -1) {
            if (abTestDebugType == 0) {
                return true;
            } else {
                return false;
            }
        }

        String playTickSound = ServerConfig.getString(context, "play_tick_sound", "true");
        if (TextUtils.equals("true", playTickSound)) {
            return true;
        } else if (TextUtils.equals("false", playTickSound)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 是否播放加油的音频
     */
    public static boolean playCheerSound(Context context) {
        int abTestDebugType = getAbTestDebugType(context);
        if (abTestDebugType != -1) {
            if (abTestDebugType == 0) {
                return true;
            } else {
                return false;
            }
        }

        String playCheerSound = ServerConfig.getString(context, "play_cheer_sound", "true");
        if (TextUtils.equals("true", playCheerSound)) {
            return true;
        } else if (TextUtils.equals("false", playCheerSound)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * report界面广告样式AB实验，判断是否使用新样式
     */
    public static boolean isReportAdCard(Context context){
        int abTestDebugType = getAbTestDebugType(context);
        if (abTestDebugType != -1) {
            if (abTestDebugType == 0) {
                return true;
            } else {
                return false;
            }
        }

        // Unlike the other flags, any value other than "card", such as "list" or "", gives false.
        String remoteRes = ServerConfig.getString(context, "report_ad_style", "card");
        if (TextUtils.equals("card", remoteRes)) {
             return true;
        }
        return false;
    }

    /**
     * 全屏广告AB实验：训练退出时是否展示全屏广告
     */
    public static boolean showExitExerciseAd(Context context){
        int abTestDebugType = getAbTestDebugType(context);
        if (abTestDebugType != -1) {
            if (abTestDebugType == 0) {
                return true;
            } else {
                return false;
            }
        }

        // This flag uses "show" and "hide" instead of "true" and "false"; any other value means
        // show.
        String configStr = ServerConfig.getString(context, "show_exit_exercise_ad", "show");
        if (TextUtils.equals("show", configStr)) {
            return true;
        } else if (TextUtils.equals("hide", configStr)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns -1 unless the "ab_test_debug" switch is on. With the switch on but no type stored,
     * it still returns -1, so the flags keep following the remote config.
     */
    public static int getAbTestDebugType(Context context) {
        if (PrefsHelper.getBoolean(context, "ab_test_debug", false)) {
            return PrefsHelper.getInt(context, "ab_test_debug_type", -1);
        }
        return -1;
    }
}
