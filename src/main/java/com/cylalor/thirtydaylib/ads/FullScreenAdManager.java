/*
 * Singleton that keeps one result-page interstitial. loadAd keeps a loaded ad until the cache
 * duration in AdManager has passed since it was loaded or last shown; otherwise it destroys the ad
 * and requests a new one. tryShow shows it and saves the time under the "last_show_full_time"
 * preference, which StartPageAdManager also uses. Closing the ad calls the listener and then
 * releases it, so another loadAd is needed before the next show.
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
 * Full Screen Ad Manager - 30天结果页全屏广告管理器
 * 
 * 处理广告加载、缓存、显示逻辑
 */
public class FullScreenAdManager {
    private static FullScreenAdManager instance;
    
    private FullScreenAd fullScreenAd;
    /**
     * Reset when a request starts and when the ad is shown, so the cache window is counted from
     * whichever happened last.
     */
    private long lastShownTime = 0;
    private FullScreenListener listener = null;

    public interface FullScreenListener {
        void onClosed();
    }

    public static synchronized FullScreenAdManager getInstance() {
        if (instance == null) {
            instance = new FullScreenAdManager();
        }
        return instance;
    }
    
    /**
     * 加载全屏广告
     */
    public void loadAd(final Activity activity) {
        // 检查缓存时间是否过期
        boolean timeExpired = System.currentTimeMillis() - lastShownTime > AdManager.interstitialCacheDurationMs;

        // 如果广告已加载且未过期，不重复加载
        if (fullScreenAd != null && fullScreenAd.isLoaded() && !timeExpired) {
            return;
        }
        
        // Destroys any old ad before creating the new one, whose cache time starts now.
        release(activity);
        lastShownTime = System.currentTimeMillis();
        // 创建新广告
        fullScreenAd = new FullScreenAd(activity,
                AdManager.loadInterstitial(activity,new AdRequest(new FullScreenAdListener() {
            @Override
            public void onAdClick(Context context) {
                EventLogger.logEventWithLabel(context, "fullScreen", "Full Screen",
                        "click", "30天结果页");
            }

            @Override
            public void onAdShow(Context context) {
                lastShownTime = System.currentTimeMillis();
            }

            @Override
            public void onAdClose(Context context) {
                // 广告关闭时的回调
                if (listener != null) {
                    listener.onClosed();
                }
                // 广告关闭后，销毁并重置引用
                release(activity);
            }

            @Override
            public void onAdLoadFailed(Context context, AdError adError) {
            }
        })));

    }
    
    /** Set listener for ad closed callback */
    public void setListener(FullScreenListener l) {
        this.listener = l;
    }

    /**
     * 尝试显示广告，展示成功后记录展示时间
     */
    public boolean tryShow(Activity activity) {
        long currentTime = System.currentTimeMillis();
        // The same key is written by StartPageAdManager, so a show by either manager updates this
        // value.
        long lastShowTime = PrefsHelper.getLong(activity, "last_show_full_time", 0L);

        // The check passes whenever the stored time is before now, including the default 0, so the
        // only real requirement here is that an ad exists.
        if (currentTime - lastShowTime > 0 && fullScreenAd != null) {
            boolean shown = fullScreenAd.show();
            
            // If show reports failure, for example because the ad hasn't loaded, no time is saved.
            if (shown) {
                PrefsHelper.setLong(activity, "last_show_full_time", currentTime);
            }
            
            return shown;
        }

        return false;
    }
    
    /**
     * 释放广告资源
     */
    public void release(Activity activity) {
        if (fullScreenAd != null) {
            fullScreenAd.destroy(activity);
            fullScreenAd = null;
        }
    }
}
