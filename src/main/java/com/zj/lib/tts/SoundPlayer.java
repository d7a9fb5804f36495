/*
 * Plays cached speech clips through a one-stream SoundPool, one request at a time, on a single
 * worker thread. playAsync queues a task. The task loads the clip into the pool if its key is new,
 * waiting up to ten seconds for the load, and then plays it. It keeps the worker blocked for the
 * clip's length, read through a MediaPlayer, so the next clip waits its turn. Callers and the
 * worker share the loaded sound ids, the live stream ids and the queued tasks: stopAll cancels the
 * tasks and stops the streams, and clearCache forgets the ids.
 */
package com.zj.lib.tts;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.text.TextUtils;
import android.util.Log;

import com.zj.lib.tts.callbacks.ResultCallback;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class SoundPlayer implements AudioManager.OnAudioFocusChangeListener {
    /**
     * A Runnable that stopAll can also flag through cancel(), in addition to cancelling its
     * Future.
     */
    interface CancelableTask extends Runnable {
        void cancel();
    }

    /**
     * True while play() waits out a clip. It is static, so one value is shared by all instances.
     */
    private static volatile boolean playing = false;
    private AudioManager audioManager;
    private SoundPool soundPool;
    /**
     * Maps a cache key to its SoundPool sound id. An id is stored as soon as load() returns,
     * before loading has finished.
     */
    private ConcurrentHashMap<String, Integer> soundIds = new ConcurrentHashMap<>();
    /**
     * Stream ids returned by SoundPool.play, guarded by lock; stopAll stops each one and then
     * empties the list.
     */
    private List<Integer> streamIds = new ArrayList<>();
    /**
     * Used only to read clip durations in measureDuration, never to play sound.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();

    private SoundPlayer(Context context) {
        // The application context is used so that the singleton holds no activity.
        init(context.getApplicationContext());
    }

    public void init(Context context) {
        try {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // maxStreams is 1, so only one stream from this pool sounds at a time.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private static SoundPlayer instance;
    /**
     * A single worker thread, so queued clips run strictly in the order they were submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Guards streamIds, which the worker writes in play() and callers clear in stopAll and
     * clearCache.
     */
    private Object lock = new Object();

    public static synchronized SoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPlayer(context);
        }
        return instance;
    }

    /**
     * Only forgets the key-to-id mapping. The next request for a key loads the clip again and
     * stores a new id.
     */
    public void clearCache() {
        if (soundIds != null) {
            soundIds.clear();
        }

        synchronized (lock) {
            if (streamIds != null) {
                streamIds.clear();
            }
        }
    }

    /**
     * Returns at once. The task and its Future are kept in tasks so that stopAll can cancel both
     * queued and running work.
     */
    public void playAsync(final Context context, final TtsItem item, final ResultCallback callback) {
        CancelableTask task = new CancelableTask() {
            private AtomicBoolean started = new AtomicBoolean();

            @Override
            public void cancel() {
                started.set(false);
            }

            @Override
            public void run() {
                started.set(true);
                if (started.get()) {
                    playCached(context, item, callback);
                }
            }
        };

        Future future = executor.submit(task);
        if (future != null && tasks != null) {
            tasks.put(task, future);
        }
    }

    private void playCached(Context context, TtsItem item, ResultCallback callback) {
        loadSound(context, item);
        // stopAll's cancel(true) interrupts the worker. loadSound restores the interrupt flag when
        // its wait is cut short, so playback of that item is skipped.
        if (!Thread.currentThread().isInterrupted()) {
            play(context, item, callback);
        }
    }

    private void loadSound(Context context, TtsItem item) {
        // An empty key is never loaded, so play() finds no entry for it and stays silent.
        final String text = TtsFileUtils.getCacheKey(item);
        if (soundIds != null) {
            boolean isContain = soundIds.containsKey(text);
            if (!isContain && soundPool != null) {
                if (text != null && !TextUtils.isEmpty(text)) {
                    // Drops any listener left over from an earlier load whose wait timed out,
                    // before the new one is installed.
                    soundPool.setOnLoadCompleteListener(null);
                    String path = TtsFileUtils.getCacheFilePath(context, item);
                    final CountDownLatch latch = new CountDownLatch(1);
                    // The listener is set before load() is called, so a load that finishes at
                    // once still counts the latch down.
                    soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            SoundPlayer.this.soundPool.setOnLoadCompleteListener(null);
                            latch.countDown();
                        }
                    });
                    final int soundId = soundPool.load(path, 1);
                    if (soundIds != null) {
                        // The id is stored before the load completes. If the wait below times out,
                        // the id stays in the map and play() uses it as it is.
                        soundIds.put(text, soundId);
                    }
                    try {
                        // wait for the sound to finish loading, at most 10 seconds
                        latch.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // On interrupt, the listener is removed so that a late completion does not
                        // fire it, and the flag is set again so that playCached sees it and skips
                        // play().
                        soundPool.setOnLoadCompleteListener(null);
                        Thread.currentThread().interrupt();
                    }

                }

            }
        }
    }

    /**
     * Returns null when the cache directory does not exist. Otherwise it returns only the files
     * whose names end in ".stts".
     */
    public File[] listCacheFiles(Context context) {
        File[] cacheFiles = null;
        String path = TtsFileUtils.getCacheDirPath(context);
        File dir = new File(path);
        if (dir != null && dir.isDirectory()) {
            cacheFiles = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String name) {
                    // "hello.stts" is accepted because indexOf gives 5, which equals 10 - 5.
                    // "x.stts.bak" is refused because indexOf gives 1, not 10 - 5.
                    if (!TextUtils.isEmpty(name) && name.contains(".stts")) {
                        int index = name.indexOf(".stts");
                        return index == name.length() - ".stts".length();
                    }
                    return false;
                }
            });
        }

        return cacheFiles;
    }

    /**
     * Does nothing unless loadSound() has already registered the key. The callback fires only
     * after the clip's measured duration has passed, with the lowercased text, as live speech
     * reports it.
     */
    public void play(Context context, TtsItem item, ResultCallback callback) {
        final String key = TtsFileUtils.getCacheKey(item);

        if (soundIds != null && soundIds.containsKey(key)) {
            if (soundPool != null && audioManager != null) {
                if (key != null && !TextUtils.isEmpty(key)) {
                    int soundId = soundIds.get(key);
                    audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Plays at full volume on both channels, with priority 1, no loop and normal
                    // rate. A returned id of 0 means the play failed, and that id is not recorded.
                    int streamId = soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
                    if (streamId != 0) {
                        synchronized (lock) {
                            if (streamIds != null && !streamIds.contains(streamId)) {
                                streamIds.add(streamId);
                            }
                        }
                    }

                    Log.e("TTSUtils", "playTtsSound start");

                    playing = true;

                    setAudioFocus(context, true);
                    // The sleep length is the value from measureDuration; if reading the duration
                    // failed it is 0, and the callback fires at once. An interrupt from stopAll
                    // ends the wait early, but focus is still released and the callback still
                    // runs.
                    try {
                        // block until the clip has played to the end
                        Thread.sleep(measureDuration(context, item));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    playing = false;
                    setAudioFocus(context, false);

                    if (callback != null) {
                        // Lowercased with the default locale.
                        callback.onResult(item.getText().toLowerCase());
                    }

                    Log.e("TTSUtils", "playTtsSound stop");
                }
            }
        }
    }

    /**
     * Entries are removed only by stopAll, which clears the whole map.
     */
    ConcurrentHashMap<CancelableTask, Future<?>> tasks = new ConcurrentHashMap<>();

    /**
     * Each task is flagged and its Future is cancelled with interrupt, so queued tasks never start
     * and a running one is cut off in its load wait or clip sleep. After that, every recorded
     * stream is stopped.
     */
    public void stopAll() {
        if (tasks != null) {
            for (Map.Entry<CancelableTask, Future<?>> pair : tasks.entrySet()) {
                pair.getKey().cancel();
                pair.getValue().cancel(true);
            }
            tasks.clear();
        }
        synchronized (lock) {
            if (soundPool != null && streamIds != null && streamIds.size() > 0) {
                for (Integer streamId : streamIds) {
                    soundPool.stop(streamId);
                }

                streamIds.clear();
            }
        }
    }

    /**
     * Prepares the cached file in the shared MediaPlayer only to read its length in milliseconds.
     * Returns 0 when the path is empty or prepare throws an IOException.
     */
    public int measureDuration(Context context, TtsItem item) {
        int durationMs = 0;
        if (mediaPlayer != null) {
            String path = TtsFileUtils.getCacheFilePath(context, item);
            if (!TextUtils.isEmpty(path)) {
                mediaPlayer.reset();
                try {
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                    durationMs = mediaPlayer.getDuration();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return durationMs;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.e("audiofocus", "SoundUtils focusChange=" + focusChange);
    }

    /**
     * Whether this player holds focus right now, so focus is requested only when it is not held
     * and abandoned only when it is.
     */
    private boolean hasAudioFocus = false;

    private void setAudioFocus(Context context, boolean hasAudioFocus) {
        if (context != null) {
            // Focus is handled only when this preference is on, and it defaults to off.
            boolean speakerEnableRequestAudioFocus = PrefsHelper.getBoolean(context,
                    "speaker_enable_request_audio_focus", false);
            if (speakerEnableRequestAudioFocus) {
                if (hasAudioFocus && !this.hasAudioFocus) {
                    int focusRequest = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

                    this.hasAudioFocus = focusRequest == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
                } else if (!hasAudioFocus && this.hasAudioFocus) {
                    audioManager.abandonAudioFocus(this);
                    this.hasAudioFocus = false;
                }

            }
        }
    }
}
