/*
 * Singleton that keeps the interstitial shown before an exercise starts, loaded through
 * AdManager.loadBeforeExercise. loadAd and release follow the same cache rule as the result-page
 * manager. tryShow records each successful show under the "last_show_full_time" preference shared
 * with FullScreenAdManager. Closing the ad calls the optional listener and then destroys the ad,
 * so loadAd must run again before another show.
 */
package com.cylalor.thirtydaylib.ads;

import android.app.Activity;
import android.content.Context;

import com.cylalor.thirtydaylib.util.AdManager;
import com.cylalor.thirtydaylib.util.EventLogger;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdRequest;
import com.obrobex.baseadlib.ads.listener.FullScreenAdListener;
import com.obrobex.baseadlib.ads.mediation.FullScreenAd;

/**
 * Start Page Ad Manager - 开始页全屏广告管理器
 */
public class StartPageAdManager {
    private static StartPageAdManager instance;

    private FullScreenAd startPageAd;
    private long lastShownTime = 0;
    private StartPageListener listener = null;

    public interface StartPageListener {
        void onClosed();
    }

    public static synchronized StartPageAdManager getInstance() {
        if (instance == null) {
            instance = new StartPageAdManager();
        }
        return instance;
    }

    /**
     * Reloads unless a loaded ad exists that has not expired since it was loaded or last shown.
     */
    public void loadAd(final Activity activity) {
        // The cache duration is counted from lastShownTime, which is reset both when a request
        // starts and when the ad is shown.
        boolean timeExpired = System.currentTimeMillis() - lastShownTime > AdManager.interstitialCacheDurationMs;
        if (startPageAd != null && startPageAd.isLoaded() && !timeExpired) {
            return;
        }

        // Destroys any old ad before creating the new one, whose cache time starts now.
        release(activity);
        // Stamped before the request, so a slow load still counts from when it was asked for.
        lastShownTime = System.currentTimeMillis();

        startPageAd = new FullScreenAd(activity,
                AdManager.loadBeforeExercise(activity,new AdRequest(new FullScreenAdListener() {
            @Override
            public void onAdClick(Context context) {
                EventLogger.logEventWithLabel(context, "fullScreen", "Full Screen",
                        "click", "运动开始页面");
            }

            @Override
            public void onAdShow(Context context) {
                lastShownTime = System.currentTimeMillis();
            }

            @Override
            public void onAdClose(Context context) {
                if (listener != null) {
                    listener.onClosed();
                }
                // After closing, startPageAd is null and tryShow returns false until loadAd is
                // called again.
                release(activity);
            }

            @Override
            public void onAdLoadFailed(Context context, AdError adError) {
            }
        })));
    }

    /**
     * Shows the ad when one exists and the shared stored time is before now; the default 0 always
     * passes. The time is saved only when show reports success.
     */
    public boolean tryShow(Activity activity) {
        long currentTime = System.currentTimeMillis();
        long lastShowTime = PrefsHelper.getLong(activity, "last_show_full_time", 0L);

        if (currentTime - lastShowTime > 0 && startPageAd != null) {
            boolean shown = startPageAd.show();
            if (shown) {
                PrefsHelper.setLong(activity, "last_show_full_time", currentTime);
            }
            return shown;
        }

        return false;
    }

    /**
     * Destroys the held ad and clears the reference; does nothing if there is no ad.
     */
    public void release(Activity activity) {
        if (startPageAd != null) {
            startPageAd.destroy(activity);
            startPageAd = null;
        }
    }
}
