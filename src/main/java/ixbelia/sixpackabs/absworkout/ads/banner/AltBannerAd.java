/*
 * Supplies the native ad request for a banner slot, built through AdManager.loadFunnyResultNative,
 * and relays dismissal to an optional AppWallListener; creating, refreshing and tearing down the
 * manager are left to BaseBannerAd.
 */
package ixbelia.sixpackabs.absworkout.ads.banner;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.cylalor.thirtydaylib.util.AdManager;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdRequest;
import com.obrobex.baseadlib.ads.listener.NativeAdListener;

public class AltBannerAd extends BaseBannerAd {
    private long startTime = 0;
    private AppWallListener callback;

    public AltBannerAd(Context context, AppWallListener callback) {
        // The context is kept in the inherited field because createMainAd runs later, when the
        // manager asks its provider for a request.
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
                // The manager field is set to null when the banner closes or fails, so a view
                // arriving afterwards is dropped.
                if (adManager != null) {
                    adManager.setAdView(adView);
                }
            }

            @Override
            public void onAdClick(Context context) {
            }
        });
        return (AdRequest) AdManager.loadFunnyResultNative(context, adRequest);
    }

    @Override
    public AdRequest createAltAd() {
        // Null gives the manager no alternate request.
        return null;
    }
}
