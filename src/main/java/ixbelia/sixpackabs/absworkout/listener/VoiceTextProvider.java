/*
 * Lazily created singleton that supplies text-to-speech items: it reapplies the saved language,
 * takes the voice list from ThirtyDayManager for normal or test playback, sets the matching test
 * prompt text in AppSettings, and refreshes TtsHelper before returning.
 */
package ixbelia.sixpackabs.absworkout.listener;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.zj.lib.tts.TtsItem;
import com.zj.lib.tts.callbacks.VoiceLoader;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.config.AppSettings;
import com.cylalor.thirtydaylib.util.LocaleHelper;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.TtsHelper;

import java.util.ArrayList;

import ixbelia.sixpackabs.absworkout.R;

public class VoiceTextProvider implements VoiceLoader {
    private static VoiceTextProvider instance;

    public static VoiceTextProvider getInstance() {
        if (instance == null) {
            instance = new VoiceTextProvider();
        }
        return instance;
    }

    @Override
    public ArrayList<TtsItem> loadVoices(Context context, boolean isTest, Resources resources) {
        // Reapplies the stored language on the context before the voice list is built.
        LocaleHelper.setLanguageByIndex(context, PrefsHelper.getInt(context, "langage_index", -1));
        ArrayList<TtsItem> list = new ArrayList<>();
        Log.e("-defaultText-","+"+isTest);

        if (!isTest) {
            list.addAll(ThirtyDayManager.getInstance(context.getApplicationContext()).getTtsVoices(isTest));
            // Outside test mode the prompt comes from resources, and any exception from
            // getTtsVoices propagates to the caller.
            AppSettings.getInstance().testVoiceText = resources.getString(R.string.test_result_tip);
        } else {
            // In test mode a failure from getTtsVoices is printed and skipped, leaving the list
            // empty and testVoiceText unchanged.
            try {
                list.addAll(ThirtyDayManager.getInstance(context.getApplicationContext()).getTtsVoices(isTest));
                AppSettings.getInstance().testVoiceText = "Did you hear the test voice?";

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        TtsHelper.refresh(context);
        return list;
    }
}
