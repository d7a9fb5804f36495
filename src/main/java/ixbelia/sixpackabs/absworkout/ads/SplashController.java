/*
 * Gates, loads and shows one splash interstitial through a FacebookFullScreenAds chain, and keeps
 * that state in one shared instance. loadAd first compares the last show time stored in
 * preferences with the configured interval. It then either keeps the current ad or releases it and
 * starts a new load, whose listener updates loadTime and loading. showAd repeats the interval
 * check and asks the ad to show; on success it records the show time and sets shown, so the next
 * loadAd builds a fresh ad. The interval, splash delay and ad and splash switches are read lazily
 * from the splashAd object of the remote config.
 */
package ixbelia.sixpackabs.absworkout.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cylalor.thirtydaylib.util.AdManager;
import com.cylalor.thirtydaylib.util.DebugLogger;
import com.cylalor.thirtydaylib.util.EventLogger;

import org.json.JSONObject;

import ixbelia.sixpackabs.absworkout.ads.providers.FacebookFullScreenAds;
import ixbelia.sixpackabs.absworkout.ads.providers.FullScreenAds;
import ixbelia.sixpackabs.absworkout.ads.providers.InterstitialListener;

public class SplashController {
    /**
     * Created lazily under the class lock in getInstance and never cleared, so every caller shares
     * one controller.
     */
    private static SplashController instance;

    private FullScreenAds fullScreenAd;

    /**
     * Stays -1 until a parse reaches it; isAdAllowed reparses while it is -1, including after a
     * parse that threw before this field was set.
     */
    private int showAd = -1;
    /**
     * 0 means not read yet; getShowInterval reparses while it is 0.
     */
    private int showInterval = 0;
    /**
     * 0 means not read yet; getSplashDelay reparses while it is 0, and a parse sets it to 3500
     * before reading the config.
     */
    private int stopTime = 0;
    private int showSplash = -1;
    /**
     * Set by showAd after a successful show; loadAd treats a shown ad as spent and builds a new
     * one.
     */
    public boolean shown = false;
    public SplashCallback callback;
    public interface SplashCallback {
        void onClosed();
    }

    /**
     * Time of the last successful load, 0 before any; with 0, hasAd's age check exceeds the cache
     * duration, so it returns false.
     */
    private long loadTime = 0L;
    private boolean loading = false;

    public static synchronized SplashController getInstance(){
        if(instance == null) {
            instance = new SplashController();
        }
        return instance;
    }

    public void setListener(SplashCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns false only inside the show interval; true means either the current ad was kept or a
     * new load started, not that an ad is ready.
     */
    public synchronized boolean loadAd(final Activity activity) {
        long showTime = getLastShowTime(activity);
        long showInterval = getShowInterval(activity);
        // Example: last show 180000 ms ago with a 300000 ms interval gives 180000 < 300000, so
        // nothing loads.
        if((System.currentTimeMillis() - showTime) < showInterval) {
            return false;
        }

        // While a load is in flight, loadTime still holds the previous load's time or 0, so the
        // loading flag below is what keeps an in-flight ad from being replaced.
        boolean timeout = System.currentTimeMillis() - loadTime > AdManager.interstitialCacheDurationMs;

        // Reuse only an ad that exists, has not been shown, and is still fresh or still loading.
        if(fullScreenAd != null && !shown && (!timeout || loading)) {
            return true;
        }

        // Destroys the previous chain before replacing it, and clears shown so the new ad can be
        // shown.
        release();
        shown = false;
        loading = true;
        fullScreenAd = new FacebookFullScreenAds();
        fullScreenAd.load(activity, new InterstitialListener() {
            @Override
            public void onAdLoaded() {
                // Freshness is measured from successful load, which is what hasAd and loadAd
                // compare against.
                loadTime = System.currentTimeMillis();
                loading = false;
                Log.e("Ads", "onInterstitialAdLoad");
                EventLogger.logEvent(activity,"Splash","广告加载成功","");
                DebugLogger.clear();
                DebugLogger.log(activity, "SplashM - onInterstitialAdLoad");
            }

            @Override
            public void onAdClicked() {
                Log.e("Ads", "onInterstitialAdClicked");
                EventLogger.logEvent(activity,"Splash","广告点击","");
                DebugLogger.clear();
                DebugLogger.log(activity, "SplashM - onInterstitialAdClicked");

            }

            @Override
            public void onAdClosed() {
                EventLogger.logEvent(activity,"Splash","广告关闭","");
                // The callback runs before release, so the caller is told of the close while the
                // ad still exists.
                if (callback != null) {
                    callback.onClosed();
                }

                // Nulls fullScreenAd, so the next loadAd starts a new chain instead of reusing a
                // closed ad.
                try {
                    release();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.e("Ads", "onInterstitialAdClosed");
                DebugLogger.clear();
                DebugLogger.log(activity, "SplashM - onInterstitialAdClosed");
            }

            @Override
            public void onAdFailed() {
                // FullScreenAds reports failure only after every entry of its priority list has
                // failed, so this is the final failure of this load.
                loading = false;
                EventLogger.logEvent(activity,"Splash","广告加载失败","");
                Log.e("Ads", "onInterstitialAdFailed");
                DebugLogger.clear();
                DebugLogger.log(activity, "SplashM - onInterstitialAdFailed");
                try {
                    release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return true;
    }

    /**
     * Does not check freshness as hasAd does; it relies on fullScreenAd.show returning false when
     * nothing is loaded.
     */
    public boolean showAd(Context context) {
        long showTime = getLastShowTime(context);
        long showInterval = getShowInterval(context);
        if((System.currentTimeMillis() - showTime) < showInterval) {
            return false;
        }
        if(fullScreenAd != null) {
            boolean isShown = fullScreenAd.show(context);
            if (isShown) {
                // The stored time is the one both loadAd and this method compare against the
                // interval.
                saveShowTime(context);
                shown = true;
                return true;
            }
            else {
                return false;
            }
        }
        else{
            return false;
        }
    }

    public boolean hasAd(Context context) {
        // An ad older than AdManager.interstitialCacheDurationMs counts as absent even if the
        // network still reports it loaded.
        if (System.currentTimeMillis() - loadTime > AdManager.interstitialCacheDurationMs) {
            return false;
        }

        if(fullScreenAd != null) {
            return fullScreenAd.isLoaded(context);
        }
        return false;
    }

    /**
     * True from the start of a load until the ad has loaded or every source has failed.
     */
    public boolean isLoading(Context context) {
        return loading;
    }

    /**
     * Synchronized with loadAd, so a release cannot interleave with the check-and-replace there.
     */
    public synchronized void release() {
        if(fullScreenAd != null) {
            fullScreenAd.destroy();
            fullScreenAd = null;
        }
    }

    private long getLastShowTime(Context context) {
        return com.obrobex.baseadlib.util.AdSettings.getPreferences(context).getLong("last_splash_ad_show_time", 0L);
    }

    private void saveShowTime(Context context) {
        com.obrobex.baseadlib.util.AdSettings.getPreferences(context).edit().putLong("last_splash_ad_show_time", System.currentTimeMillis()).commit();
    }

    /**
     * Returns "" when the remote config is empty, is not valid JSON or lacks splashAd; parsing ""
     * then throws, and callers keep their defaults.
     */
    private String getSplashConfig(Context context) {
        String config = com.obrobex.baseadlib.config.BaseRemoteConfig.getRemoteConfig(context);
        if (!config.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                return jsonObject.getJSONObject("splashAd").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Parses only while showInterval is 0; a configured show_interval of 0 therefore makes every
     * call reparse.
     */
    public int getShowInterval(Context context) {
        if (showInterval == 0) {
            // Default values
            try {
                // Defaults are written before parsing, so a throwing parse still leaves 300000 ms
                // (5*60*1000) and 3500 ms.
                showInterval = 5*60*1000;
                stopTime = 3500;
                String sconfig = getSplashConfig(context);
                JSONObject config = new JSONObject(sconfig);
                showInterval = config.optInt("show_interval", 5*60*1000);
                stopTime = config.optInt("splash_stop_time",3500);
                showAd = config.optInt("show_ad",0);
                showSplash = config.optInt("show_splash",0);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return showInterval;
    }

    public int getSplashDelay(Context context) {
        // After getShowInterval or parseConfig has run, stopTime is already 3500 or the configured
        // value, so no reparse happens.
        if (stopTime == 0) {
            parseConfig(context);
        }
        return stopTime;
    }

    public boolean isAdAllowed(Context context) {
        if (showAd == -1) {
            parseConfig(context);
        }
        // Any value other than 1 allows ads, including the default 0 and a -1 left by a failed
        // parse.
        return !(showAd == 1);
    }

    public boolean shouldShowSplash(Context context) {
        if (showSplash == -1) {
            parseConfig(context);
        }
        // Same rule as isAdAllowed: only 1 turns the splash off.
        return !(showSplash == 1);
    }

    /**
     * Unlike getShowInterval, this parses on every call and overwrites all four fields.
     */
    private void parseConfig(Context context) {
        try {
            showInterval = 5*60*1000;
            stopTime = 3500;
            String sconfig = getSplashConfig(context);
            JSONObject config = new JSONObject(sconfig);
            showInterval = config.optInt("show_interval", 5*60*1000);
            stopTime = config.optInt("splash_stop_time",3500);
            showAd = config.optInt("show_ad",0);
            showSplash = config.optInt("show_splash",0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
