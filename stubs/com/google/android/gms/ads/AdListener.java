package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): the ad events, each a no-op to override.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
