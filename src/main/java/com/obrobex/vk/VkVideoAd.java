/*
 * Wraps an SDK InterstitialAd for VideoMediation. load checks its arguments, builds the ad from
 * the numeric config id, forwards the load, no-ad, click, dismiss and video-completion callbacks
 * to the MediationListener, and starts loading. Any exception in load is logged and reported as a
 * load failure; only a null listener throws, as IllegalArgumentException. destroy detaches the
 * listener and releases the ad.
 */
package com.obrobex.vk;

import android.app.Activity;

import com.my.target.ads.InterstitialAd;
import com.obrobex.baseadlib.ads.AdConfig;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.MediationRequest;
import com.obrobex.baseadlib.ads.mediation.Mediation;
import com.obrobex.baseadlib.ads.mediation.VideoMediation;
import com.obrobex.baseadlib.log.AdLogger;

public class VkVideoAd extends VideoMediation {

    AdConfig adConfig;
    InterstitialAd interstitialAd;
    /**
     * Set to true by the load callback; destroy leaves it unchanged.
     */
    boolean loaded = false;

    @Override
    public void load(final Activity activity, MediationRequest adRequest, final Mediation.MediationListener listener) {

        AdLogger.getInstance().log(activity, "VKVideo:load");
        if (activity == null
                || adRequest == null
                || adRequest.getConfig() == null
                || listener == null) {
            // Only a null listener throws; other null arguments are reported through
            // onAdLoadFailed.
            if (listener == null) {
                throw new IllegalArgumentException("VKVideo:Please check MediationListener is right.");
            } else {
                listener.onAdLoadFailed(activity, new AdError("VKVideo:Please check params is right."));
            }
            return;
        }

        adConfig = adRequest.getConfig();

        try {

            // The config id must parse as a decimal int, so a non-numeric id throws, and the catch
            // below reports that as a load failure.
            interstitialAd = new InterstitialAd(Integer.parseInt(adConfig.getId()), activity.getApplicationContext());
            interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
                @Override
                public void onLoad(InterstitialAd interstitialAd) {
                    if (listener != null) {
                        loaded = true;
                        // The load result carries no view.
                        listener.onAdLoad(activity, null);
                    }
                    AdLogger.getInstance().log(activity, "VKVideo:onLoad");
                }

                @Override
                public void onNoAd(String reason, InterstitialAd interstitialAd) {
                    if (listener != null) {
                        listener.onAdLoadFailed(activity, new AdError("VKVideo:onAdFailedToLoad errorCode:" + reason));
                    }
                    AdLogger.getInstance().log(activity, "VKVideo:onNoAd");
                }

                @Override
                public void onClick(InterstitialAd interstitialAd) {
                    if (listener != null) {
                        listener.onAdClick(activity);
                    }
                    AdLogger.getInstance().log(activity, "VKVideo:onClick");
                }

                @Override
                public void onDismiss(InterstitialAd interstitialAd) {
                    if (listener != null) {
                        listener.onAdClosed(activity);
                    }
                    AdLogger.getInstance().log(activity, "VKVideo:onDismiss");
                }

                // Completion is forwarded as onAdClick, so a listener receives one onAdClick per
                // completed video on top of one per real click.
                @Override
                public void onVideoCompleted(InterstitialAd interstitialAd) {
                    AdLogger.getInstance().log(activity, "VKVideo:onVideoCompleted");
                    if (listener != null){
                        listener.onAdClick(activity);
                    }
                }

                @Override
                public void onDisplay(InterstitialAd interstitialAd) {
                    AdLogger.getInstance().log(activity, "VKVideo:onDisplay");
                }
            });
            interstitialAd.load();
        } catch (Throwable t) {
            if (listener != null) {
                listener.onAdLoadFailed(activity, new AdError("VKVideo:load exception, please check log"));
            }
            AdLogger.getInstance().logError(activity, t);
        }
    }


    @Override
    public synchronized void destroy(Activity activity) {
        try {
            if (interstitialAd != null) {
                // The listener is detached before the ad is destroyed, so the ad's callbacks no
                // longer reach the mediation listener.
                interstitialAd.setListener(null);
                interstitialAd.destroy();
                interstitialAd = null;
            }
            AdLogger.getInstance().log(activity, "VKVideo:destroy");
        } catch (Throwable e) {
            AdLogger.getInstance().logError(activity, e);
        }
    }
}
