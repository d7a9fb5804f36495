/*
 * Shows a titleless dialog with a download button and a select button, and passes each click to a
 * listener the caller supplies. onCreateView inflates the layout, looks up both buttons, wires
 * their clicks and then styles the dialog window. Each click runs the caller's listener, if one is
 * set, and then closes the dialog. Listeners are read only when a click happens, so they can be
 * set before or after the dialog is shown.
 */
package com.zj.lib.tts;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class NoHearDialog extends DialogFragment {
    /**
     * Kept from onAttach; nothing else in this class reads it.
     */
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the layout's root view are not
        // applied against the container.
        View mView = inflater.inflate(R.layout.ttslib_dialog_nothear, null);

        bindViews(mView);
        bindClickListeners();

        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.ttslib_dialog_material_background_light);
        // Window features must be requested before the window gets its content; the returned view
        // is put into the dialog only after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return mView;
    }

    private View downloadButton;
    private View selectButton;

    private void bindViews(View mView) {
        downloadButton = mView.findViewById(R.id.btn_download_tts);
        selectButton = mView.findViewById(R.id.btn_select_tts);
    }

    /**
     * Null means a click on that button only closes the dialog.
     */
    private View.OnClickListener downloadListener = null;
    private View.OnClickListener selectListener = null;

    public void setDownloadListener(View.OnClickListener listener) {
        downloadListener = listener;
    }

    public void setSelectListener(View.OnClickListener listener) {
        selectListener = listener;
    }

    /**
     * Each handler runs the caller's listener first and dismisses afterwards, so the listener sees
     * the dialog still open.
     */
    private void bindClickListeners() {
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (downloadListener != null) {
                    downloadListener.onClick(view);
                }
                dismissSafely();
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectListener != null) {
                    selectListener.onClick(view);
                }
                dismissSafely();
            }
        });
    }

    /**
     * dismiss() commits a fragment transaction and can throw, for example after the state has been
     * saved; the exception is printed and the dialog stays open.
     */
    private void dismissSafely() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
