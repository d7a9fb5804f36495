/*
 * Singleton that holds the result-page native ad and, when present, a second ad waiting to be
 * swapped in. loadAd makes one request through AdManager.loadResultNative and posts ActionEvent(2)
 * on the default EventBus once a view arrives, so subscribers know showAd can succeed. showAd
 * replaces the current ad with the waiting one when the current view has been up more than 30
 * seconds, then moves the view into the container. destroy releases both ads and clears the
 * singleton.
 */
package com.cylalor.thirtydaylib.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cylalor.thirtydaylib.event.ActionEvent;
import com.cylalor.thirtydaylib.util.AdManager;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdRequest;
import com.obrobex.baseadlib.ads.listener.NativeAdListener;
import com.obrobex.baseadlib.ads.mediation.NativeAd;

/**
 * Native Ad Manager - 结果页原生广告管理器
 * 
 * 处理广告加载、切换和展示逻辑
 */
public class NativeAdManager {
    private static NativeAdManager instance;
    
    private NativeAd ad;
    private View adView;
    private NativeAd nextAd; // 预加载广告
    private View nextAdView; // 预加载广告的View
    private long lastShowTime = 0;
    private long loadTime = 0; // 加载时间
    private boolean shownOnce = false;
    
    public static synchronized NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }
        return instance;
    }
    
    /**
     * 加载广告，加载完成后通过事件总线通知
     */
    public synchronized void loadAd(final Activity activity) {
        // Skips loading while an ad object exists. The failure callback clears it so a later call
        // can try again.
        if (ad != null || activity == null) {
            return;
        }
        
        ad = new NativeAd(activity,
                AdManager.loadResultNative(activity,new AdRequest(new NativeAdListener() {
            @Override
            public void onAdClick(Context context) {
            }

            @Override
            public void onAdLoadFailed(Context context, AdError adError) {
                // A failed ad is dropped, so the next loadAd asks again.
                ad = null;
            }

            @Override
            public void onAdLoad(Context context, View view) {
                if (view != null) {
                    adView = view;
                    // Subscribers react to this event; no listener field is involved.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ActionEvent(2));
                }
            }
        })));

        loadTime = System.currentTimeMillis();
    }
    
    /**
     * 显示广告到指定容器
     */
    public boolean showAd(Activity activity, ViewGroup container) {
        try {
            // 检查是否需要切换到预加载广告（30秒间隔）
            if (System.currentTimeMillis() - lastShowTime > 30000 && nextAdView != null) {
                // 销毁旧广告
                if (ad != null) {
                    ad.destroy(activity);
                    ad = null;
                }
                // 使用预加载的广告
                ad = nextAd;
                nextAd = null;
                adView = nextAdView;
                nextAdView = null;
                lastShowTime = System.currentTimeMillis();
            }
            
            // 显示广告
            if (adView != null) {
                // 当第一次执行该方法，记录当前时间为广告展示时间
                if (!shownOnce) {
                    // Only the first successful display sets the start of the 30-second window.
                    lastShowTime = System.currentTimeMillis();
                }

                shownOnce = true;

                // 清空容器，并将广告从原父容器中移除
                container.removeAllViews();
                // Detaching from the old parent first avoids the exception addView throws for a
                // view that already has a parent.
                ViewGroup parent = (ViewGroup) adView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }

                // 添加到容器
                container.addView(adView);

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * These lifecycle hooks are empty and have no effect on the held ads.
     */
    public void onPause() {
    }
    
    public void onResume() {
    }
    
    /**
     * 销毁广告
     */
    public void destroy(Activity activity) {
        if (ad != null) {
            ad.destroy(activity);
            ad = null;
        }
        if (nextAd != null) {
            nextAd.destroy(activity);
            nextAd = null;
        }
        adView = null;
        nextAdView = null;
        // A later getInstance builds a new manager with empty fields.
        instance = null;
    }
}
