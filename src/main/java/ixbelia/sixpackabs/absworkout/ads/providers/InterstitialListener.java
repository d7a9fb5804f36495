/*
 * Callbacks that the wrappers and FullScreenAds use to report an ad's load, click, close and final
 * failure.
 */
package ixbelia.sixpackabs.absworkout.ads.providers;

public interface InterstitialListener {
    void onAdLoaded();
    void onAdClicked();
    void onAdClosed();
    void onAdFailed();
}
