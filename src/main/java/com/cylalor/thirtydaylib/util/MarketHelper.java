/*
 * Opens store and web links. openStoreLink starts a view intent for a URL, pinned to the Play
 * Store package when isGooglePlayInstalled reports it. The two static builders return intents for
 * callers to start themselves: one always pinned to that package, one left unbound. Every intent
 * carries FLAG_ACTIVITY_NEW_TASK, which lets a non-activity context start it.
 */
package com.cylalor.thirtydaylib.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class MarketHelper {
    private static MarketHelper instance;

    private MarketHelper() {
    }

    public static synchronized MarketHelper getInstance() {
        if (instance == null) {
            instance = new MarketHelper();
        }

        return instance;
    }

    /**
     * If no activity handles the intent, the exception is printed and the link is not opened. When
     * the store is not detected, no package is set, so any app that handles the URL may open it.
     */
    public void openStoreLink(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isGooglePlayInstalled(context)) {
                intent.setPackage("com.android.vending");
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs two checks. First it scans the installed package list, including uninstalled entries,
     * for the store's package name. Failing that, it checks Google Play services availability,
     * where 0 is ConnectionResult.SUCCESS. Exceptions in either check are printed and treated as
     * not found.
     */
    public boolean isGooglePlayInstalled(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> apps = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            if (apps != null && apps.size() > 0) {
                for (PackageInfo packageInfo : apps) {
                    if (!TextUtils.isEmpty(packageInfo.packageName)) {
                        if (packageInfo.packageName.equals("com.android.vending")) {
                            return true;
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Always targets the store package when intent building succeeds; the catch builds the same
     * intent unbound.
     */
    public static Intent buildStoreIntent(Context context,String url){
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
        }catch (Exception e){
            e.printStackTrace();
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Leaves the intent unbound, so any app that handles the URL, such as a browser, can open it.
     */
    public static Intent buildBrowserIntent(Context context,String url){
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }catch (Exception e){
            e.printStackTrace();
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

}
