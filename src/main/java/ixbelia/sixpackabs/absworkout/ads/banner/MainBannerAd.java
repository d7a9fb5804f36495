/*
 * Builds the native banner request through AdManager.loadFunnyIndexNative and forwards dismissal
 * to an optional AppWallListener; BaseBannerAd owns the manager's creation, refresh and teardown.
 */
package ixbelia.sixpackabs.absworkout.ads.banner;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.cylalor.thirtydaylib.util.AdManager;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdRequest;
import com.obrobex.baseadlib.ads.listener.NativeAdListener;

public class MainBannerAd extends BaseBannerAd {
    private long startTime = 0;
    private AppWallListener callback;

    public MainBannerAd(Context context, AppWallListener callback) {
        // Kept for createMainAd, which runs only when the manager pulls a request from its
        // provider.
        this.context = context;
        this.callback = callback;
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onAdDismissed() {
        if (callback != null) {
            callback.onAdClosed();
        }
    }

    @Override
    public AdRequest createMainAd() {
        AdRequest adRequest = new AdRequest(new NativeAdListener() {
            @Override
            public void onAdLoadFailed(Context context, AdError error) {
                Log.e("ad_log", error.toString());
            }

            @Override
            public void onAdLoad(Context context, View adView) {
                // A view that loads after close or error finds the manager already null and is
                // ignored.
                if (adManager != null) {
                    adManager.setAdView(adView);
                }
            }

            @Override
            public void onAdClick(Context context) {
            }
        });
        return (AdRequest) AdManager.loadFunnyIndexNative(context, adRequest);
    }

    @Override
    public AdRequest createAltAd() {
        // No alternate request is offered to the manager.
        return null;
    }
}
