/*
 * Adapts a Google Mobile Ads rewarded video to the mediation layer's load/destroy contract. load
 * checks its inputs, initializes the SDK, reads extras from the request config, and picks an ad
 * unit id. It then wires a callback bridge onto the shared rewarded ad instance and starts the
 * request. SDK events are forwarded to the MediationListener. destroy detaches that bridge and
 * releases the instance that load stored in rewardedAd.
 */
package com.obrobex.admob;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.obrobex.baseadlib.ads.AdConfig;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.MediationRequest;
import com.obrobex.baseadlib.ads.mediation.Mediation;
import com.obrobex.baseadlib.ads.mediation.VideoMediation;
import com.obrobex.baseadlib.log.AdLogger;
import com.obrobex.baseadlib.util.AdSettings;

public class AdmobRewardedVideo extends VideoMediation {

    /**
     * Set by load and cleared by destroy, so after destroy a second destroy only logs.
     */
    RewardedVideoAd rewardedAd;
    AdConfig adData;

    /**
     * Filled from the config's extras on each load; the chosen id is a local in load, not stored
     * here.
     */
    boolean childDirected;
    String adxId;
    String oldId;

    @Override
    public void load(final Activity activity, MediationRequest request, final Mediation.MediationListener listener) {
        AdLogger.getInstance().log(activity, "AdmobVideo:load");
        // A null listener cannot be told about a failure, so it throws. Any other null is reported
        // through onAdLoadFailed, even with a null activity, and loading stops.
        if (activity == null || request == null || request.getConfig() == null || listener == null) {
            if (listener == null) {
                throw new IllegalArgumentException("AdmobVideo:Please check MediationListener is right.");
            } else {
                listener.onAdLoadFailed(activity, new AdError("AdmobVideo:Please check params is right."));
                return;
            }
        }

        AdmobInit.init(activity);

        adData = request.getConfig();
        // Without extras these fields fall back to their defaults, not to an earlier load's values.
        childDirected = false;
        adxId = "";
        oldId = "";
        if (adData.getParams() != null) {
            childDirected = adData.getParams().getBoolean("ad_for_child");
            adxId = adData.getParams().getString("adx_id", "");
            oldId = adData.getParams().getString("old_id", "");
        }

        try {
            rewardedAd = MobileAds.getRewardedVideoAdInstance(activity);

            // Prefer the ADX or the legacy unit id when the settings enable it
            String id = adData.getId();
            // The ADX id wins over the legacy id: with both set and both settings on, adxId is
            // used. A null or empty adxId, or its setting off, falls through to the oldId check,
            // and otherwise the config's own id stays.
            if (!TextUtils.isEmpty(adxId) && AdSettings.useAdxId(activity)) {
                id = adxId;
            } else if (!TextUtils.isEmpty(oldId) && AdSettings.useOldId(activity)) {
                id = oldId;
            }

            AdRequest.Builder builder = new AdRequest.Builder();

            // Only a true flag tags the request; false leaves the builder untouched.
            if (childDirected) {
                builder.tagForChildDirectedTreatment(true);
            }

            // The listener is set before the load, so an answer that comes at once is not lost.
            rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    AdLogger.getInstance().log(activity, "AdmobVideo:onRewardedVideoAdLoaded");
                    if (listener != null) {
                        // No ad object is passed on; the loaded ad stays in rewardedAd.
                        listener.onAdLoad(activity, null);
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    AdLogger.getInstance().log(activity, "AdmobVideo:onRewardedVideoAdOpened");
                }

                @Override
                public void onRewardedVideoStarted() {
                    AdLogger.getInstance().log(activity, "AdmobVideo:onRewardedVideoStarted");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    AdLogger.getInstance().log(activity, "AdmobVideo:onRewardedVideoAdClosed");
                    if (listener != null) {
                        listener.onAdClosed(activity);
                    }
                }

                @Override
                public void onRewarded(final RewardItem rewardItem) {
                    AdLogger.getInstance().log(activity, "AdmobVideo:onRewarded");
                    if (listener != null) {
                        // Earning the reward is reported as a click. Leaving the app also reports
                        // onAdClick, so one showing may produce more than one call.
                        listener.onAdClick(activity);
                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    AdLogger.getInstance().log(activity, "AdmobVideo:onRewardedVideoAdLeftApplication");
                    if (listener != null) {
                        listener.onAdClick(activity);
                    }
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    AdLogger.getInstance().log(activity, "AdmobVideo:onRewardedVideoAdFailedToLoad:" + errorCode);
                    if (listener != null) {
                        // The numeric SDK error code is kept only inside the message text.
                        listener.onAdLoadFailed(activity, new AdError("AdmobVideo:onAdFailedToLoad errorCode:" + errorCode));
                    }
                }

                // Completion sends nothing to the listener; the reward arrives through onRewarded.
                @Override
                public void onRewardedVideoCompleted() {

                }
            });

            rewardedAd.loadAd(id, builder.build());
        } catch (Throwable e) {
            if (listener != null) {
                listener.onAdLoadFailed(activity, new AdError("AdmobVideo:load exception, please check log"));
            }
            AdLogger.getInstance().logError(activity, e);
        }
    }

    @Override
    public void destroy(Activity activity) {
        try {
            // Clearing the listener before destroy stops later SDK events from reaching a
            // mediation listener that belongs to a finished load.
            if (rewardedAd != null) {
                rewardedAd.setRewardedVideoAdListener(null);
                rewardedAd.destroy(activity);
                rewardedAd = null;
            }
            AdLogger.getInstance().log(activity, "AdmobVideo:destroy");
        } catch (Throwable e) {
            AdLogger.getInstance().logError(activity, e);
        }
    }
}
