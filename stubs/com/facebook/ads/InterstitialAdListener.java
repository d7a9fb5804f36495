package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network (com.facebook.ads): interstitial events.
 */
public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
