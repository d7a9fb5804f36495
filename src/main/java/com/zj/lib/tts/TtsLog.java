package com.zj.lib.tts;

import android.content.Context;
import android.util.Log;

/**
 * Debug log of the TTS library, written only while TtsVoiceManager.debugEnabled is on.
 */
public class TtsLog {
    public static void log(Context context, String message) {
        if (TtsVoiceManager.getInstance().debugEnabled) {
            Log.d("TTSLog", message);
        }
    }
}
