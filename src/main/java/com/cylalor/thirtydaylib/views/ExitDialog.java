/*
 * A dialog fragment with three buttons that share one click handler. A positive click goes to
 * onExit, a neutral click to onSnooze and any other button to onCancel, on the listener given to
 * the constructor. Closing the dialog with back or a tap outside also reaches onCancel.
 */
package com.cylalor.thirtydaylib.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cylalor.thirtydaylib.R;

/**
 * Asks whether to quit the workout, be reminded later, or keep going.
 */
public class ExitDialog extends DialogFragment {

    public interface ExitDialogListener {
        void onExit();

        void onCancel();

        void onSnooze();
    }

    private ExitDialogListener listener;

    public ExitDialog(ExitDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    listener.onExit();
                } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                    listener.onSnooze();
                } else {
                    listener.onCancel();
                }
            }
        };
        // The builder works on the host activity, so this runs only while the fragment is
        // attached.
        return new AppDialog.Builder(getActivity())
                .setTitle(R.string.td_exit_title)
                .setPositiveButton(R.string.td_quit, onClick)
                .setNeutralButton(R.string.td_snooze, onClick)
                .setNegativeButton(android.R.string.cancel, onClick)
                .create();
    }

    /** Back or a tap outside the dialog keeps the workout going. */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Calling super first lets the fragment's own cancel handling run before the listener is
        // told.
        super.onCancel(dialog);
        listener.onCancel();
    }
}
