package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

import com.zj.lib.tts.TtsManager;

/**
 * Plays the workout's sound effects (end, countdown, tick and cheer) as short tones, so no sound
 * files are needed. Nothing plays while all sounds are muted or the sound effects are off.
 */
public class SoundEffects {

    public static final int SOUND_END = 0;
    public static final int SOUND_COUNTDOWN = 1;
    public static final int SOUND_TICK = 2;
    public static final int SOUND_CHEER = 3;

    private static final int[] TONES = {ToneGenerator.TONE_PROP_ACK, ToneGenerator.TONE_PROP_BEEP2,
            ToneGenerator.TONE_PROP_BEEP, ToneGenerator.TONE_PROP_PROMPT};
    private static final int[] DURATIONS_MS = {400, 150, 60, 300};

    private static SoundEffects instance;
    private final Context context;
    private ToneGenerator toneGenerator;

    private SoundEffects(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SoundEffects getInstance(Context context) {
        if (instance == null) {
            instance = new SoundEffects(context);
        }
        return instance;
    }

    /** Prepares the tone player before a workout starts. */
    public static void init(Context context) {
        getInstance(context).getToneGenerator();
    }

    private synchronized ToneGenerator getToneGenerator() {
        if (toneGenerator == null) {
            try {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return toneGenerator;
    }

    public void play(int sound) {
        if (TtsManager.isAllSoundMuted(context) || !PrefsHelper.isSoundOn(context)) {
            return;
        }
        ToneGenerator generator = getToneGenerator();
        if (generator != null) {
            generator.startTone(TONES[sound], DURATIONS_MS[sound]);
        }
    }
}
