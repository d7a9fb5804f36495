package com.cylalor.thirtydaylib.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * The app's folder on external storage, where crash.log is kept; internal storage when there
     * is none.
     */
    public static String getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }
}
