/*
 * Loads a MoPub banner for the mediation layer and forwards its events to a MediationListener.
 * load checks the arguments and the API level, stores the ad config, and starts the SDK. Once the
 * SDK reports it is ready, load builds a MoPubView, attaches a listener that maps banner events
 * onto the mediation listener, and starts the request. destroy releases the view that load
 * created.
 */
package com.obrobex.mopub;

import android.app.Activity;
import android.text.TextUtils;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.obrobex.baseadlib.ads.AdConfig;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.MediationRequest;
import com.obrobex.baseadlib.ads.mediation.BannerMediation;
import com.obrobex.baseadlib.ads.mediation.Mediation.MediationListener;
import com.obrobex.baseadlib.log.AdLogger;

public class MopubBannerAdapter extends BannerMediation {

    /**
     * Set on each valid load and read again inside the init callback to get the ad unit id.
     */
    AdConfig adConfig;
    /**
     * Null until the init callback runs; destroy sets it back to null.
     */
    MoPubView bannerView;

    @Override
    public void load(Activity activity, MediationRequest mediationRequest, MediationListener listener) {
        AdLogger.getInstance().log(activity, "MopubBanner:load");
        // A null listener is a caller error and throws IllegalArgumentException. Any other missing
        // argument is reported through the listener, and the load ends.
        if (activity == null || mediationRequest == null || mediationRequest.getConfig() == null || listener == null) {
            if (listener != null) {
                listener.onAdLoadFailed(activity, new AdError("MopubBanner:Please check params is right."));
            }
            if (listener == null) {
                throw new IllegalArgumentException("MopubBanner:Please check MediationListener is right.");
            }

            return;
        }

        // Below API 16 the load fails at once and the SDK is not touched.
        if (!MoPubHelper.isSdkSupported(activity)) {
            if (listener != null) {
                listener.onAdLoadFailed(activity, new AdError("MopubBanner:Min SDK is not 16+"));
            }
            return;
        }

        adConfig = mediationRequest.getConfig();
        String adUnitId = adConfig.getId();

        // An empty ad unit id is reported as a load failure.
        if (TextUtils.isEmpty(adUnitId)) {
            listener.onAdLoadFailed(activity, new AdError("MopubBanner:Please check adUnitID is right."));
            return;
        }

        // Final copies so the anonymous callbacks below can capture them.
        final MediationListener finalListener = listener;
        final Activity finalActivity = activity;

        // Everything in this callback may run synchronously inside this call if the SDK is already
        // initialized.
        MoPubHelper.initSdk(activity, adUnitId, new MoPubHelper.InitCallback() {
            @Override
            public void onInitFinished() {
                try {
                    // The view is built on the application context, not on the activity.
                    bannerView = new MoPubView(finalActivity.getApplicationContext());
                    bannerView.setAdUnitId(adConfig.getId());

                    // Only load, failure and click reach the mediation listener; expand and
                    // collapse are only logged.
                    bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
                        @Override
                        public void onBannerLoaded(MoPubView banner) {
                            if (finalListener != null) {
                                // The MoPubView held in the field is handed over as the ad's view.
                                finalListener.onAdLoad(finalActivity, bannerView);
                            }
                            AdLogger.getInstance().log(finalActivity, "MopubBanner:onAdLoaded");
                        }

                        @Override
                        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                            if (finalListener != null) {
                                // The MoPub error code is added to the message, so failures can be
                                // told apart in the listener.
                                finalListener.onAdLoadFailed(finalActivity, new AdError("MopubBanner:onAdFailedToLoad, error code : " + errorCode));
                            }
                            AdLogger.getInstance().log(finalActivity, "MopubBanner:onAdFailedToLoad errorCode:" + errorCode);
                        }

                        @Override
                        public void onBannerClicked(MoPubView banner) {
                            if (finalListener != null) {
                                finalListener.onAdClick(finalActivity);
                            }
                            AdLogger.getInstance().log(finalActivity, "MopubBanner:onBannerClicked");
                        }

                        @Override
                        public void onBannerExpanded(MoPubView banner) {
                            AdLogger.getInstance().log(finalActivity, "MopubBanner:onBannerExpanded");
                        }

                        @Override
                        public void onBannerCollapsed(MoPubView banner) {
                            AdLogger.getInstance().log(finalActivity, "MopubBanner:onBannerCollapsed");
                        }
                    });

                    bannerView.loadAd();
                } catch (Throwable e) {
                    // Any Throwable while building or loading the view becomes a load failure and
                    // is logged, so it does not escape the init callback.
                    if (finalListener != null) {
                        finalListener.onAdLoadFailed(finalActivity, new AdError("MopubBanner:load exception, please check log"));
                    }
                    AdLogger.getInstance().logError(finalActivity, e);
                }
            }
        });
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy(Activity activity) {
        if (bannerView != null) {
            // The listener is cleared first so that no late banner callback reaches the mediation
            // listener. Setting the field to null makes a second destroy do nothing except log.
            bannerView.setBannerAdListener(null);
            bannerView.destroy();
            bannerView = null;
        }
        AdLogger.getInstance().log(activity, "MopubBanner:destroy");
    }
}
