/*
 * Entry point of the speech library: one shared instance sets up the engine and the cache, then
 * routes each speak request either to a cached clip played by SoundPlayer or to live speech
 * through TtsUtils. init stores the report listener and the locale, saves a default engine on
 * first run, sets the cache directory name, configures voices, and starts or reuses the
 * TextToSpeech engine, so it must run before speak. The engine name and the mute flags live in
 * preferences through PrefsHelper. An item counts as cached when the cache directory lists its
 * lowercased text plus ".stts".
 */
package com.zj.lib.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zj.lib.tts.callbacks.ConfigListener;
import com.zj.lib.tts.callbacks.ResultCallback;
import com.zj.lib.tts.callbacks.VoiceLoader;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class TtsManager {
    /**
     * Holder idiom: the instance is created the first time getInstance runs, and class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final TtsManager instance = new TtsManager();
    }

    private TtsManager() {
    }

    public static TtsManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Set by each initEngine call; reportEvent and reportRandomly drop their events while it is
     * null.
     */
    private ReportListener listener;

    /**
     * forceSetDefaultEngineOnFirstInstall is passed on as given, and engineReady is
     * always true on this path.
     */
    public synchronized void init(final Context context, VoiceLoader voiceLoader, Locale languageLocale, final String cacheDirName, final Class<?> voiceSettingClass,
                                  ReportListener listener, boolean forceSetDefaultEngineOnFirstInstall) {
        // Passes no ConfigListener, so callers of init get no signal when the engine becomes
        // ready.
        initEngine(context, voiceLoader, languageLocale, cacheDirName, voiceSettingClass, listener, null, true, forceSetDefaultEngineOnFirstInstall);
    }

    private synchronized void initEngine(final Context context, VoiceLoader voiceLoader, Locale languageLocale, final String cacheDirName, final Class<?> voiceSettingClass,
                                         ReportListener listener, final ConfigListener configListener,
                                         boolean engineReady, boolean forceSetDefaultEngineOnFirstInstall) {
        Log.v("TTSInit", "Locale=" + LocaleUtil.getLocaleName(languageLocale));

        TtsManager.getInstance().listener = listener;

        LocaleUtil.setLocale(context.getApplicationContext(), languageLocale);

        checkDefaultEngine(context, forceSetDefaultEngineOnFirstInstall);

        TtsFileUtils.setCacheDirName(cacheDirName);

        TtsVoiceManager.getInstance().setVoiceProvider(voiceLoader);
        TtsVoiceManager.getInstance().configureLocale(context.getApplicationContext(), false);

        // A temporary engine is created only to list the installed engines, and it is shut down
        // right away.
        TextToSpeech tts = new TextToSpeech(context, null);
        try {
            List<TextToSpeech.EngineInfo> engines = tts.getEngines();
            tts.shutdown();
            if (engines.size() >= 1) {
                String engineName = PrefsHelper.getString(context, "tts_engine_name", "");
                TextToSpeech.EngineInfo pickEngine = findEngine(engineName, engines);
                // The saved name must match an installed engine exactly. An empty saved name also
                // returns null here, so the running engine is shut down and the block below starts
                // a new one.
                if (pickEngine == null) {
                    TtsUtils.getInstance(context).shutdownTts();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // If the engine is not ready, it is started and a one-shot callback is left that notifies
        // configListener and then clears itself. If it is ready, configListener is notified at
        // once.
        if (!TtsUtils.getInstance(context).isTtsReady()) {
            TtsUtils.getInstance(context).engineReady = engineReady;
            TtsUtils.getInstance(context).initTts(voiceSettingClass);
            TtsUtils.getInstance(context).pendingCallback = new TtsUtils.PendingCallback() {
                @Override
                public void onReady() {
                    if (configListener != null) {
                        configListener.onInitFinished();
                    }

                    TtsUtils.getInstance(context).pendingCallback = null;
                }
            };
        } else {
            TtsUtils.getInstance(context).engineReady = engineReady;
            TtsUtils.getInstance(context).getTts();
            if (configListener != null) {
                configListener.onInitFinished();
            }
        }
    }

    /**
     * A saved engine name means a choice already exists, so it is kept and only the checked flag
     * is set.
     */
    private void checkDefaultEngine(Context context, boolean forceSetDefaultEngineOnFirstInstall) {
        final String checkDefaultEngine = "has_checked_default_engine";
        String lastEngine = PrefsHelper.getString(context, "tts_engine_name", "");
        if (!TextUtils.isEmpty(lastEngine)) {
            PrefsHelper.putBoolean(context, checkDefaultEngine, true);
            return;
        }

        chooseDefaultEngine(context, forceSetDefaultEngineOnFirstInstall);
    }

    /**
     * With force on, the Google engine is preferred, then the Samsung one, then the first
     * installed engine. That last choice is saved without a report event and without setting the
     * checked flag. With no engine at all, the no-engine dialog is shown. With force off, the
     * first installed engine is saved. Example: with Samsung and Pico installed and force on,
     * Samsung is saved and reported.
     */
    private void chooseDefaultEngine(Context context, boolean forceSetDefaultEngineOnFirstInstall) {
        final String checkDefaultEngine = "has_checked_default_engine";
        TextToSpeech tts = new TextToSpeech(context, null);
        List<TextToSpeech.EngineInfo> engines = tts.getEngines();
        tts.shutdown();

        try {
            if (forceSetDefaultEngineOnFirstInstall) {
                TtsVoiceManager.getInstance().engineIndex = 0;
                TtsVoiceManager.getInstance().picoFallback = false;
                TtsVoiceManager.getInstance().engines = engines;

                TextToSpeech.EngineInfo googleTts = TtsUtils.findEngine("com.google.android.tts", engines);
                TextToSpeech.EngineInfo samsungTts = TtsUtils.findEngine("com.samsung.SMT", engines);

                if (googleTts != null) {
                    PrefsHelper.putBoolean(context, checkDefaultEngine, true);
                    setEngine(context, googleTts);
                } else if (samsungTts != null) {
                    PrefsHelper.putBoolean(context, checkDefaultEngine, true);
                    setEngine(context, samsungTts);
                } else if (engines.size() >= 1) {
                    TextToSpeech.EngineInfo pickEngine = engines.get(0);
                    pickEngine = TtsUtils.findEngine(pickEngine.name, engines);
                    if (pickEngine != null) {
                        setEngine(context, pickEngine, false);
                    }
                } else {
                    TtsUtils.getInstance(context).showNoTtsDialog(context, true);
                    reportEvent("TTS设置默认引擎", "无tts引擎");
                }
            } else {
                if (engines != null && engines.size() >= 1) {
                    TextToSpeech.EngineInfo pickEngine = engines.get(0);
                    pickEngine = TtsUtils.findEngine(pickEngine.name, engines);
                    PrefsHelper.putBoolean(context, checkDefaultEngine, true);
                    // pickEngine may be null here; setEngine ignores a null engine.
                    setEngine(context, pickEngine);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses an exact, case-sensitive name match and skips engines with empty names. Returns null
     * for an empty name or when no engine matches.
     */
    TextToSpeech.EngineInfo findEngine(String engineName, List<TextToSpeech.EngineInfo> engines) {
        if (!TextUtils.isEmpty(engineName) && engines.size() >= 1) {
            for (TextToSpeech.EngineInfo pickEngine : engines) {
                if (!TextUtils.isEmpty(pickEngine.name)
                        && engineName.equals(pickEngine.name)) {
                    return pickEngine;
                }
            }
        }
        return null;
    }

    public void setEngine(Context context, TextToSpeech.EngineInfo engine) {
        setEngine(context, engine, true);
    }

    public void setEngine(Context context, TextToSpeech.EngineInfo engine, boolean sendEvent) {
        if (engine != null) {
            saveEngine(context, engine.name, engine.label, sendEvent);
        }
    }

    /**
     * The event is reported before the label and name are saved, and only when sendEvent is true.
     */
    public void saveEngine(Context context, String name, String label, boolean sendEvent) {
        if (sendEvent) {
            reportEvent("TTS选择引擎", name);
        }
        PrefsHelper.putString(context, "tts_engine_lable", label);
        PrefsHelper.putString(context, "tts_engine_name", name);
    }

    public void reportEvent(String category, String label) {
        if (TtsManager.getInstance().listener != null) {
            TtsManager.getInstance().listener.onReport(category, label);
        }
    }

    /**
     * Reports about once in 100 calls: nextInt(100) gives 0 to 99, and only 50 passes.
     */
    public void reportRandomly(String category, String label) {
        Random random = new Random();
        int num = random.nextInt(100);
        if (num == 50) {
            if (TtsManager.getInstance().listener != null) {
                TtsManager.getInstance().listener.onReport(category, label);
            }
        }
    }

    public void speak(Context context, TtsItem item, boolean force) {
        speak(context, item, force, null);
    }

    /**
     * Slashes become underscores so that the text can serve as a cache file name, for example
     * "on/off" becomes "on_off". The overloads that take a TtsItem do not do this.
     */
    public void speak(Context context, String text, boolean force) {
        speak(context, new TtsItem(toFileSafe(text)), force);
    }

    public void speak(Context context, String text, boolean force, ResultCallback callback) {
        speak(context, new TtsItem(toFileSafe(text)), force, callback);
    }

    private String toFileSafe(String original) {
        if (!TextUtils.isEmpty(original)) {
            original = original.replace("/", "_");
        }

        return original;
    }

    /**
     * The gates run in order: the global mute, then the speaker mute unless ignorePrefsMute is
     * set, then a null item. For example, with all_sound_mute on nothing plays, even when
     * ignorePrefsMute is set.
     */
    public void speak(Context context, final TtsItem item, boolean force, ResultCallback callback, boolean ignorePrefsMute) {

        if (isAllSoundMuted(context)) {
            return;
        }

        if (!ignorePrefsMute) {
            if (isMuted(context)) {
                return;
            }
        }

        if (item == null) {
            return;
        }
        TtsLog.log(context, "TTS language=" + context.getResources().getConfiguration().locale.getLanguage());

        // When generated sounds are usable, a cached clip takes priority over live speech. Without
        // them, only live speech is tried. If neither source is allowed, the item is dropped
        // without a callback.
        if (TtsVoiceManager.getInstance().canGenSoundsUse(context)) {
            // force clears playing and queued cached clips, whether this item is cached or not.
            // Otherwise the item queues behind the current clip.
            if (force) {
                SoundPlayer.getInstance(context).stopAll();
            }
            if (isCached(context, item)) {
                if (item.getType() == 1) {
                    if (TtsVoiceManager.getInstance().debugEnabled) {
                        Toast.makeText(context, "Play with CACHE\n" + item.getText(), Toast.LENGTH_SHORT).show();
                    }
                }

                // Runs asynchronously; the callback fires on SoundPlayer's worker thread after the
                // clip ends.
                SoundPlayer.getInstance(context).playAsync(context, item, callback);
            } else {
                if (TtsVoiceManager.getInstance().canUseTts(context)) {

                    if (item.getType() == 1) {
                        if (TtsVoiceManager.getInstance().debugEnabled) {
                            Toast.makeText(context, "Play with TTS\n" + item.getText(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    TtsUtils.getInstance(context).speakWithCallback(context, item.getText(), force, callback);
                }
            }
        } else if (TtsVoiceManager.getInstance().canUseTts(context)) {
            if (item.getType() == 1) {
                if (TtsVoiceManager.getInstance().debugEnabled) {
                    Toast.makeText(context, "Play with TTS\n" + item.getText(), Toast.LENGTH_SHORT).show();
                }
            }
            TtsUtils.getInstance(context).speakWithCallback(context, item.getText(), force, callback);
        }
    }

    public void speak(Context context, final TtsItem item, boolean force, ResultCallback callback) {
        speak(context, item, force, callback, false);
    }

    /**
     * Queued clips are not cancelled here; only the loaded ids are forgotten and the live engine
     * is shut down.
     */
    public void stop(Context context) {
        SoundPlayer.getInstance(context).clearCache();
        TtsUtils.getInstance(context).shutdownTts();
    }

    public boolean isTtsAvailable(Context context) {
        return TtsVoiceManager.getInstance().canGenSoundsUse(context)
                || TtsVoiceManager.getInstance().canUseTts(context);
    }

    /**
     * Flips "speaker_mute" and returns the new value. When muting with reset set, current sound is
     * cut off: clips are stopped, and the live engine gets a forced one-space utterance.
     */
    public boolean toggleMute(Context context, boolean reset) {
        boolean mute = !isMuted(context);
        if (mute && reset) {
            if (TtsVoiceManager.getInstance().canGenSoundsUse(context)) {
                SoundPlayer.getInstance(context).stopAll();
            }
            if (TtsVoiceManager.getInstance().canUseTts(context)) {
                TtsUtils.getInstance(context).speak(context, " ", true);
            }
        }
        PrefsHelper.putBoolean(context, "speaker_mute", mute);
        return mute;
    }

    public boolean isMuted(Context context) {
        return PrefsHelper.getBoolean(context, "speaker_mute", false);
    }

    /**
     * Separate from speaker_mute: speak checks it first, and ignorePrefsMute cannot bypass it.
     */
    public static boolean isAllSoundMuted(Context context) {
        return PrefsHelper.getBoolean(context, "all_sound_mute", false);
    }

    public static void setAllSoundMute(Context context, boolean mute) {
        PrefsHelper.putBoolean(context, "all_sound_mute", mute);
    }

    /**
     * For a type 0 item "Hello", the name looked for is "hello.stts"; for a type 1 item the
     * lowercased text is encoded first. A missing cache directory makes listCacheNames return
     * null, Arrays.asList then throws, and the catch returns false.
     */
    public boolean isCached(Context context, TtsItem item) {
        try {
            String mFileName = item.getText().toLowerCase();
            if (item.getType() == 1) {
                mFileName = FileNameEncoder.encode(mFileName);
            }
            mFileName += ".stts";
            final List<String> mCacheItems = Arrays.asList(listCacheNames(context));
            return mCacheItems.contains(mFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns null when the path is not a directory or when listing it fails.
     */
    private static String[] listCacheNames(Context context) {
        String[] cacheNames = null;
        try {
            String path = TtsFileUtils.getCacheDirPath(context);
            File dir = new File(path);
            if (dir != null && dir.isDirectory()) {
                cacheNames = dir.list();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cacheNames;
    }

    /**
     * Receives the category and label passed to reportEvent and reportRandomly.
     */
    public interface ReportListener {
        void onReport(String category, String action);
    }

}
