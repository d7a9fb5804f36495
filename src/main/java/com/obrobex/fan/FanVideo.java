/*
 * Wraps a Facebook Audience Network rewarded video ad as a VideoMediation. load checks its
 * arguments and FanHelper.isAvailable, then builds a fresh RewardedVideoAd and forwards that ad's
 * callbacks to the MediationListener. The ad object, the config and the bid payload live in fields
 * shared by load and destroy. load calls destroy first, so each instance keeps at most one ad
 * object. A non-empty "key_pay_load" param selects a bid-based load; otherwise a plain request is
 * made.
 */
package com.obrobex.fan;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.obrobex.baseadlib.ads.AdConfig;
import com.obrobex.baseadlib.ads.MediationRequest;
import com.obrobex.baseadlib.ads.mediation.Mediation;
import com.obrobex.baseadlib.ads.mediation.VideoMediation;
import com.obrobex.baseadlib.log.AdLogger;

public class FanVideo extends VideoMediation {

    @Override
    public void load(final Activity activity, MediationRequest adRequest, final Mediation.MediationListener listener) {
        AdLogger.getInstance().log(activity, "FanVideo:load");
        // With bad params and a listener, the failure goes through the listener. With no listener
        // there is nowhere to report it, so an IllegalArgumentException is thrown instead.
        if (activity == null || adRequest == null ||
                adRequest.getConfig() == null || listener == null) {
            if (listener != null) {
                listener.onAdLoadFailed(activity, new com.obrobex.baseadlib.ads.AdError("FanVideo:Please check params is right."));
            } else {
                throw new IllegalArgumentException("FanVideo:Please check MediationListener is right.");
            }
            return;
        }

        if(!FanHelper.isAvailable(activity)){
            // The listener cannot be null here, because the earlier check returned in that case.
            if (listener != null) {
                listener.onAdLoadFailed(activity, new com.obrobex.baseadlib.ads.AdError("FanVideo:Facebook client not install."));
            }
            return;
        }

        adData = adRequest.getConfig();
        // Without params there is no bid, so the ad is loaded with a plain request.
        payLoad = null;
        if (adData.getParams() != null) {
            payLoad = adData.getParams().getString("key_pay_load");
        }

        try {
            // Each load creates a new ad object; the one of an earlier load is released first.
            destroy(activity);
            rewardedVideoAd = new RewardedVideoAd(activity.getApplicationContext(), adData.getId());
            rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoCompleted() {
                    // Rewarded Video View Complete - the video has been played to the end.
                    AdLogger.getInstance().log(activity, "FanVideo:onRewarded");
                    if(listener != null){
                        // Playing the video to the end is reported to the listener as onAdClick,
                        // the same callback that onAdClicked uses for real clicks.
                        listener.onAdClick(activity);
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Rewarded Video View is opened
                    AdLogger.getInstance().log(activity, "FanVideo:onLoggingImpression");
                }

                @Override
                public void onRewardedVideoClosed() {
                    // The Rewarded Video ad was closed - this can occur during the video
                    // by closing the app, or closing the end card.
                    AdLogger.getInstance().log(activity, "FanVideo:onRewardedVideoAdClosed");
                    if(listener != null){
                        listener.onAdClosed(activity);
                    }
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    // Rewarded Video View failed to load - check error for the cause.
                    AdLogger.getInstance().log(activity, "FanVideo:onError errorCode:"+error.getErrorCode());
                    if(listener != null){
                        // Every SDK error is passed on as onAdLoadFailed, with the SDK error code
                        // copied into the message text.
                        listener.onAdLoadFailed(activity, new com.obrobex.baseadlib.ads.AdError("FanVideo:onError errorCode:"+error.getErrorCode()));
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // handle rewarded video ad load
                    if(listener != null){
                        // No ad object is handed to the listener; the loaded ad stays in the
                        // rewardedVideoAd field of this instance.
                        listener.onAdLoad(activity,null);
                    }
                    AdLogger.getInstance().log(activity, "FanVideo:onAdLoaded");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // ad clicked - called on user click
                    AdLogger.getInstance().log(activity, "FanVideo:onAdClicked");
                    if(listener != null){
                        listener.onAdClick(activity);
                    }
                }

            });

            // TextUtils.isEmpty is true for both null and "", so a missing params bundle, a
            // missing key or an empty payload all fall through to loadAd.
            if (!TextUtils.isEmpty(payLoad)) {
                rewardedVideoAd.loadAdFromBid(payLoad);
                AdLogger.getInstance().log(activity, "FanVideo:load with pay load");
            } else {
                // Request Rewarded Video View
                rewardedVideoAd.loadAd();
            }

        } catch (Throwable e) {
            // The listener is not null here, because load returned earlier when it was null.
            listener.onAdLoadFailed(activity, new com.obrobex.baseadlib.ads.AdError("FanVideo:load exception, please check log"));
            AdLogger.getInstance().logError(activity, e);
        }

    }

    /**
     * Set by load and cleared by destroy; it is null before the first load and after each destroy.
     */
    RewardedVideoAd rewardedVideoAd;
    AdConfig adData;
    /**
     * Reset to null on each load, so a payload from an earlier request is never reused.
     */
    String payLoad = null;

    @Override
    public void destroy(Activity activity) {
        try {
            if (rewardedVideoAd != null) {
                // The listener is detached before destroy, so late callbacks from the released ad
                // can no longer reach the listener of a newer load.
                rewardedVideoAd.setAdListener(null);
                rewardedVideoAd.destroy();
                // Nulling the field makes a second destroy call skip the ad and only log.
                rewardedVideoAd = null;
            }
            AdLogger.getInstance().log(activity, "FanVideo:destroy");
        } catch (Throwable e) {
            // Errors are logged and not rethrown, so load still goes on to create the new ad after
            // its own destroy call.
            AdLogger.getInstance().logError(activity, e);
        }
    }


}
