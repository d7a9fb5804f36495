package com.cylalor.thirtydaylib.views;

import android.content.Context;
import android.support.v7.app.AlertDialog;

/**
 * The library's dialog builder: an AlertDialog builder in the screen's own dialog theme.
 */
public class AppDialog {

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
