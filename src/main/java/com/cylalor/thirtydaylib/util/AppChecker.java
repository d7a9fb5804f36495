/*
 * A lazily created singleton that answers whether a given mail app is installed by asking the
 * package manager for its package info. It also shares the app's store listing through
 * ThirtyDayUtils, building the link from the running package's name. It keeps no state beyond the
 * instance, so each check runs afresh.
 */
package com.cylalor.thirtydaylib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class AppChecker {
    private static AppChecker instance;

    public static synchronized AppChecker getInstance() {
        if (instance == null) {
            instance = new AppChecker();
        }
        return instance;
    }

    public boolean isGmailInstalled(Context context) {
        return isInstalled(context, "com.google.android.gm");
    }

    public boolean isEmailAppInstalled(Context context) {
        return isInstalled(context, "com.android.email");
    }

    /**
     * Shares the app's store link through the share sheet.
     */
    public void shareApp(Activity activity, String appName) {
        ThirtyDayUtils.shareText(activity, appName,
                appName + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }

    private boolean isInstalled(Context context, String packageName) {
        // Flags 0 ask for no extra details, because only existence matters; the
        // NameNotFoundException thrown for an absent package becomes false.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
