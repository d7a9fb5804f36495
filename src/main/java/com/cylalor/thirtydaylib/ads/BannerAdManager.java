/*
 * Singleton native-ad holder for the rest and pause screens. It keeps a current ad and view plus
 * one preloaded pair. loadAd creates the current ad, and preloadAd requests a second one once 30
 * seconds have passed since the last load. showAd promotes the preload when the current view has
 * been up more than 30 seconds, then moves the view into the given container. Screens narrower
 * than 480 pixels skip loading and showing. Both loads notify the same optional listener, and
 * destroy releases both ads and drops the singleton.
 */
package com.cylalor.thirtydaylib.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.util.AdManager;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdRequest;
import com.obrobex.baseadlib.ads.listener.NativeAdListener;
import com.obrobex.baseadlib.ads.mediation.NativeAd;

/**
 * Banner Ad Manager - 原生广告视图管理器
 * 
 * 负责广告的加载、预加载（距上次加载30秒后）与展示
 */
public class BannerAdManager {
    private static BannerAdManager instance;
    
    private NativeAd firstAd;
    private View firstAdView;
    private NativeAd secondAd; // 预加载广告
    private View secondAdView; // 预加载广告的View
    /**
     * Time the current view started showing. It stays 0 until the first show, so a preload that is
     * ready at the first showAd is promoted straight away.
     */
    private long lastShowTime = 0;
    /**
     * Stamped by both loadAd and preloadAd. preloadAd waits 30 seconds from this value.
     */
    private long firstLoadTime = 0; // 上次加载时间
    private boolean shownOnce = false;
    private AdLoadedListener listener;
    
    public interface AdLoadedListener {
        void onAdLoaded();
    }
    
    public static synchronized BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }
    
    public void setListener(AdLoadedListener listener) {
        this.listener = listener;
    }
    
    /**
     * 加载广告
     */
    public synchronized void loadAd(final Activity activity) {
        // firstAd is set as soon as the request is made, so further calls return early even while
        // the first ad is still loading.
        if (firstAd != null || activity == null) {
            return;
        }

        // 屏幕宽度小于480时不展示广告
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        if (width < 480) {
            return;
        }
        
        // The view arrives later through onAdLoad, which stores it and tells the listener that
        // showAd can now succeed.
        firstAd = new NativeAd(activity,
                AdManager.loadRestAndPauseNative(activity,new AdRequest(new NativeAdListener() {
            @Override
            public void onAdClick(Context context) {
            }

            @Override
            public void onAdLoadFailed(Context context, AdError adError) {
                // 广告加载失败
            }

            @Override
            public void onAdLoad(Context context, View view) {
                if (view != null) {
                    firstAdView = view;
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }
            }
        })));

        firstLoadTime = System.currentTimeMillis();
    }
    
    /**
     * 显示广告到指定容器
     * @return true 如果广告已展示，false 如果广告未准备好
     */
    public boolean showAd(Activity activity, ViewGroup container) {
        if (activity == null) {
            return false;
        }

        // 屏幕宽度小于480时不展示广告
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        if (width < 480) {
            return false;
        }
        
        try {
            // 检查是否需要切换到预加载广告（30秒间隔）
            if (System.currentTimeMillis() - lastShowTime > 30000 && secondAdView != null) {
                // 销毁旧广告
                if (firstAd != null) {
                    firstAd.destroy(activity);
                    firstAd = null;
                }
                // 使用预加载的广告
                firstAd = secondAd;
                secondAd = null;
                firstAdView = secondAdView;
                secondAdView = null;
                lastShowTime = System.currentTimeMillis();
            }
            
            // 展示广告
            if (firstAdView != null) {
                // 记录展示时间
                if (!shownOnce) {
                    // Only the first display sets the start time; later displays keep it until a
                    // swap resets it.
                    lastShowTime = System.currentTimeMillis();
                }
                shownOnce = true;

                // 清空容器，并将广告从原父容器中移除
                container.removeAllViews();
                
                // A view can have only one parent and addView throws if it already has one.
                // Clearing the old parent lets the same view move between screens.
                ViewGroup parent = (ViewGroup) firstAdView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }

                // 添加到容器
                container.addView(firstAdView);

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned when no view has loaded yet or when an exception was caught above.
        return false;
    }
    
    /**
     * 销毁广告资源
     */
    public void destroy(Activity activity) {
        if (firstAd != null) {
            firstAd.destroy(activity);
            firstAd = null;
        }
        if (secondAd != null) {
            secondAd.destroy(activity);
            secondAd = null;
        }
        firstAdView = null;
        secondAdView = null;
        // The next getInstance builds a new manager with no listener and zeroed timestamps.
        instance = null;
    }
    
    /**
     * 刷新所有广告的封面样式
     */
    public void refreshCovers() {
        // 刷新第一个广告的封面样式
        if (firstAdView != null) {
            styleCover(firstAdView);
        }
        
        // 刷新第二个预加载广告的封面样式
        if (secondAdView != null) {
            styleCover(secondAdView);
        }
    }
    
    /**
     * 预加载广告（用于30秒缓存机制）
     */
    public synchronized void preloadAd(final Activity activity) {
        if (activity == null) {
            return;
        }

        // 屏幕宽度小于480时不展示广告
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        if (width < 480) {
            return;
        }

        // 如果已经有预加载广告，不再加载
        if (secondAdView != null) {
            return;
        }

        // 距上次加载不足30秒则不预加载
        if (System.currentTimeMillis() - firstLoadTime < 30000) {
            return;
        }
        
        // A preload that failed or is still pending is destroyed before it is replaced.
        if (secondAd != null) {
            secondAd.destroy(activity);
        }
        secondAd = new NativeAd(activity,
                AdManager.loadRestAndPauseNative(activity,new AdRequest(new NativeAdListener() {
            @Override
            public void onAdClick(Context context) {
            }

            @Override
            public void onAdLoadFailed(Context context, AdError adError) {
                // 广告加载失败
            }

            @Override
            public void onAdLoad(Context context, View view) {
                if (view != null) {
                    secondAdView = view;
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }
            }
        })));

        firstLoadTime = System.currentTimeMillis();
    }
    
    /**
     * 样式化广告封面
     */
    private void styleCover(View adView) {
        if (adView == null) {
            return;
        }

        try {
            ImageView imageView = (ImageView) adView.findViewById(R.id.ad_cover_imageview);
            if (imageView != null) {
                // Writes the height into the view's existing layout params. If the view has no
                // params this throws, and the catch below swallows it.
                int coverHeight = (int) adView.getResources().getDimension(R.dimen.ad_cover_height);

                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.height = coverHeight;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
