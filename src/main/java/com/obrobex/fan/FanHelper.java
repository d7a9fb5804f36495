package com.obrobex.fan;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Audience Network serves ads only where the Facebook app is installed.
 */
public class FanHelper {

    public static boolean isAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
