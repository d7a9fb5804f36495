/*
 * Each load goes to the placeholder activity and ignores its request, unlike Google Mobile Ads,
 * which sends the request's targeting with the load.
 */
package com.google.android.gms.ads;

import android.content.Context;

import adplaceholder.PlaceholderAdActivity;

/**
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): an interstitial that never touches a
 * network. It loads for a non-empty unit id and shows the full-screen placeholder.
 */
public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        PlaceholderAdActivity.load(adUnitId, new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(3); // no fill
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        PlaceholderAdActivity.show(context, new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }
}
