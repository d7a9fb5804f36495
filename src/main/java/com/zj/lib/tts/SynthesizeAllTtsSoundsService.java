/*
 * Caches text-to-speech audio as ".stts" files by synthesizing text items with the engine whose
 * name is saved in preferences. A start intent carries one text under "tag_text": the first starts
 * a run, and later ones are held in pendingItems until the current batch ends, while a start with
 * no run active caches the whole item list from TtsVoiceManager. startCaching sets up the engine
 * on a new thread, and its init callback queues synthesizeAll on a single-thread executor. Each
 * path ends by posting MSG_STOP to the handler, which stops the service, and the started and
 * synthesizing flags shared by these threads are reset when a batch ends.
 */
package com.zj.lib.tts;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SynthesizeAllTtsSoundsService extends Service {
    /**
     * Handler message codes: MSG_STOP stops the service, and the other three only show toasts, and
     * only while TtsVoiceManager's debugEnabled is set.
     */
    private final int MSG_STOP = 0;
    private final int MSG_START_TOAST = 1;
    private final int MSG_FINISH_TOAST = 2;
    private final int MSG_ENGINE_TOAST = 3;

    /**
     * Engine built afresh for each run in startCaching and shut down and nulled at the end of
     * synthesizeAll; synthesizeToFile relies on it being set.
     */
    private TextToSpeech tts;
    /**
     * True while a run started from a single-text intent is active; it makes startCaching skip
     * removeCachedItems and makes synthesizeAll skip the end-of-run toast.
     */
    private boolean synthesizing = false;
    /**
     * Counts utterances the engine reported back on; reset at the start of each synthesizeAll call
     * and only written to the log.
     */
    private AtomicInteger completedCount = new AtomicInteger(0);
    /**
     * One thread, so synthesizeAll batches, including the follow-up batches it starts itself, run
     * one after another on the shared engine.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Texts that arrived while a run was active, keyed by text so a repeated text is held once;
     * synthesizeAll removes entries as it reaches them and turns the rest into its next batch.
     */
    private Map<String, TtsItem> pendingItems = new ConcurrentHashMap<>();

    public SynthesizeAllTtsSoundsService() {

    }

    /**
     * Created on the thread that constructs the service, so stopSelf and the toasts run there even
     * though the worker threads are the ones that post these messages.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP:
                    Log.e("SynthesizeService", "stop.....");
                    stopSelf();
                    break;
                case MSG_START_TOAST:
                    Log.e("-debug-", "" + TtsVoiceManager.getInstance().debugEnabled);
                    if (TtsVoiceManager.getInstance().debugEnabled) {
                        Toast.makeText(SynthesizeAllTtsSoundsService.this, "Start cache data.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_FINISH_TOAST:
                    if (TtsVoiceManager.getInstance().debugEnabled) {
                        // The end-of-run message from synthesizeAll has no obj, which gives the
                        // common-data text; per-item messages carry the item's text.
                        String tag = (String) msg.obj;
                        String msgStr;
                        if (TextUtils.isEmpty(tag)) {
                            msgStr = "Finish cache Common Data";
                        } else {
                            msgStr = "Finish cache \n" + tag;
                        }
                        Toast.makeText(SynthesizeAllTtsSoundsService.this, msgStr, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_ENGINE_TOAST:
                    if (TtsVoiceManager.getInstance().debugEnabled) {
                        String engineName = (String) msg.obj;
                        Toast.makeText(SynthesizeAllTtsSoundsService.this, "Use Engine:\n" + engineName, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding returns null.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("SynthesizeService", "onCreate");
    }


    /**
     * Set once a run has been launched, so later text intents are queued instead of creating a
     * second engine; synthesizeAll clears it when the run ends.
     */
    private boolean started = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The restart mode chosen by the superclass is returned unchanged.
        int id = super.onStartCommand(intent, flags, startId);

        if (intent != null) {
            String text = intent.getStringExtra("tag_text");
            if (!TextUtils.isEmpty(text)) {
                Log.e("-tts-", "-cache:" + text);

                // First text: it becomes a one-item list of type 1, and synthesizing is set before
                // startCaching so the new thread skips the cached-file filter.
                if (!started) {
                    Log.e("-tts-", "-cache1:" + text);
                    synthesizing = true;
                    List<TtsItem> items = new ArrayList<>();
                    items.add(new TtsItem(text, 1));
                    startCaching(this, items);
                    started = true;
                } else {
                    Log.e("-tts-", "-cache2:" + text);
                    // While a run is active the text is only recorded; synthesizeAll picks it up
                    // after its current batch.
                    pendingItems.put(text, new TtsItem(text, 1));
                }
            }
        }


        // With no run active (for example, an intent with no text, or a null intent after a
        // restart), the service caches the whole item list from TtsVoiceManager.
        if (!synthesizing && !started) {
            started = true;
            List<TtsItem> items = TtsVoiceManager.getInstance().getItems();
            startCaching(this, items);
        }

        return id;
    }

    /**
     * Entry point for callers: sends the text to the service as the "tag_text" extra; an empty
     * text is ignored and a failure to start the service is only printed.
     */
    public static void enqueueText(Context context, String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        try {
            Intent intent = new Intent(context, SynthesizeAllTtsSoundsService.class);
            intent.putExtra("tag_text", tag);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs the engine setup on a new thread. It posts the start toast, filters out cached items on
     * full-list runs, and stops early on an empty list or a missing engine name. Otherwise it
     * creates the TextToSpeech for that engine, and the init callback chooses the language and
     * queues synthesizeAll. Any failure inside the callback posts MSG_STOP, so the service does
     * not stay running.
     */
    private void startCaching(final Context context, final List<TtsItem> items) {
        new Thread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {

                Message msg = Message.obtain();
                msg.what = MSG_START_TOAST;
                handler.sendMessage(msg);
                Log.e("-tts service-", "-TOAST_START-");

                // 过滤已经缓存过的
                if (!synthesizing) {
                    removeCachedItems(items, context);
                }

                // If filtering leaves nothing, the service stops without creating an engine.
                if (items == null || items.size() <= 0) {
                    handler.sendEmptyMessage(MSG_STOP);
                    return;
                }

                Log.v("TTSInit", "start synthesizeAll");
                final long start = System.currentTimeMillis();
                Log.v("TTSInit", "TTSInit start cache tts time=" + start);

                // Choosing an engine by name uses the TextToSpeech constructor that takes an
                // engine package, available from API 14; below that the run just stops.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    String engineName = PrefsHelper.getString(context, "tts_engine_name", "");
                    String label = PrefsHelper.getString(context, "tts_engine_lable", "");
                    // An empty saved name means no engine has been chosen, so nothing can be
                    // synthesized.
                    if (engineName.equals("")) {
                        handler.sendEmptyMessage(MSG_STOP);
                        return;
                    }
                    Message message = Message.obtain();
                    message.what = MSG_ENGINE_TOAST;
                    message.obj = engineName + "\n" + label;
                    handler.sendMessage(message);

                    Log.v("TTSInit", "init cache TTS engine");
                    tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            Log.v("TTSInit", "init cache TTS engine finish");
                            if (status == TextToSpeech.SUCCESS) {
                                Log.e("TTSInit", "finish");
                                try {
                                    if (tts != null) {
                                        String prefLanguage = PrefsHelper.getString(context,
                                                "voice_language", "");

                                        Locale loc = LocaleUtil.getLocale(context, prefLanguage);
                                        Log.e("--local--", prefLanguage + "--" + loc.getLanguage());
                                        String storeLanguage = "";
                                        // The preferred locale is used if the engine supports it
                                        // at any of the three levels; otherwise English is tried.
                                        // storeLanguage is set to English's string in that branch
                                        // whether or not English was available, and it selects the
                                        // output directory.
                                        int result = tts.isLanguageAvailable(loc);
                                        switch (result) {
                                            case TextToSpeech.LANG_AVAILABLE:
                                            case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                                            case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE: {
                                                tts.setLanguage(loc);
                                                tts.setSpeechRate(1.0f);
                                                tts.setPitch(1.0f);
                                                Log.e("TTSInit", "success:" + loc.getLanguage());
                                                storeLanguage = LocaleUtil.localeToString(loc);
                                            }

                                            break;
                                            default:
                                                result = tts.isLanguageAvailable(Locale.ENGLISH);
                                                switch (result) {
                                                    case TextToSpeech.LANG_AVAILABLE:
                                                    case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                                                    case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE: {
                                                        tts.setLanguage(Locale.ENGLISH);
                                                        tts.setSpeechRate(1.0f);
                                                        tts.setPitch(1.0f);
                                                        Log.e("TTSInit",
                                                                "use default:" + Locale.ENGLISH);

                                                    }
                                                    break;
                                                }
                                                storeLanguage = LocaleUtil
                                                        .localeToString(Locale.ENGLISH);
                                                break;
                                        }

                                        final String engineLanguage = storeLanguage;

                                        // synthesizeAll blocks on latches, so it runs on the
                                        // executor rather than in this callback; MSG_STOP is
                                        // posted only after it returns, which includes any
                                        // follow-up batches.
                                        executor.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                synthesizeAll(engineLanguage, items);
                                                handler.sendEmptyMessage(MSG_STOP);
                                            }
                                        });

                                        // The elapsed time logged here covers engine startup and
                                        // language choice only, since synthesis continues on the
                                        // executor.
                                        final long end = System.currentTimeMillis();

                                        Log.v("TTSInit", "TTSInit end cache tts time=" + end);
                                        Log.v("TTSInit",
                                                "TTSInit cache tts elapse time=" + (end - start)
                                                        + "ms");

                                        Log.v("TTSInit", "end synthesizeAll");
                                    } else {
                                        handler.sendEmptyMessage(MSG_STOP);
                                    }
                                } catch (Exception e) {
                                    handler.sendEmptyMessage(MSG_STOP);
                                }
                            } else {
                                handler.sendEmptyMessage(MSG_STOP);
                            }
                        }
                    }, engineName);
                } else {
                    handler.sendEmptyMessage(MSG_STOP);
                }

            }
        }).start();
    }


    /**
     * Removes from items each text whose cache file already exists, matching file names against
     * TtsVoiceManager's item names. The first file's directory decides the language: it must equal
     * the preferred voice language, or else the string LocaleUtil gives for a null locale. In the
     * second case the names are reloaded with ignoreDeviceLanguage true, and configureLocale is
     * run again with false when some names are still uncached. When every known name has a file,
     * MSG_STOP is posted.
     */
    private void removeCachedItems(List<TtsItem> items, Context context) {
        File[] cacheFiles = SoundPlayer.getInstance(context).listCacheFiles(context);
        List<String> allTtsStrings = TtsVoiceManager.getInstance()
                .getItemNames();

        if (allTtsStrings == null || allTtsStrings.size() <= 0 || cacheFiles == null
                || cacheFiles.length < 1) {
            return;
        }

        File file = cacheFiles[0];
        String parent = file.getParent();
        String parentLanguage = TtsFileUtils.getParentLanguage(parent);
        String storeLanguage = PrefsHelper.getString(context, "voice_language", "");
        String language = LocaleUtil.localeToString(LocaleUtil.getLocale(context, storeLanguage));

        if (!TextUtils.isEmpty(parentLanguage) && !TextUtils.isEmpty(language) && parentLanguage
                .equalsIgnoreCase(language)) {
            int itemNumber = 0;
            for (File f : cacheFiles) {
                String cacheName = TtsFileUtils.getCacheName(f.getAbsolutePath());
                // Underscores in the cache name are turned into slashes before the name is
                // compared with the item names.
                String itemName = cacheName.replace("_", "/");
                if (allTtsStrings.contains(itemName)) {
                    itemNumber++;
                    for (int i = 0; i < items.size(); i++) {
                        if (itemName.equals(items.get(i).getText())) {
                            items.remove(i);
                        }
                    }

                }
            }
            // Counts matching files rather than removed items: for example, 40 names and 40
            // matching files posts MSG_STOP, while 39 of 40 does not.
            if (itemNumber == allTtsStrings.size()) {
                handler.sendEmptyMessage(MSG_STOP);
            }
        } else {
            // A cache directory in neither the preferred language nor this one leaves items
            // unfiltered.
            String defaultLanguage = LocaleUtil.localeToString(null);
            if (TextUtils.isEmpty(parentLanguage) || TextUtils.isEmpty(defaultLanguage)
                    || !parentLanguage.equalsIgnoreCase(defaultLanguage)) {
                return;
            }

            // Reloads the items from the provider without changing the resource locale, so the
            // names are compared in that form.
            TtsVoiceManager.getInstance().configureLocale(context, true);
            allTtsStrings =
                    TtsVoiceManager.getInstance().getItemNames();
            int itemNumber = 0;
            for (File f : cacheFiles) {
                String cacheName = TtsFileUtils.getCacheName(f.getAbsolutePath());
                String itemName = cacheName.replace("_", "/");
                if (allTtsStrings.contains(itemName)) {
                    itemNumber++;
                    for (int i = 0; i < items.size(); i++) {
                        if (itemName.equals(items.get(i).getText())) {
                            items.remove(i);
                        }
                    }
                }
            }
            if (itemNumber == allTtsStrings.size()) {
                handler.sendEmptyMessage(MSG_STOP);
            } else {
                // Not everything is cached, so the items are loaded again with the preferred voice
                // locale applied.
                TtsVoiceManager.getInstance().configureLocale(context, false);
            }
        }
    }

    /**
     * Runs on the executor thread. It synthesizes each item to "<path><fileName>.stts" in turn,
     * skipping files that already exist, and waits until every item is accounted for. It then
     * calls itself with any texts queued in pendingItems in the meantime. Finally it clears both
     * flags and shuts the engine down, so the next start intent can begin a new run.
     */
    public void synthesizeAll(String language, List<TtsItem> allTtsStrings) {
        try {
            String path = TtsFileUtils.getPath(SynthesizeAllTtsSoundsService.this, language)
                    + "/";
            Log.v("TTSInit", "synthesize all files to path " + path);

            completedCount.set(0);
            // Every item counts this latch down once: when its file already exists, on completion
            // or a reported error, or on an ERROR return. A SUCCESS return that never reports back
            // leaves await blocked.
            final CountDownLatch doneLatch = new CountDownLatch(allTtsStrings.size());

            for (TtsItem item : allTtsStrings) {
                // The directory comes from the engine language picked in startCaching, and the
                // file name from TtsFileUtils.fileName for the item.
                String filePath = path + TtsFileUtils.fileName(item) + ".stts";
                File file = new File(filePath);
                if (file.exists()) {
                    doneLatch.countDown();

                    // 移除已经缓存过的
                    if (pendingItems != null && pendingItems.size() > 0) {
                        pendingItems.remove(item.getText());
                    }
                } else {
                    // Per-item wait of at most 5 seconds, then a one-second pause, so items go to
                    // the engine one at a time; after a timeout the loop moves on while doneLatch
                    // still waits for that item.
                    final CountDownLatch latch = new CountDownLatch(1);

                    int ret = synthesizeToFile(item.getText(), filePath,
                            new TextToSpeech.OnUtteranceCompletedListener() {
                                @Override
                                public void onUtteranceCompleted(String utteranceId) {
                                    latch.countDown();
                                    completedCount.getAndIncrement();
                                    doneLatch.countDown();
                                }
                            });

                    // 移除已经缓存过的
                    if (pendingItems != null && pendingItems.size() > 0) {
                        pendingItems.remove(item.getText());
                    }

                    // Type-1 items, the type used for texts sent through intents, get their own
                    // toast once the engine accepts the request.
                    if (ret == TextToSpeech.SUCCESS && item.getType() == 1) {
                        Message msg = Message.obtain();
                        msg.what = MSG_FINISH_TOAST;
                        msg.obj = item.getText();
                        handler.sendMessage(msg);
                    }


                    latch.await(5l, TimeUnit.SECONDS);
                    Thread.sleep(1000);
                    // An ERROR return gets no callback, so the item is counted down here, and
                    // doneLatch does not wait on it forever.
                    if (ret == TextToSpeech.ERROR) {
                        doneLatch.countDown();
                    }
                }
            }

            doneLatch.await();

            // The toast with no text is shown only at the end of full-list runs.
            if (!synthesizing) {
                Message msg = Message.obtain();
                msg.what = MSG_FINISH_TOAST;
                handler.sendMessage(msg);
            }

            Log.e("-tts service-", "-TOAST_END-" + pendingItems.size());


            // Texts that arrived during this batch and were not reached by it form the next batch.
            // The recursive call runs on the same executor thread and, when it ends, clears the
            // flags and shuts the engine down itself.
            if (pendingItems != null && pendingItems.size() > 0) {
                List<TtsItem> items = new ArrayList<>();
                Iterator<String> iterator = pendingItems.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    TtsItem item = pendingItems.get(key);
                    items.add(item);
                    Log.e("-tts-", "wait to cache:" + item.getText());
                }

                synthesizeAll(language, items);
            } else {
                started = false;
                synthesizing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after every batch and after exceptions too, so the flags never stay set and the
        // engine is released.
        started = false;
        synthesizing = false;
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        Log.v("TTSInit",
                "synthesisTtsFilesCounter= " + completedCount.intValue() + ", allTtsStrings.size()="
                        + allTtsStrings.size());

    }

    /**
     * Registers a listener that passes completion and both error callbacks on to the given
     * listener, then queues synthesis of the text into filePath, using the text itself as the
     * utterance id. Returns the engine's SUCCESS or ERROR result, or ERROR when an exception is
     * thrown before or during the call.
     */
    public int synthesizeToFile(final String text, final String filePath,
                                final TextToSpeech.OnUtteranceCompletedListener listener) {
        int ret = TextToSpeech.ERROR;
        try {
            if (tts == null) {
                stopSelf();
            }
            // The listener is set before the request is queued, so an engine that finishes at
            // once still reports this text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                    @Override
                    public void onStop(String utteranceId, boolean interrupted) {
                    }

                    @Override
                    public void onStart(String utteranceId) {
                    }

                    @Override
                    public void onError(String utteranceId) {
                        listener.onUtteranceCompleted(utteranceId);
                    }

                    @Override
                    public void onError(String utteranceId, int errorCode) {
                        listener.onUtteranceCompleted(utteranceId);
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        listener.onUtteranceCompleted(utteranceId);
                    }
                });
            } else {
                tts.setOnUtteranceCompletedListener(
                        new TextToSpeech.OnUtteranceCompletedListener() {
                            @Override
                            public void onUtteranceCompleted(String uttId) {
                                listener.onUtteranceCompleted(uttId);
                            }
                        });

            }
            // From API 21 the file and utterance id are passed directly; older versions pass the
            // id in a params map together with a path string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ret = tts.synthesizeToFile(text, null, new File(filePath), text);
            } else {
                HashMap<String, String> speechParams = new HashMap<String, String>();
                speechParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);
                ret = tts.synthesizeToFile(text, speechParams, filePath);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
