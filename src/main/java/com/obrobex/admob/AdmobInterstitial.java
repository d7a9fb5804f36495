/*
 * Adapts a Google Mobile Ads interstitial to the library's InterstitialMediation contract. load
 * checks its inputs, runs AdmobInit, reads the child-directed flag and alternate ad unit ids from
 * the config params, picks the unit id, routes SDK callbacks to the MediationListener and starts
 * the request. show and isLoaded report readiness from the single interstitialAd field, which
 * destroy detaches and clears. These three methods are synchronized on the instance, while load is
 * not. A Throwable raised while building or loading the ad is reported to the listener as a load
 * failure instead of propagating.
 */
package com.obrobex.admob;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obrobex.baseadlib.ads.AdConfig;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.MediationRequest;
import com.obrobex.baseadlib.ads.mediation.InterstitialMediation;
import com.obrobex.baseadlib.ads.mediation.Mediation;
import com.obrobex.baseadlib.util.AdSettings;
import com.obrobex.baseadlib.log.AdLogger;

public class AdmobInterstitial extends InterstitialMediation {

    /**
     * A new instance is created on every load. It is null before the first load and after destroy,
     * and show and isLoaded then report not loaded.
     */
    InterstitialAd interstitialAd;
    AdConfig adConfig;
    /**
     * These three are assigned only when the config has params, so a later load whose config has
     * no params keeps the values from the earlier load.
     */
    boolean forChild;
    String adxId;
    String oldId;

    @Override
    public void load(Activity activity, MediationRequest request, Mediation.MediationListener listener) {
        AdLogger.getInstance().log(activity, "AdmobInterstitial:load");

        // A missing listener throws, because there is nowhere to report the failure. Any other
        // missing input is reported through onAdLoadFailed, possibly with a null activity.
        if (activity == null || request == null || request.getConfig() == null || listener == null) {
            if (listener == null) {
                throw new IllegalArgumentException("AdmobInterstitial:Please check MediationListener is right.");
            } else {
                listener.onAdLoadFailed(activity, new AdError("AdmobInterstitial:Please check params is right."));
            }
            return;
        }

        AdmobInit.init(activity);
        adConfig = request.getConfig();

        if (adConfig.getParams() != null) {
            forChild = adConfig.getParams().getBoolean("ad_for_child");
            adxId = adConfig.getParams().getString("adx_id", "");
            oldId = adConfig.getParams().getString("old_id", "");
        }

        try {
            interstitialAd = new InterstitialAd(activity.getApplicationContext());
            // The ADX id or the old id replaces the configured id when the settings ask for it
            String adId = adConfig.getId();
            // The ADX id takes priority over the old id. For example, with adxId "a", oldId "b"
            // and both settings true, "a" is used. With adxId empty, "b" is used. Otherwise the
            // configured id stays.
            if(!TextUtils.isEmpty(adxId) && AdSettings.useAdxId(activity)){
                adId = adxId;
            } else if(!TextUtils.isEmpty(oldId) && AdSettings.useOldId(activity)){
                adId = oldId;
            }
            interstitialAd.setAdUnitId(adId);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (listener != null) {
                        listener.onAdClosed(activity);
                    }
                    AdLogger.getInstance().log(activity, "AdmobInterstitial:onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (listener != null) {
                        listener.onAdLoadFailed(activity, new AdError("AdmobInterstitial:onAdFailedToLoad errorCode:" + errorCode));
                    }
                    AdLogger.getInstance().log(activity, "AdmobInterstitial:onAdFailedToLoad");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    AdLogger.getInstance().log(activity, "AdmobInterstitial:onAdLeftApplication");
                    if (listener != null) {
                        listener.onAdClick(activity);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    AdLogger.getInstance().log(activity, "AdmobInterstitial:onAdOpened");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (listener != null) {
                        // Success is signalled with a null second argument.
                        listener.onAdLoad(activity, null);
                    }
                    AdLogger.getInstance().log(activity, "AdmobInterstitial:onAdLoaded");
                }
            });
            AdRequest.Builder adRequest = new AdRequest.Builder();
            // The child-directed tag is set only when the flag is true and is otherwise left
            // untouched.
            if (forChild) {
                adRequest.tagForChildDirectedTreatment(true);
            }

            // Request non-personalized ads when the user has not given consent
            if(AdSettings.getConsentStatus(activity) == ConsentStatus.NON_PERSONALIZED) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequest.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }

            interstitialAd.loadAd(adRequest.build());

        } catch (Throwable e) {
            // Catching Throwable turns setup errors into an ordinary load failure for the caller,
            // and the cause goes only to the error log.
            if (listener != null) {
                listener.onAdLoadFailed(activity, new AdError("AdmobInterstitial:load exception, please check log"));
            }
            AdLogger.getInstance().logError(activity, e);
        }


    }

    @Override
    public synchronized boolean show() {
        // Returns false rather than throwing when nothing is loaded or destroy has already run, so
        // callers can branch on the result.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public synchronized boolean isLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    public synchronized void destroy(Activity activity) {
        try {
            if (interstitialAd != null) {
                // The SDK listener is cleared before the reference is dropped, so callbacks
                // arriving afterwards are not delivered to the old MediationListener.
                interstitialAd.setAdListener(null);
                interstitialAd = null;
            }
            AdLogger.getInstance().log(activity, "AdmobInterstitial:destroy");
        } catch (Throwable e) {
            AdLogger.getInstance().logError(activity, e);
        }
    }

}
