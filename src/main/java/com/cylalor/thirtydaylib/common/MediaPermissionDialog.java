/*
 * Builds, at construction, a dialog that shows an explanation and two buttons. Each button
 * notifies the optional listener, one with onCancel and the other with onGetPermission, and then
 * dismisses the dialog. showAndResize displays it and stretches its window to the screen width.
 */
package com.cylalor.thirtydaylib.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.views.AppDialog;

public class MediaPermissionDialog {

    private Context context;
    private android.support.v7.app.AlertDialog dialog;

    public MediaPermissionDialog(Context context, String explains) {
        this.context = context;
        buildDialog(explains);
    }

    /**
     * Read at click time, so it can be set after construction; while null, both buttons only
     * dismiss.
     */
    private OnPermissionListener listener;

    public void buildDialog(String explain) {
        View view = LayoutInflater.from(context).inflate(R.layout.td_dialog_media_permission, null);
        ((Button) view.findViewById(R.id.button_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onCancel();
                }
                // Dismissal comes after the callback, so the listener runs while the dialog is
                // still showing.
                dialog.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.tv_explain)).setText(explain);

        ((Button) view.findViewById(R.id.button_get_permission)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onGetPermission();
                }
                dialog.dismiss();
            }
        });

        AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.setView(view);
        dialog = builder.create();
    }

    public void setListener(OnPermissionListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when the dialog is already showing. Width is set after show() so it applies to
     * the displayed window, and any exception is only printed.
     */
    public void showAndResize() {
        try {
            if (null != dialog && !dialog.isShowing()) {
                dialog.show();
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                // Full display width in pixels, e.g. 1080 on a 1080-pixel-wide screen, while the
                // height wraps the content.
                params.width = metrics.widthPixels;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnPermissionListener {
        void onGetPermission();

        void onCancel();
    }

}
