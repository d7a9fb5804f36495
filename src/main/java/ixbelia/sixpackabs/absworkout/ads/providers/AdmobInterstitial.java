/*
 * Wraps a Google Mobile Ads InterstitialAd behind BaseInterstitial and reports load, click, close
 * and failure to the InterstitialListener given to getInstance. One shared instance is
 * reconfigured by each getInstance call. The latest unit id and listener therefore apply to the
 * next load and to callbacks from any load still running. A new ad is kept in interstitialAd only
 * after onAdLoaded fires. show consumes it and records the show in AdShowCounter.
 */
package ixbelia.sixpackabs.absworkout.ads.providers;

import android.content.Context;
import android.util.Log;

import com.cylalor.thirtydaylib.util.EventLogger;

public class AdmobInterstitial extends BaseInterstitial {
    private final String analyticsName = "InterstitialAdAdmob";
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private static AdmobInterstitial instance;
    private String adUnitId = "";

    /**
     * Every call overwrites the unit id and listener of the single instance, replacing whatever an
     * earlier caller set.
     */
    public static synchronized AdmobInterstitial getInstance(Context context, String adUnitId, InterstitialListener listener) {
        if (instance == null) {
            instance = new AdmobInterstitial();
        }
        instance.adUnitId = adUnitId;
        instance.mListener = listener;

        return instance;
    }

    public synchronized BaseInterstitial load(final Context context) {
        try {
            Log.e("InterstitialAd-admob", "init");
            // Each load builds a new ad on the application context; a previously loaded ad stays
            // in the field until this one loads.
            final com.google.android.gms.ads.InterstitialAd ad = new com.google.android.gms.ads.InterstitialAd(context.getApplicationContext());
            ad.setAdUnitId(adUnitId);
            ad.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (ad != null) {
                        // Detaching the listener stops further events from this failed ad.
                        ad.setAdListener(null);
                    }
                    if (mListener != null) {
                        mListener.onAdFailed();
                    }
                    Log.e("InterstitialAd-admob","onAdFailedToLoad:"+errorCode);
                    EventLogger.logEvent(context, analyticsName, "onAdFailedToLoad", "");
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    if (mListener != null) {
                        mListener.onAdClicked();
                    }
                    EventLogger.logEvent(context, analyticsName, "onAdLeftApplication", "");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (ad != null) {
                        interstitialAd = ad;
                        Log.e("InterstitialAd-admob","onAdLoaded");
                    }
                    if (mListener != null) {
                        mListener.onAdLoaded();
                    }
                    EventLogger.logEvent(context, analyticsName, "onAdLoaded", "");
                }

                @Override
                public void onAdClosed() {
                    if (mListener != null) {
                        mListener.onAdClosed();
                    }
                    EventLogger.logEvent(context, analyticsName, "onAdClosed", "");
                }
            });
            ad.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        }catch (Exception e) {
            if (mListener != null) {
                mListener.onAdFailed();
            }
            e.printStackTrace();
        }catch (Error e) {
            if (mListener != null) {
                mListener.onAdFailed();
            }
            e.printStackTrace();
        }
        // Returns the shared instance, which FullScreenAds stores as its current ad.
        return instance;
    }

    @Override
    public synchronized boolean isLoaded(Context context) {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    public synchronized boolean show(Context context) {
        boolean result=false;
        if (isLoaded(context)) {
            try {
                if (interstitialAd != null) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        // The show time and the daily count are recorded only when the SDK
                        // reported the ad loaded and show was called.
                        AdShowCounter.getInstance().recordShown(context);
                        AdShowCounter.getInstance().incrementDailyCount(context);
                        result = true;
                        Log.e("InterstitialAd-admob", "show");
                    }
                    // Cleared after every show attempt, so each loaded ad is shown at most once
                    // and isLoaded turns false.
                    interstitialAd = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public synchronized void destroy() {
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
        // The anonymous listener reads mListener at call time, so events arriving after destroy
        // reach no listener.
        mListener = null;
    }
}
