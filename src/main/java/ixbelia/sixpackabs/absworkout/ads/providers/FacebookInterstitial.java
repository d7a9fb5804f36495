/*
 * Wraps a Facebook Audience Network InterstitialAd behind BaseInterstitial. It turns SDK events
 * into InterstitialListener calls, so load, error, click and dismissal map to onAdLoaded,
 * onAdFailed, onAdClicked and onAdClosed. One shared instance holds the placement id and listener,
 * and each getInstance call replaces both. Load state and showing are delegated to the SDK's
 * isAdLoaded and show.
 */
package ixbelia.sixpackabs.absworkout.ads.providers;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.cylalor.thirtydaylib.util.EventLogger;

public class FacebookInterstitial extends BaseInterstitial {
    private final String analyticsName = "InterstitialAdFacebook";
    private InterstitialAd interstitialAd;
    private static FacebookInterstitial instance;
    private String placementId = "";

    /**
     * Every call overwrites the placement id and listener of the single instance.
     */
    public static synchronized FacebookInterstitial getInstance(Context context, String placementId, InterstitialListener listener) {
        if (instance == null) {
            instance = new FacebookInterstitial();
        }
        instance.placementId = placementId;
        instance.mListener = listener;
        return instance;
    }

    public BaseInterstitial load(final Context context) {
        Log.e("InterstitialAd-facebook", "init");
        try {
            // Each load destroys the previous interstitialAd before replacing it.
            if (interstitialAd != null) {
                // The listener is removed before destroy, so the old ad's late events cannot reach
                // the new listener.
                interstitialAd.setAdListener(null);
                interstitialAd.destroy();
            }
            // The application context is used so the ad does not hold the calling screen.
            interstitialAd = new InterstitialAd(context.getApplicationContext(), placementId);
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    Log.e("Facebook fullscreen", "onAdLoaded");
                    if (mListener != null) {
                        mListener.onAdLoaded();
                    }
                    EventLogger.logEvent(context, analyticsName, "onAdLoaded", "");
                }

                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                    Log.e("Facebook fullscreen", "onError");
                    // The error may be null, so the message is logged only when present.
                    if (adError != null) {
                        Log.e("Facebook ad load faild", adError.getErrorMessage());
                    }
                    if (mListener != null) {
                        mListener.onAdFailed();
                    }
                    EventLogger.logEvent(context, analyticsName, "onError", "");
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {
                    Log.e("Facebook fullscreen", "onAdClicked");
                    if (mListener != null) {
                        mListener.onAdClicked();
                    }
                    EventLogger.logEvent(context, analyticsName, "onAdClicked", "");
                }

                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                    Log.e("Facebook fullscreen", "onInterstitialDisplayed");

                }

                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                    Log.e("Facebook fullscreen", "onInterstitialDismissed");
                    if (mListener != null) {
                        mListener.onAdClosed();
                    }
                    EventLogger.logEvent(context, analyticsName, "onInterstitialDismissed", "");
                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {

                }
            });
            interstitialAd.loadAd();
        } catch (Throwable e) {
            if (mListener != null) {
                mListener.onAdFailed();
            }
            e.printStackTrace();
        }
        return instance;
    }


    @Override
    public boolean isLoaded(Context context) {
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override
    public boolean show(Context context) {
        // Returns the SDK's own show result; unlike the AdMob wrapper, this does not record the
        // show in AdShowCounter.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            return interstitialAd.show();
        }
        return false;
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }
        // Clearing mListener stops this wrapper from forwarding any later event.
        if (mListener != null) {
            mListener = null;
        }
    }
}
