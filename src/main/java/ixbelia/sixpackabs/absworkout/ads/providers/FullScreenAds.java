/*
 * Walks a remote-config priority list of ad network keys and tries one interstitial source at a
 * time until one loads or the list runs out. load gets unit ids from the subclass, parses the list
 * and calls loadNext. loadNext reads the entry at index, advances index and starts the matching
 * AdMob or Facebook wrapper. Each wrapper's onAdFailed calls loadNext again, so failures chain
 * down the list. Loaded, clicked and closed events go to the caller's listener, and only an
 * exhausted list reports onAdFailed. index is never reset, so each instance walks the list once.
 */
package ixbelia.sixpackabs.absworkout.ads.providers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cylalor.thirtydaylib.config.RemoteConfig;
import com.cylalor.thirtydaylib.util.AdManager;
import com.cylalor.thirtydaylib.util.EventLogger;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class FullScreenAds {
    /** 日志标签 */
    private final String tag = "FullScreenAds";

    /** 广告加载结果回调 */
    private InterstitialListener listener;

    /** 广告单元ID管理器 */
    private AdUnitIds adUnitIds;

    /** 当前广告实例 */
    private BaseInterstitial currentAd;

    /** 广告加载优先级序列 */
    private JSONArray sequence;

    /** 当前广告索引 */
    private int index = 0;

    private long cacheTimeout = 300000L;

    private int maxRetries = Integer.MAX_VALUE;

    public FullScreenAds() {
        // 空构造函数
    }

    /**
     * 创建广告单元ID管理器
     * 子类必须实现此方法
     */
    public abstract AdUnitIds createAdUnitIds();

    /**
     * 加载全屏广告
     * @param context 上下文
     * @param mListener 加载结果回调
     */
    public void load(Context context, InterstitialListener mListener) {
        // When ads are off, it returns without calling the listener at all.
        if (!AdManager.shouldShowAds(context)) {
            return;
        }
        adUnitIds = createAdUnitIds();
        this.listener = mListener;
        try {
            // If the priority JSON is invalid, the sequence is empty and loadNext reports the
            // failure at once.
            sequence = new JSONArray(RemoteConfig.getPriority(context));
        } catch (JSONException e) {
            e.printStackTrace();
            sequence = new JSONArray();
        }
        loadNext(context);
    }

    /**
     * 加载下一个广告
     * @param context 上下文
     */
    private void loadNext(Context context) {
        // Any null here stops the chain with no callback to the listener.
        if (context == null) {
            return;
        }
        if (adUnitIds == null) {
            return;
        }
        if (sequence == null) {
            return;
        }
        // Example: with the list ["f-h","a-h"], f-h fails and a-h is tried next; if that also
        // fails, index is 2, which is at least the length 2, so onAdFailed is reported.
        if (index >= sequence.length()) {
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }

        try {
            String adKey = sequence.getString(index);
            // index advances before the load starts, so the failure callback's loadNext picks up
            // the following entry.
            index++;

            if (TextUtils.equals(adKey, "a-h")) {
                Log.e(tag, "a-h");
                // AdMob unit ids come from the AdUnitIds AdMob getters. For example, a-h uses
                // getAdmobHighId.
                currentAd = createAdmobAd(context, adUnitIds.getAdmobHighId(context)).load(context.getApplicationContext());
            } else if (TextUtils.equals(adKey, "a-l")) {
                Log.e(tag, "a-l");
                currentAd = createAdmobAd(context, adUnitIds.getAdmobLowId(context)).load(context.getApplicationContext());
            } else if (TextUtils.equals(adKey, "f-h")) {
                Log.e(tag, "f-h");
                // When FanHelper reports Facebook unavailable, the entry is skipped at once by
                // recursing.
                if (com.obrobex.fan.FanHelper.isAvailable(context)) {
                    currentAd = createFacebookAd(context, adUnitIds.getPlacementId()).load(context.getApplicationContext());
                } else {
                    loadNext(context);
                }
            } else if (TextUtils.equals(adKey, "f-l")) {
                Log.e(tag, "f-l");
                if (com.obrobex.fan.FanHelper.isAvailable(context)) {
                    currentAd = createFacebookAd(context, adUnitIds.getFallbackPlacementId()).load(context.getApplicationContext());
                } else {
                    loadNext(context);
                }
            } else if (TextUtils.equals(adKey, "a-r")) {
                Log.e(tag, "a-r");
                currentAd = createAdmobAd(context, adUnitIds.getAdmobRegularId(context)).load(context.getApplicationContext());
            } else {
                // Unknown keys are skipped in the same way.
                loadNext(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private AdmobInterstitial createAdmobAd(final Context context, String adUnitId) {
        // getInstance returns the shared wrapper, so this new listener replaces the one from any
        // earlier chain.
        return AdmobInterstitial.getInstance(context.getApplicationContext(), adUnitId, new InterstitialListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdFailed() {
                // A failure advances to the next list entry instead of reaching the caller; the
                // other three events are passed straight through.
                loadNext(context);
            }
        });
    }

    private FacebookInterstitial createFacebookAd(final Context context, String placementId) {
        // The Facebook wrapper is also shared, so this listener replaces any earlier one.
        return FacebookInterstitial.getInstance(context.getApplicationContext(), placementId, new InterstitialListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdFailed() {
                loadNext(context);
            }
        });
    }

    /**
     * 检查广告是否已加载
     * @param context 上下文
     * @return true 如果广告已加载
     */
    public boolean isLoaded(Context context) {
        if (currentAd != null) {
            // Only the most recently started wrapper is consulted.
            return currentAd.isLoaded(context);
        }
        return false;
    }

    /**
     * 显示广告
     * @param context 上下文
     * @return true 如果广告显示成功
     */
    public boolean show(Context context) {
        if (currentAd == null) {
            return false;
        }

        // The Splash show-success or show-failure event is logged on every call that reaches a
        // wrapper.
        boolean success = currentAd.show(context);
        if (success) {
            EventLogger.logEvent(context, "Splash", "广告显示成功", "");
        } else {
            EventLogger.logEvent(context, "Splash", "广告显示失败", "");
        }
        return success;
    }

    /**
     * 销毁广告
     */
    public void destroy() {
        // Only the current wrapper is destroyed, which also clears its listener.
        if (currentAd != null) {
            currentAd.destroy();
        }
    }
}
