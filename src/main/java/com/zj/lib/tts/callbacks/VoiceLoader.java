/*
 * Loader interface that returns TtsItem voices built from a Context and Resources, with an
 * excludeDefault flag.
 */
package com.zj.lib.tts.callbacks;

import android.content.Context;
import android.content.res.Resources;

import com.zj.lib.tts.TtsItem;

import java.util.ArrayList;

public interface VoiceLoader {

    ArrayList<TtsItem> loadVoices(final Context context, final boolean excludeDefault, final Resources resources);

}
