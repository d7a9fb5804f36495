/*
 * Wraps an SDK InterstitialAd behind the InterstitialMediation contract. load checks its
 * arguments, releases any earlier ad through destroy, builds a new ad from the numeric id in the
 * config and forwards the SDK's load, no-ad, click and dismiss callbacks to the MediationListener.
 * The loaded flag is set by the load callback and cleared by destroy, and it gates show and
 * isLoaded; those two share the object lock with destroy. Any exception in load is logged and
 * reported as a load failure rather than thrown; only a null listener throws, as
 * IllegalArgumentException.
 */
package com.obrobex.vk;

import android.app.Activity;

import com.my.target.ads.InterstitialAd;
import com.obrobex.baseadlib.ads.AdConfig;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.MediationRequest;
import com.obrobex.baseadlib.ads.mediation.InterstitialMediation;
import com.obrobex.baseadlib.ads.mediation.Mediation;
import com.obrobex.baseadlib.log.AdLogger;

public class VkInterstitialAd extends InterstitialMediation {

    AdConfig adConfig;
    InterstitialAd interstitialAd;
    /**
     * Set from the onLoad callback and cleared by destroy, which each load calls first, so isLoaded
     * stays false until the ad of the latest load is ready.
     */
    boolean loaded = false;

    @Override
    public void load(final Activity activity, MediationRequest adRequest, final Mediation.MediationListener listener) {

        AdLogger.getInstance().log(activity, "VKInterstitial:load");
        // A null listener cannot be told of a failure, so it is the one case that throws; any
        // other null argument is reported through onAdLoadFailed and the method returns.
        if (activity == null
                || adRequest == null
                || adRequest.getConfig() == null
                || listener == null) {
            if (listener == null) {
                throw new IllegalArgumentException("VKInterstitial:Please check MediationListener is right.");
            } else {
                listener.onAdLoadFailed(activity, new AdError("VKInterstitial:Please check params is right."));
            }
            return;
        }

        adConfig = adRequest.getConfig();
        try {
            // An ad from an earlier load is released before the new one replaces it.
            destroy(activity);
            // The config id must parse as a decimal int, so "12345" becomes 12345, while "abc"
            // throws NumberFormatException, which the catch below reports as a load failure.
            interstitialAd = new InterstitialAd(Integer.parseInt(adConfig.getId()), activity.getApplicationContext());
            interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
                @Override
                public void onLoad(InterstitialAd interstitialAd) {
                    if (listener != null) {
                        // The flag is set before onAdLoad, so a listener that calls isLoaded or
                        // show from inside that callback already sees the ad as ready.
                        loaded = true;
                        // No view is passed, since this ad is presented by show rather than placed
                        // in a layout.
                        listener.onAdLoad(activity, null);
                    }
                    AdLogger.getInstance().log(activity, "VKInterstitial:onLoad");
                }

                @Override
                public void onNoAd(String reason, InterstitialAd interstitialAd) {
                    if (listener != null) {
                        listener.onAdLoadFailed(activity, new AdError("VKInterstitial:onAdFailedToLoad errorCode:" + reason));
                    }
                    AdLogger.getInstance().log(activity, "VKInterstitial:onNoAd");
                }

                @Override
                public void onClick(InterstitialAd interstitialAd) {
                    if (listener != null) {
                        listener.onAdClick(activity);
                    }
                    AdLogger.getInstance().log(activity, "VKInterstitial:onClick");
                }

                @Override
                public void onDismiss(InterstitialAd interstitialAd) {
                    if (listener != null) {
                        listener.onAdClosed(activity);
                    }
                    AdLogger.getInstance().log(activity, "VKInterstitial:onDismiss");
                }

                // Video completion and display are only logged; the listener hears of neither.
                @Override
                public void onVideoCompleted(InterstitialAd interstitialAd) {
                    AdLogger.getInstance().log(activity, "VKInterstitial:onVideoCompleted");
                }

                @Override
                public void onDisplay(InterstitialAd interstitialAd) {
                    AdLogger.getInstance().log(activity, "VKInterstitial:onDisplay");
                }
            });
            interstitialAd.load();
        } catch (Throwable t) {
            if (listener != null) {
                listener.onAdLoadFailed(activity, new AdError("VKInterstitial:load exception, please check log"));
            }
            AdLogger.getInstance().logError(activity, t);
        }
    }

    /**
     * Returns true only when the ad from the latest load has finished loading and show was called
     * on it; before the load completes, or after destroy, it returns false and nothing is shown.
     */
    @Override
    public synchronized boolean show() {
        if (interstitialAd != null && loaded) {
            interstitialAd.show();
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean isLoaded() {
        return interstitialAd != null && loaded;
    }

    @Override
    public synchronized void destroy(Activity activity) {
        try {
            if (interstitialAd != null) {
                // The listener is detached first, so callbacks from the released ad no longer
                // reach the mediation listener or set loaded.
                interstitialAd.setListener(null);
                interstitialAd.destroy();
                interstitialAd = null;
            }
            loaded = false;
            AdLogger.getInstance().log(activity, "VKInterstitial:destroy");
        } catch (Throwable e) {
            AdLogger.getInstance().logError(activity, e);
        }
    }
}
