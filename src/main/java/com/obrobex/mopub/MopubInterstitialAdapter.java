/*
 * Loads and shows a MoPub interstitial for the mediation layer. load checks the arguments and the
 * API level, starts the SDK, and in the init callback creates a MoPubInterstitial, attaches an
 * event listener and requests the ad. show and isLoaded then work on that object, and destroy
 * releases it. These three methods are synchronized on the adapter, so each one sees the field
 * either set or null, never a half-released object.
 */
package com.obrobex.mopub;

import android.app.Activity;
import android.text.TextUtils;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.obrobex.baseadlib.ads.AdConfig;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.MediationRequest;
import com.obrobex.baseadlib.ads.mediation.InterstitialMediation;
import com.obrobex.baseadlib.ads.mediation.Mediation.MediationListener;
import com.obrobex.baseadlib.log.AdLogger;

public class MopubInterstitialAdapter extends InterstitialMediation {

    /**
     * Set on each valid load; it is not read again after the ad unit id is taken from it.
     */
    AdConfig adConfig;
    /**
     * Null until the init callback creates it, and null again after destroy; show and isLoaded
     * treat null as not ready.
     */
    MoPubInterstitial interstitial;

    @Override
    public void load(Activity activity, MediationRequest mediationRequest, MediationListener listener) {
        AdLogger.getInstance().log(activity, "MopubInterstitial:load");
        // A null listener throws IllegalArgumentException; any other missing argument is reported
        // to the listener, and the load ends.
        if (activity == null || mediationRequest == null || mediationRequest.getConfig() == null || listener == null) {
            if (listener != null) {
                listener.onAdLoadFailed(activity, new AdError("MopubInterstitial:Please check params is right."));
            }
            if (listener == null) {
                throw new IllegalArgumentException("MopubInterstitial:Please check MediationListener is right.");
            }

            return;
        }

        // Devices below API 16 get an immediate load failure.
        if (!MoPubHelper.isSdkSupported(activity)) {
            if (listener != null) {
                listener.onAdLoadFailed(activity, new AdError("MopubInterstitial:Min SDK is not 16+"));
            }
            return;
        }

        adConfig = mediationRequest.getConfig();
        String adUnitId = adConfig.getId();

        // An empty ad unit id is reported as a load failure.
        if (TextUtils.isEmpty(adUnitId)) {
            listener.onAdLoadFailed(activity, new AdError("MopubInterstitial:Please check adUnitID is right."));
            return;
        }

        final MediationListener finalListener = listener;
        final Activity finalActivity = activity;

        // If the SDK is already initialized, this callback runs before initSdk returns.
        MoPubHelper.initSdk(activity, adUnitId, new MoPubHelper.InitCallback() {
            @Override
            public void onInitFinished() {
                try {
                    // Unlike the banner, the interstitial is built with the activity itself and
                    // with the local ad unit id.
                    interstitial = new MoPubInterstitial(activity, adUnitId);
                    // Loaded maps to onAdLoad, failed to onAdLoadFailed with the error code in the
                    // message, clicked to onAdClick, and dismissed to onAdClosed. Shown is only
                    // logged.
                    interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                        @Override
                        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                            if (finalListener != null) {
                                // Interstitials have no view to hand over, so a null View is
                                // passed.
                                finalListener.onAdLoad(finalActivity, null);
                            }
                            AdLogger.getInstance().log(finalActivity, "MopubInterstitial:onInterstitialLoaded");
                        }

                        @Override
                        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                            if (finalListener != null) {
                                // The MoPub error code is added to the failure message.
                                finalListener.onAdLoadFailed(finalActivity, new AdError("MopubInterstitial:onInterstitialFailed errorCode:" + errorCode));
                            }
                            AdLogger.getInstance().log(finalActivity, "MopubInterstitial:onInterstitialFailed");
                        }

                        @Override
                        public void onInterstitialShown(MoPubInterstitial interstitial) {
                            AdLogger.getInstance().log(finalActivity, "MopubInterstitial:onInterstitialShown");
                        }

                        @Override
                        public void onInterstitialClicked(MoPubInterstitial interstitial) {
                            if (finalListener != null) {
                                finalListener.onAdClick(finalActivity);
                            }
                            AdLogger.getInstance().log(finalActivity, "MopubInterstitial:onInterstitialClicked");
                        }

                        @Override
                        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                            if (finalListener != null) {
                                finalListener.onAdClosed(finalActivity);
                            }

                            AdLogger.getInstance().log(finalActivity, "MopubInterstitial:onInterstitialDismissed");
                        }
                    });

                    interstitial.load();
                } catch (Throwable e) {
                    // A Throwable while creating or loading the interstitial becomes a load
                    // failure and is logged.
                    if (finalListener != null) {
                        finalListener.onAdLoadFailed(finalActivity, new AdError("MopubInterstitial:load exception, please check log"));
                    }
                    AdLogger.getInstance().logError(finalActivity, e);
                }
            }
        });
    }

    @Override
    public synchronized boolean show() {
        // Returns false without showing anything when there is nothing loaded or the SDK does not
        // report it ready. True means show was requested.
        if (interstitial != null && interstitial.isReady()) {
            interstitial.show();
            return true;
        }

        return false;
    }

    @Override
    public synchronized boolean isLoaded() {
        // Loaded means an interstitial exists and the SDK reports it ready; after destroy this is
        // false.
        return interstitial != null && interstitial.isReady();
    }

    @Override
    public synchronized void destroy(Activity activity) {
        // Errors during teardown are logged and not thrown, so destroy never fails its caller.
        try {

            if (interstitial != null) {
                // The listener is cleared before destroy so that no dismissal or click reaches the
                // mediation listener afterwards.
                interstitial.setInterstitialAdListener(null);
                interstitial.destroy();
                interstitial = null;
            }

            AdLogger.getInstance().log(activity, "MopubInterstitial:destroy");
        } catch (Throwable e) {
            AdLogger.getInstance().logError(activity, e);
        }
    }
}
