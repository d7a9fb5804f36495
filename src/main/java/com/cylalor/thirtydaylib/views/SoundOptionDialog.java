package com.cylalor.thirtydaylib.views;

import android.content.Context;

/**
 * The sound dialog as the settings screen opens it.
 */
public class SoundOptionDialog extends SoundDialog {

    public SoundOptionDialog(Context context) {
        super(context);
    }

    public void show() {
        showDialog();
    }
}
