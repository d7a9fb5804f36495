/*
 * Shows a dialog with three check rows whose starting states are read fresh each time: the voice
 * guide is on when TtsManager is not muted, and the other two rows come from the sound-effect and
 * coach-tip preferences. Each tap takes effect at once, so nothing waits for OK, and then calls
 * onMuteChanged. Any way the dialog closes calls onDismiss.
 */
package com.cylalor.thirtydaylib.views;

import android.content.Context;
import android.content.DialogInterface;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.zj.lib.tts.TtsManager;

/**
 * Switches the workout's voice guide, sound effects and coach tips on and off. The listener hears
 * of each change and of the dialog closing, so a paused countdown can go on.
 */
public class SoundDialog {

    public interface Listener {
        void onMuteChanged();

        void onDismiss();
    }

    private final Context context;
    private Listener listener;

    public SoundDialog(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        // The order of this array must match the rows of td_sound_options: 0 voice, 1 effects, 2
        // tips.
        boolean[] checked = {!TtsManager.getInstance().isMuted(context), PrefsHelper.isSoundOn(context),
                PrefsHelper.isTipsEnabled(context)};
        new AppDialog.Builder(context)
                .setMultiChoiceItems(R.array.td_sound_options, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (which == 0) {
                            // Row 0 uses TtsManager's toggle and ignores isChecked; each other row
                            // stores isChecked under its preference key.
                            TtsManager.getInstance().toggleMute(context, true);
                        } else {
                            PrefsHelper.setBoolean(context, which == 1 ? "sound_on" : "enable_coach_tip", isChecked);
                        }
                        // The listener is optional; with none set, changes are still saved.
                        if (listener != null) {
                            listener.onMuteChanged();
                        }
                    }
                })
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                })
                .show();
    }
}
