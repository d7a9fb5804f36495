package com.cylalor.thirtydaylib.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

public class CommonUtils {

    public static boolean isNavBarVisible(Activity activity) {
        return (activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
    }

    /**
     * True when the view is shown and some part of it is on the screen.
     */
    public static boolean isViewShown(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }
}
