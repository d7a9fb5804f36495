/*
 * Wraps a FunnyAdManager around a subclass's ad requests: loadAd creates the manager once, gives
 * it a provider that calls back into createMainAd, createAltAd and the refresh interval, and shows
 * it in the given container. Closing or an error destroys and clears the manager before
 * onAdDismissed runs, so the next loadAd builds a fresh one; destroy does the same cleanup without
 * the callback.
 */
package ixbelia.sixpackabs.absworkout.ads.banner;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.obrobex.baseadlib.ads.AdRequest;
import com.obrobex.funnyad.FunnyAdManager;
import com.obrobex.funnyad.effects.AdEffect;

import java.util.List;

public abstract class BaseBannerAd {
    protected FunnyAdManager adManager;
    protected Context context;
    /**
     * 1000 * 60 = 60000, read by the manager through getRefreshInterval each time the provider is
     * asked.
     */
    protected int refreshInterval = 1000 * 60;

    public void loadAd(final Activity activity, FrameLayout bannerContainer) {
        // A second call while a manager exists, or a call with a null activity, does nothing.
        if (adManager == null && activity != null) {
            adManager = new FunnyAdManager(activity, new FunnyAdManager.AdProvider() {
                @Override
                public AdRequest getMainAd() {
                    return createMainAd();
                }

                @Override
                public AdRequest getAltAd() {
                    return createAltAd();
                }

                @Override
                public int getRefreshInterval() {
                    return refreshInterval;
                }

                @Override
                public List<AdEffect> getEffects() {
                    return null;
                }
            });
            adManager.setAdListener(new FunnyAdManager.AdListener() {
                @Override
                public void onClosed() {
                    if (adManager != null) {
                        // Clearing the field lets a later loadAd create a new manager and makes
                        // late ad loads in subclasses skip setAdView.
                        adManager.destroy(activity);
                        adManager = null;
                    }
                    onAdDismissed();
                }

                @Override
                public void onError() {
                    if (adManager != null) {
                        adManager.destroy(activity);
                        adManager = null;
                    }
                    onAdDismissed();
                }
            });
            adManager.show(bannerContainer);
        }
    }

    public void destroy(Activity activity) {
        if (adManager != null) {
            adManager.destroy(activity);
            adManager = null;
        }
    }

    protected abstract void onAdDismissed();

    public abstract AdRequest createMainAd();

    public abstract AdRequest createAltAd();
}
