/*
 * Manages one shared text-to-speech engine: it chooses and stores an engine and voice language in
 * preferences, checks voice data through the engine's CHECK_TTS_DATA activity, builds and shuts
 * down the TextToSpeech object, speaks text, and runs a spoken test followed by a did-you-hear-it
 * dialog. initTts either builds the engine through getTts or opens the engine chooser. Data-check
 * results must be passed back through handleActivityResult, which parses them in parseVoiceResult
 * and may chain checks across engines. InitListener reports readiness asynchronously by setting
 * TtsVoiceManager's can-use flag, then runs pendingCallback on the UI thread, which speakTest uses
 * to defer its test.
 */
package com.zj.lib.tts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zj.lib.tts.callbacks.ResultCallback;

/**
 * Also acts as the audio-focus listener in updateAudioFocus, so the same object is passed to both
 * the request and the abandon call.
 */
public class TtsUtils implements AudioManager.OnAudioFocusChangeListener {
    private static TtsUtils instance;

    /**
     * Lazily creates the single instance under the class lock; every call then rebinds its
     * context, so the most recent Activity passed in becomes the host for later dialogs.
     */
    public static synchronized TtsUtils getInstance(Context context) {
        if (instance == null) {
            instance = new TtsUtils(context);
        }
        instance.setContext(context);
        return instance;
    }

    /**
     * Set by speakTest while the engine restarts; InitListener runs it on the UI thread after
     * initialisation, whether init succeeded or not.
     */
    public interface PendingCallback {
        void onReady();
    }

    /**
     * Tries the store search in the Play Store app first; if that start throws, it repeats the
     * same intent without a package so any handler of the link can open it, and a second failure
     * is only logged.
     */
    public static void openPlayStore(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://play.google.com/store/search?q=text to speech"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://play.google.com/store/search?q=text to speech"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns the stored engine package name, or an empty string when none has been chosen; getTts
     * creates no engine in that case.
     */
    public static String getEngineName(Context context) {
        return PrefsHelper.getString(context, "tts_engine_name", "");
    }

    public static String getEngineLabel(Context context) {
        return PrefsHelper.getString(context, "tts_engine_lable", "");
    }

    public static String getVoiceLanguage(Context context) {
        return PrefsHelper.getString(context, "voice_language", "");
    }

    public static void clearVoiceLanguage(Context context) {
        PrefsHelper.putString(context, "voice_language", "");
    }

    /**
     * Writes the same key as clearVoiceLanguage but through putStringCommit; resetTtsPrefs uses
     * this form together with its other engine keys.
     */
    public static void resetVoiceLanguage(Context context) {
        PrefsHelper.putStringCommit(context, "voice_language", "");
    }

    /**
     * Asks the stored engine's package to install voice data; when no activity handles the intent
     * the failure is only logged.
     */
    public static void openInstallTtsData(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
            intent.setPackage(PrefsHelper.getString(context, "tts_engine_name", ""));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system TTS settings screen; NEW_TASK lets it start from a non-Activity context
     * such as the application context.
     */
    public static void openTtsSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Global switch read in InitListener: when false, a successful init does not start
     * SynthesizeAllTtsSoundsService.
     */
    public static boolean enableAutoService = true;

    /**
     * Application context used for preferences, services and engine creation, so the engine does
     * not keep an Activity alive.
     */
    private Context appContext;
    /**
     * Weak reference to the last Activity given to setContext; dialogs are shown only while it
     * still resolves to an Activity.
     */
    private WeakReference<Activity> activityRef = null;
    /**
     * Activity class opened by the no-TTS dialog's positive button; set by initTts, and that
     * button opens nothing while it is null.
     */
    private Class<?> settingsClass = null;
    /**
     * Same monitor as the synchronized methods, so shutdownTts and the language setup in
     * InitListener cannot overlap getTts creating the engine.
     */
    private Object ttsLock = this;
    /**
     * Set once parseVoiceResult accepts an engine; while true, showLoading shows nothing and the
     * no-TTS dialogs after a data check are skipped.
     */
    public volatile boolean engineReady = false;
    /**
     * Set at the end of every InitListener run, successful or not.
     */
    public volatile boolean initDone = false;
    public boolean useDefault = true;
    /**
     * Created in getTts and released in shutdownTts; null means no engine has been built yet or no
     * engine package is stored.
     */
    private TextToSpeech tts;
    /**
     * Current loading dialog, kept so hideLoading can dismiss it; showLoading hides any previous
     * one before creating a new one.
     */
    private ProgressDialog loadingDialog;
    private AudioManager audioManager;
    public PendingCallback pendingCallback;
    /**
     * Whether audio focus is currently held, so updateAudioFocus requests and abandons it at most
     * once per hold.
     */
    private boolean audioFocusHeld = false;
    /**
     * Set while an utterance plays by the listeners in speakWithCallback; static, so it is shared
     * across all instances.
     */
    private static volatile boolean speaking;
    private final int retryCount = 0;
    private Handler handler;

    /**
     * Binds the context first because audioManager is fetched from appContext; any failure there
     * is only logged and leaves audioManager null.
     */
    private TtsUtils(Context context) {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // no messages are handled
            }
        };
        setContext(context);
        try {
            audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-Activity context leaves the previous Activity reference in place, so a later call with
     * an application context does not drop the dialog host.
     */
    public void setContext(Context context) {
        if (context instanceof Activity) {
            activityRef = new WeakReference<Activity>((Activity) context);
        }
        this.appContext = context.getApplicationContext();
    }

    /**
     * Creates the engine only when an engine package is stored, and clears the can-use flag first;
     * InitListener sets it again once init succeeds, so speak calls made in between are skipped.
     * Returns null when no engine is stored. Every call also dismisses the loading dialog.
     */
    public synchronized TextToSpeech getTts() {
        if (tts == null) {
            TtsManager.getInstance().reportEvent("TTS初始化", "开始");
            TtsVoiceManager.getInstance().setCanUseTts(appContext, false);
            String engineName = PrefsHelper.getString(appContext, "tts_engine_name", "");
            if (!TextUtils.isEmpty(engineName)) {
                tts = new TextToSpeech(appContext, new InitListener(), engineName);
                String voiceLanguage = PrefsHelper.getString(appContext, "voice_language", "");
                LocaleUtil.getLocale(appContext, voiceLanguage);
            }
        }
        hideLoading();
        return tts;
    }

    private Activity getActivity() {
        if (activityRef != null && activityRef.get() != null) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * Clears both usage flags before stopping the engine so callers see it as unusable during
     * shutdown; holding ttsLock keeps getTts from building a new engine mid-shutdown. The next
     * getTts call creates a fresh engine from the stored name.
     */
    public void shutdownTts() {
        TtsVoiceManager.getInstance().setCanUseTts(appContext, false);
        TtsVoiceManager.getInstance().setCanGenSoundsUse(appContext, false);
        synchronized (ttsLock) {
            try {
                if (tts != null) {
                    tts.stop();
                    tts.shutdown();
                    tts = null;
                }
                Log.e("TTSInit", "destroy tts");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the current engineReady value, which decides whether a failed launch shows the no-TTS
     * dialog.
     */
    public void checkTtsData(Activity activity, String engine, boolean firstTime) {
        startCheckTtsData(activity, engine, engineReady, firstTime);
    }

    /**
     * With no engine given, a temporary TextToSpeech supplies the first installed engine's package
     * and is shut down at once; with none installed the intent carries no package. Request code
     * 1002 marks a first-time check and 1003 a later one, and handleActivityResult maps them back
     * to the firstTime flag. Any failure, such as no activity handling the intent, shows the
     * no-TTS dialog unless engineReady is true.
     */
    public void startCheckTtsData(Activity activity, String engine, boolean engineReady, boolean firstTime) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
            if (!engine.equals("")) {
                intent.setPackage(engine);
            } else {
                TextToSpeech tts = new TextToSpeech(activity, null);
                if (tts.getEngines().size() >= 1) {
                    intent.setPackage(tts.getEngines().get(0).name);
                }
                tts.shutdown();
            }
            if (firstTime) {
                activity.startActivityForResult(intent, 1002);
            } else {
                activity.startActivityForResult(intent, 1003);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!engineReady) {
                showNoTtsDialog(activity, false);
            }
        }
    }

    /**
     * Starts a first-time data check with the stored engine only when no voice config has been
     * saved, so it does nothing once parseVoiceResult has stored either a success or a failure.
     */
    public void checkVoiceConfig(Activity activity) {
        String voiceConfig = PrefsHelper.getString(activity, "voice_config", "");
        if (TextUtils.isEmpty(voiceConfig)) {
            checkTtsData(activity, PrefsHelper.getString(activity, "tts_engine_name", ""), true);
        }
    }

    /**
     * Parses the CHECK_TTS_DATA result and stores it as "voice_config" JSON:
     * {"result":"success","data":"<json array of voices>"} or {"result":"failed"}. On the
     * first-time path it walks TtsVoiceManager.engines using engineIndex. It moves to the
     * next engine until one reports a voice whose language matches the device language, and it
     * keeps the pico engine only as a fallback. It returns true only when an engine was accepted
     * and a new tts was started.
     */
    private boolean parseVoiceResult(Activity activity, int resultCode, Intent data, boolean firstTime) {
        JSONObject jsonObject = new JSONObject();
        boolean result;
        if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            // Once has_checked_default_engine is set, a 1002 result is handled like a later check:
            // no engine walk happens and info stays null.
            if (PrefsHelper.getBoolean(activity, "has_checked_default_engine", false)) {
                firstTime = false;
            }
            TextToSpeech.EngineInfo info = null;
            // info stays null when engineIndex is past the end of engines. An empty engines list
            // therefore always gives null.
            if (firstTime && TtsVoiceManager.getInstance().engineIndex < TtsVoiceManager.getInstance().engines.size()) {
                info = TtsVoiceManager.getInstance().engines.get(TtsVoiceManager.getInstance().engineIndex);
            }

            // A missing voice list returns false without writing voice_config, so checkVoiceConfig
            // will start another check next time.
            ArrayList<String> voiceList = (ArrayList<String>) data.getSerializableExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES);
            if (voiceList == null) {
                return false;
            }

            JSONArray list = new JSONArray();
            Locale locale = activity.getResources().getConfiguration().locale;
            boolean compatible = false;
            for (String voiceName : voiceList) {
                if (voiceName == null) {
                    continue;
                }
                String[] voiceNames = voiceName.split("-");
                // Only voices split into exactly two parts are matched, and only on a first-time
                // check; the language part is compared by display name with the device locale, so
                // the region part plays no role.
                if (firstTime && voiceNames != null && voiceNames.length == 2) {
                    Locale language = new Locale(voiceNames[0]);
                    if (language != null && locale != null && TextUtils.equals(locale.getDisplayLanguage(), language.getDisplayLanguage())) {
                        compatible = true;
                    }
                }
                // Keeps the first voice for each language-region pair among names with the same
                // number of parts. For example, eng-USA-f00 followed by eng-USA-m00 keeps only the
                // first, while eng-USA and eng-USA-f00 are both kept because their part counts
                // differ.
                boolean exist = false;
                try {
                    for (int i = 0; i < list.length(); i++) {
                        String[] existNames = list.getString(i).split("-");
                        if (existNames.length == voiceNames.length) {
                            if (existNames.length == 1 && existNames[0].equals(voiceNames[0])) {
                                exist = true;
                                break;
                            } else if (existNames.length > 1 && existNames[0].equals(voiceNames[0]) && existNames[1].equals(voiceNames[1])) {
                                exist = true;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!exist) {
                    list.put(voiceName);
                }
            }
            // hasNext true here means the result is accepted. On a first-time check it turns false
            // when no voice matched the device language, no engine info was found, or the engine
            // is pico; a matching pico engine's label and voices are saved as the fallback.
            boolean hasNext = true;
            if (firstTime && (!compatible || info == null || TextUtils.equals(info.name, "com.svox.pico"))) {
                if (compatible && info != null && TextUtils.equals(info.name, "com.svox.pico")) {
                    TtsVoiceManager.getInstance().picoFallback = true;
                    TtsVoiceManager.getInstance().picoLabel = info.label;
                    TtsVoiceManager.getInstance().voiceList = list;
                }
                hasNext = false;
            }
            if (!hasNext) {
                // Not the last engine: advance engineIndex and start the next check. That result comes
                // back through handleActivityResult, so this call returns false for now.
                if (TtsVoiceManager.getInstance().engineIndex < TtsVoiceManager.getInstance().engines.size() - 1) {
                    TtsVoiceManager.getInstance().engineIndex++;
                    startCheckTtsData(activity, TtsVoiceManager.getInstance().engines.get(TtsVoiceManager.getInstance().engineIndex).name, true, true);
                } else if (TtsVoiceManager.getInstance().engineIndex == TtsVoiceManager.getInstance().engines.size() - 1) {
                    if (TtsVoiceManager.getInstance().picoFallback) {
                        list = TtsVoiceManager.getInstance().voiceList;
                        if (info != null) {
                            // The current EngineInfo object is relabelled rather than replaced, so
                            // setEngine below receives the pico name and label.
                            info.name = "com.svox.pico";
                            info.label = TtsVoiceManager.getInstance().picoLabel;
                        }
                        hasNext = true;
                    } else {
                        TtsVoiceManager.getInstance().engineIndex = 0;
                        TtsVoiceManager.getInstance().engines.clear();
                        TextToSpeech tts = new TextToSpeech(activity, null);
                        List<TextToSpeech.EngineInfo> engines = tts.getEngines();
                        String defaultEngineName = tts.getDefaultEngine();
                        TextToSpeech.EngineInfo defaultEngine = findEngine(defaultEngineName, engines);

                        TtsManager.getInstance().setEngine(activity, defaultEngine);
                        tts.shutdown();
                        // The not-hear dialog appears only once until resetTtsPrefs clears
                        // has_show_tts_not_available_dialog.
                        if (!PrefsHelper.getBoolean(activity, "has_show_tts_not_available_dialog", false)) {
                            TtsManager.getInstance().reportEvent("TTS选择引擎", "无可用引擎");
                            getInstance(activity).showNotHearDialog(null);
                            PrefsHelper.putBoolean(activity, "has_show_tts_not_available_dialog", true);
                        }
                    }
                }
            }
            // A rejected result returns without writing voice_config; only accepted checks and
            // failed result codes are stored.
            if (!hasNext) {
                return false;
            }
            try {
                jsonObject.put("result", "success");
                jsonObject.put("data", list.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Hands the accepted engine to TtsManager, then shuts down the old instance and builds
            // a new one through getTts, setting engineReady first so showLoading stays quiet.
            TtsManager.getInstance().setEngine(activity, info);
            shutdownTts();
            getInstance(activity).engineReady = true;
            getTts();
            result = hasNext;
        } else {
            result = false;
            try {
                jsonObject.put("result", "failed");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        PrefsHelper.putString(activity, "voice_config", jsonObject.toString());
        return result;
    }

    /**
     * Clears every preference the engine selection flow depends on, including the one-time dialog
     * flags, so the next checkVoiceConfig or initTts starts from scratch.
     */
    public static void resetTtsPrefs(Context context) {
        PrefsHelper.putBoolean(context, "has_show_no_voice_data_dialog", false);
        PrefsHelper.putBoolean(context, "has_checked_default_engine", false);
        PrefsHelper.putStringCommit(context, "voice_config", "");
        PrefsHelper.putBoolean(context, "has_show_tts_not_available_dialog", false);

        // reset tts engine pref
        PrefsHelper.putStringCommit(context, "tts_engine_name", "");
        PrefsHelper.putStringCommit(context, "tts_engine_lable", "");

        // reset language pref
        resetVoiceLanguage(context);
    }

    /**
     * Shown only until the user taps either button, which sets show_no_tts_tip.
     * enableManualSettings changes only the positive label; either way the positive button opens
     * settingsClass when initTts has set one, and shows a toast if that activity cannot be
     * started.
     */
    public void showNoTtsDialog(final Context context, final boolean enableManualSettings) {
        if (PrefsHelper.getBoolean(context, "show_no_tts_tip", false)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.ttslib_tip);
        builder.setMessage(R.string.ttslib_no_tts_engine);
        builder.setPositiveButton(enableManualSettings ? R.string.ttslib_setting : R.string.ttslib_OK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrefsHelper.putBoolean(context, "show_no_tts_tip", true);
                if (settingsClass != null) {
                    try {
                        Intent intent = new Intent(context, settingsClass);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getString(R.string.ttslib_no_tts_engine), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.ttslib_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrefsHelper.putBoolean(context, "show_no_tts_tip", true);
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Invoked on the UI thread from InitListener; the callback that speakTest installs clears
     * itself after running.
     */
    private void runPendingCallback() {
        if (pendingCallback != null) {
            pendingCallback.onReady();
        }
    }

    /**
     * Replaces any current dialog and shows a new one only while the engine is not ready and the
     * Activity is alive; it is cancelable, so the user can dismiss it while the engine
     * initialises.
     */
    protected void showLoading() {
        hideLoading();
        if (!engineReady) {
            try {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    Log.v("testTTS", "showLoading context=" + activity.toString());
                    loadingDialog = new ProgressDialog(activity);
                    loadingDialog.setMessage(appContext.getString(R.string.ttslib_loading));
                    loadingDialog.setCancelable(true);
                    loadingDialog.setIndeterminate(true);
                    loadingDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a showing dialog is dismissed and released; a dialog the user already cancelled stays
     * referenced until the next showLoading replaces it.
     */
    protected void hideLoading() {
        try {
            Log.v("testTTS", "hideLoading indeterminateProgressDialog != null ?" + (loadingDialog != null));
            if (loadingDialog != null && loadingDialog.isShowing()) {
                Log.v("testTTS", "hideLoading indeterminateProgressDialog.isShowing() ?" + loadingDialog.isShowing());
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remembers settingsClass for the no-TTS dialog and shows the loading dialog. From Ice Cream
     * Sandwich on, a stored engine or a ready flag goes straight to getTts, which also hides the
     * loading dialog; otherwise the user picks an engine. Older versions start a first-time data
     * check with the first installed engine instead.
     */
    public void initTts(Class<?> settingsClass) {
        Log.v("TTSInit", "start initTTS");
        this.settingsClass = settingsClass;
        showLoading();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            String engineName = PrefsHelper.getString(appContext, "tts_engine_name", "");
            if (engineReady || !TextUtils.isEmpty(engineName)) {
                Log.e("TTSInit", "getTTS");
                getTts();
            } else {
                showEngineChooser(getActivity() != null ? getActivity() : appContext);
            }
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                checkTtsData(activity, "", true);
            }
        }
    }

    /**
     * Receives the engine's init status and does the language setup on a new thread for each call,
     * so the init callback itself returns at once.
     */
    private class InitListener implements TextToSpeech.OnInitListener {

        @Override
        public void onInit(final int status) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (status == TextToSpeech.SUCCESS) {
                        Log.e("TTSInit", "finish");
                        try {
                            if (tts != null) {
                                String voiceLanguage = PrefsHelper.getString(appContext, "voice_language", "");
                                Locale locale = LocaleUtil.getLocale(appContext, voiceLanguage);
                                synchronized (ttsLock) {
                                    // The stored language is tried first, and any of the three
                                    // available results accepts it. Otherwise English is tried,
                                    // and configureLocale receives true even when English is also
                                    // unavailable and the engine stays unusable.
                                    int result = tts.isLanguageAvailable(locale);

                                    if (result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE || result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                                        tts.setLanguage(locale);
                                        tts.setSpeechRate(1.0f);
                                        tts.setPitch(1.0f);
                                        TtsVoiceManager.getInstance().setCanUseTts(appContext, true);
                                        TtsVoiceManager.getInstance().configureLocale(appContext, false);
                                        Log.e("TTSInit", "success:" + locale.getLanguage());
                                    } else {
                                        result = tts.isLanguageAvailable(Locale.ENGLISH);
                                        if (result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE || result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                                            tts.setLanguage(Locale.ENGLISH);
                                            tts.setSpeechRate(1.0f);
                                            tts.setPitch(1.0f);
                                            TtsVoiceManager.getInstance().setCanUseTts(appContext, true);
                                            Log.e("TTSInit", "use default:" + Locale.ENGLISH);
                                        }
                                        TtsVoiceManager.getInstance().configureLocale(appContext, true);
                                    }
                                }

                                // The bulk synthesis service starts only after setup finished,
                                // with write-storage permission granted and enableAutoService on.
                                if (hasStoragePermission() && enableAutoService) {
                                    Intent intent = new Intent(appContext, SynthesizeAllTtsSoundsService.class);
                                    appContext.startService(intent);
                                }

                                TtsManager.getInstance().reportRandomly("TTS ab", "success");
                                Log.v("TTSInit", "TTSInit End time=" + System.currentTimeMillis());
                            } else {                                // tts = null
                                TtsManager.getInstance().reportEvent("TTS init failed", "失败-tts=null");
                            }
                        } catch (Exception e) {
                            if (e != null) {
                                TtsManager.getInstance().reportEvent("TTS init failed", e.getClass() + " " + e.getMessage());
                            }
                        }
                    } else {                                        // TextToSpeech.ERROR
                        TtsManager.getInstance().reportEvent("TTS init failed", "失败-status=" + status);
                    }
                    // Marked done on every path; the pending callback runs on the UI thread only
                    // if the Activity still exists, otherwise it stays set for a later init.
                    initDone = true;
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                runPendingCallback();
                            }
                        });
                    }
                }
            }).start();
        }

    }

    /**
     * Ready for pre-generated sounds means a stored voice config, a stored engine and voice data
     * on disk; the answer is also stored as TtsVoiceManager's can-generate flag.
     */
    public boolean isTtsReady() {
        boolean canUse = false;
        String voiceConfig = PrefsHelper.getString(appContext, "voice_config", "");
        String engineName = PrefsHelper.getString(appContext, "tts_engine_name", "");
        if (!TextUtils.isEmpty(voiceConfig) && !TextUtils.isEmpty(engineName) && TtsFileUtils.hasVoiceData(appContext)) {
            canUse = true;
        }
        TtsVoiceManager.getInstance().setCanGenSoundsUse(appContext, canUse);
        return canUse;
    }

    public void speak(Context context, String text, boolean flush) {
        speakWithCallback(context, text, flush, null);
    }

    /**
     * The text is lowercased and reused as the utterance ID, so the callback receives the
     * lowercased text; null or empty text speaks an empty string. Nothing is spoken and no
     * callback runs when there is no engine or it is not yet usable. flush replaces queued speech;
     * otherwise the text is queued after it.
     */
    public void speakWithCallback(final Context context, final String text, final boolean flush, final ResultCallback callback) {
        String tempText = "";
        if (!TextUtils.isEmpty(text)) {
            tempText = text.toLowerCase();
        }
        final TextToSpeech tts = getTts();
        if (tts != null && TtsVoiceManager.getInstance().canUseTts(context)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    tts.speak(tempText, flush ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, tempText);
                } else {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, tempText);
                    tts.speak(tempText, flush ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, params);
                }

                // The listener is shared by the whole engine, so only a call with a callback
                // replaces it: a later phrase without one keeps the pending callback alive.
                if (callback == null) {
                    return;
                }
                // From API 15 the progress listener also marks the start of speech and requests
                // audio focus; the older completion listener only handles the end.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                        @Override
                        public void onStart(String s) {
                            speaking = true;
                            updateAudioFocus(true);
                        }

                        // Done and error both release focus and report the utterance ID, so the
                        // callback receives the same call for either outcome.
                        @Override
                        public void onDone(String utteranceId) {
                            speaking = false;
                            updateAudioFocus(false);
                            if (callback != null) {
                                callback.onResult(utteranceId);
                            }
                        }

                        @Override
                        public void onError(String utteranceId) {
                            speaking = false;
                            updateAudioFocus(false);
                            if (callback != null) {
                                callback.onResult(utteranceId);
                            }
                        }
                    });
                } else {
                    tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                        @Override
                        public void onUtteranceCompleted(String s) {
                            speaking = false;
                            updateAudioFocus(false);
                            if (callback != null) {
                                callback.onResult(s);
                            }
                        }
                    });
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only request codes 1002 and 1003 are handled; others return false so the caller can process
     * them. A false result hides the loading dialog and, while no engine is ready, shows the
     * no-TTS dialog with the settings label. It can also mean parseVoiceResult has started the
     * next engine's check, whose result arrives here again.
     */
    public boolean handleActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        boolean result = false;
        if (requestCode == 1003 || requestCode == 1002) {
            boolean firstTime = false;
            if (requestCode == 1002) {
                firstTime = true;
            }
            result = parseVoiceResult(activity, resultCode, data, firstTime);
            if (!result) {
                hideLoading();
                if (!engineReady) {
                    showNoTtsDialog(activity, true);
                }
            } else {
                getTts();
            }
        }
        return result;
    }

    public void speakText(String text) {
        speakTest(text, null);
    }

    /**
     * When the engine is usable the test runs now; otherwise the engine is rebuilt and the test
     * waits in pendingCallback, which InitListener runs after init. A second call before init
     * replaces the first deferred test.
     */
    public void speakTest(final String text, final TestCallback callback) {
        Log.v("testTTS", "text=" + text);
        if (TtsVoiceManager.getInstance().canUseTts(appContext)) {
            new SpeakTestTask(callback).execute(text);
        } else {
            shutdownTts();
            getTts();
            pendingCallback = new PendingCallback() {

                @Override
                public void onReady() {
                    new SpeakTestTask(callback).execute(text);
                    pendingCallback = null;
                }
            };
        }
    }

    /**
     * Speaks on a background thread with the loading dialog up, then asks the user whether they
     * heard it.
     */
    private class SpeakTestTask extends AsyncTask<String, Void, Void> {
        private TestCallback callback;

        public SpeakTestTask(TestCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            Log.v("testTTS", "showLoading");
            showLoading();
        }

        @Override
        protected void onPostExecute(Void result) {
            onSpeakDone(result);
        }

        protected void onSpeakDone(Void result) {
            hideLoading();
            showTestResultDialog(callback);
            Log.v("testTTS", "hideLoading");
        }

        @Override
        protected Void doInBackground(String... params) {
            return speakInBackground(params);
        }

        /**
         * If the engine is not yet usable it waits three seconds and speaks anyway when an engine
         * object exists. It then waits another 1.5 seconds before the result dialog appears. Null
         * or empty params skip speaking but keep that final wait.
         */
        protected Void speakInBackground(String... params) {
            if (params != null && params.length >= 1) {

                Log.v("testTTS", "doInBackground-" + System.currentTimeMillis());
                TextToSpeech tts = getTts();
                if (tts != null && TtsVoiceManager.getInstance().canUseTts(appContext)) {
                    tts.speak(params[0], TextToSpeech.QUEUE_FLUSH, null);
                    Log.v("TTSInit", "speak test tts text:" + params[0]);
                } else {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (tts != null) {
                        tts.speak(params[0], TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            }
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.v("testTTS", "doInBackground--" + System.currentTimeMillis());
            return null;
        }
    }

    public interface TestCallback {
        void onComplete();
    }

    /**
     * Yes only closes the dialog; No opens the not-hear dialog with the same callback. Nothing is
     * shown without a live Activity.
     */
    public void showTestResultDialog(final TestCallback callback) {
        try {
            Activity activity = getActivity();
            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(R.string.ttslib_test_result_tip);
                builder.setPositiveButton(R.string.ttslib_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.ttslib_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showNotHearDialog(callback);
                    }
                });
                builder.create();
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Download opens the store search; select reopens the engine chooser when no callback was
     * given, otherwise it calls the callback. The dialog needs an AppCompatActivity's fragment
     * manager, and any exception is dropped without a log.
     */
    private void showNotHearDialog(final TestCallback callback) {
        try {
            NoHearDialog noHearDialog = new NoHearDialog();

            noHearDialog.setDownloadListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlayStore(appContext);
                }
            });

            noHearDialog.setSelectListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback == null) {
                        showEngineChooser(getActivity() != null ? getActivity() : appContext);
                    } else {
                        callback.onComplete();
                    }
                }
            });

            Activity activity = getActivity();
            if (activity != null && activity instanceof AppCompatActivity) {
                noHearDialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "TTSLibNotHearDialog");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops the bulk synthesis service, then uses a temporary TextToSpeech to list installed
     * engines. That instance is shut down right after the dialog is built; the click handler reads
     * only the captured list. No dialog appears without a live Activity or with no engines. The
     * final hideLoading runs as soon as the chooser is shown, not after a pick.
     */
    public void showEngineChooser(final Context context) {
        context.stopService(new Intent(context, SynthesizeAllTtsSoundsService.class));
        final TextToSpeech tts = new TextToSpeech(context, null);
        if (tts != null) {
            final List<TextToSpeech.EngineInfo> engines = tts.getEngines();
            if (engines == null) {
                return;
            }
            int size = engines.size();
            if (size > 0) {
                String[] items = new String[size];
                for (int i = 0; i < size; i++) {
                    items[i] = engines.get(i).label;
                }
                Activity activity = getActivity();
                if (activity != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.ttslib_tts_engine_list_title);
                    builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // Switching engines drops every cached clip and the chosen language,
                            // then stores the new engine's label and name and marks it as
                            // user-selected before readiness is recomputed.
                            TextToSpeech.EngineInfo info = engines.get(which);
                            Log.e("TTSInit", "TTS Engine change from=" + PrefsHelper.getString(context, "tts_engine_name", "") + ",to=" + info.name);
                            shutdownTts();
                            SoundPlayer.getInstance(context).clearCache();
                            File[] oldClips = SoundPlayer.getInstance(context).listCacheFiles(context);
                            if (oldClips != null) {
                                for (File clip : oldClips) {
                                    clip.delete();
                                }
                            }
                            clearVoiceLanguage(context);
                            PrefsHelper.putString(context, "tts_engine_lable", info.label);
                            PrefsHelper.putString(context, "tts_engine_name", info.name);
                            PrefsHelper.putBoolean(context, "is_selected_preferred_tts_engine", true);
                            isTtsReady();
                            showLoading();
                            // The data check, and with it the new voice config, runs only when the
                            // chooser was opened with an Activity context. Otherwise it only hides
                            // the loading dialog.
                            if (context instanceof Activity) {
                                checkTtsData((Activity) context, info.name, false);
                            } else {
                                hideLoading();
                            }
                            dialog.dismiss();
                        }
                    });
                    builder.create();
                    builder.show();
                }
            }
            tts.shutdown();
        }
        hideLoading();
    }

    /**
     * A config that cannot be parsed or records a failed check opens the install-data screen.
     * Otherwise each stored voice name becomes a label in the device language: with an English
     * device, en gives English and en-US gives English - United States. The entry equal to the
     * stored voice_language is preselected; with no match nothing is.
     */
    public void showVoiceChooser(final Context context, final DialogInterface.OnClickListener onSelect) {
        String voiceConfig = PrefsHelper.getString(context, "voice_config", "");
        try {
            JSONObject jsonObject = new JSONObject(voiceConfig);
            if (voiceConfig.equals("") || jsonObject.getString("result").equals("failed")) {
                try {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.ttslib_no_tts_engine), Toast.LENGTH_LONG).show();
                }
            } else {
                String defaultLanguage = PrefsHelper.getString(context, "voice_language", "");
                try {
                    final JSONArray array = new JSONArray(jsonObject.getString("data"));
                    String[] list = new String[array.length()];
                    int selected = -1;
                    for (int i = 0; i < array.length(); i++) {
                        String name = array.optString(i);
                        if (name.equals(defaultLanguage)) {
                            selected = i;
                        }
                        String names[] = name.split("-");
                        Locale locale = context.getResources().getConfiguration().locale;
                        if (names.length == 1) {
                            Locale language = new Locale(names[0]);
                            list[i] = language.getDisplayLanguage(locale);
                        } else if (names.length > 1) {
                            Locale region = new Locale(names[0], names[1]);
                            list[i] = region.getDisplayLanguage(locale) + " - " + region.getDisplayCountry(locale);
                        } else {
                            list[i] = "";
                        }
                        Log.e("voice", i + "/" + list[i]);
                    }
                    Activity activity = getActivity();
                    if (activity != null) {
                        new AlertDialog.Builder(activity).setSingleChoiceItems(list, selected, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stores the raw voice entry, rebuilds the engine so InitListener
                                // reads and applies the new language, clears cached sounds and
                                // recomputes readiness before passing the click on to onSelect.
                                dialog.dismiss();
                                try {
                                    PrefsHelper.putString(context, "voice_language", array.getString(which));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                shutdownTts();
                                getTts();
                                SoundPlayer.getInstance(context).clearCache();
                                isTtsReady();
                                if (onSelect != null) {
                                    onSelect.onClick(dialog, which);
                                }
                            }
                        }).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException ae) {
                        ae.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            try {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
                context.startActivity(intent);
            } catch (ActivityNotFoundException ae) {
                ae.printStackTrace();
            }
        }
    }

    /**
     * Focus changes are only logged; speech is not paused or stopped when focus is lost.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.e("audiofocus", "TTSUTils focusChange=" + focusChange);
    }

    /**
     * Returns false when there is no context or write-external-storage permission is not granted.
     */
    private boolean hasStoragePermission() {
        if (appContext != null) {
            if (ContextCompat.checkSelfPermission(appContext, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Does nothing unless the speaker_enable_request_audio_focus preference is on. It requests
     * transient focus that lets other audio duck, and the held flag keeps repeated starts from
     * stacking requests and repeated ends from abandoning twice.
     */
    private void updateAudioFocus(boolean focusin) {
        if (!PrefsHelper.getBoolean(appContext, "speaker_enable_request_audio_focus", false)) {
            return;
        }
        if (focusin && !audioFocusHeld) {
            audioFocusHeld = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else if (!focusin && audioFocusHeld) {
            audioManager.abandonAudioFocus(this);
            audioFocusHeld = false;
        }
    }

    /**
     * Matches by exact package name and skips null or nameless entries; returns null for an empty
     * name, a null or empty list, or no match.
     */
    public static TextToSpeech.EngineInfo findEngine(String name, List<TextToSpeech.EngineInfo> engines) {
        if (TextUtils.isEmpty(name) || engines == null || engines.size() < 1) {
            return null;
        }
        for (TextToSpeech.EngineInfo engine : engines) {
            if (engine != null && !TextUtils.isEmpty(engine.name) && name.equals(engine.name)) {
                return engine;
            }
        }

        return null;
    }

    /**
     * Deletes on a new thread so the caller is not blocked; failures are only logged.
     */
    public static void deleteCachedFiles(final Context context) {
        (new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    File[] files = listCacheFiles(context);
                    if (files != null) {
                        for (File file : files) {
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })).start();
    }

    /**
     * Accepts names that, after every .stts is removed, have exactly 32 characters and no space; a
     * 32-character name plus .stts passes, while a b.stts does not. Returns null when the cache
     * path is not a directory or listing fails.
     */
    private static File[] listCacheFiles(Context context) {
        File[] cacheFiles = null;
        try {
            String path = TtsFileUtils.getCacheDirPath(context);
            File file = new File(path);
            if (file != null && file.isDirectory()) {
                cacheFiles = file.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if (!TextUtils.isEmpty(filename)) {
                            filename = filename.replace(".stts", "");
                            if (!filename.contains(" ") && filename.length() == 32) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheFiles;
    }

}
