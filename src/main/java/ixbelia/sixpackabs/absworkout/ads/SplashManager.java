/*
 * Loads one native ad view per manager instance and places it into a caller's container. load
 * starts a request through AdManager.loadCalendarNative only when no loader exists. Its listener
 * stores the returned view and posts ActionEvent(1) on the default EventBus, so a screen can then
 * call show. show moves the stored view out of any earlier parent into the given ViewGroup.
 * release destroys the loaders and clears the singleton, so the next getInstance builds a new
 * manager.
 */
package ixbelia.sixpackabs.absworkout.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cylalor.thirtydaylib.event.ActionEvent;
import com.cylalor.thirtydaylib.util.AdManager;
import com.obrobex.baseadlib.ads.AdRequest;
import com.obrobex.baseadlib.ads.listener.NativeAdListener;
import com.obrobex.baseadlib.ads.mediation.NativeAd;

import org.greenrobot.eventbus.EventBus;

public class SplashManager {
    private static SplashManager instance;
    private View adView;
    private NativeAd adLoader;
    private View pendingView;
    private NativeAd nextAdLoader;
    private boolean adShown;
    private long shownTime;
    private long loadTime;

    public static synchronized SplashManager getInstance() {
        if(instance == null) {
            instance = new SplashManager();
        }
        return instance;
    }

    /**
     * Once a loader exists, further calls do nothing until release, whether the load is still
     * running or done.
     */
    public synchronized void load(Activity activity) {
        if(adLoader != null) {
            return;
        }

        if(activity == null) {
            return;
        }

        AdRequest adRequest = new AdRequest(new NativeAdListener() {
            @Override
            public void onAdClick(Context context) {
            }

            @Override
            public void onAdLoadFailed(Context context, com.obrobex.baseadlib.ads.AdError adError) {
            }

            @Override
            public void onAdLoad(Context context, View view) {
                // Only a non-null view is kept and announced; failures leave adView null, so show
                // returns false.
                if (view != null) {
                    adView = view;
                    // notify that the ad view is ready
                    EventBus.getDefault().post(new ActionEvent(1));
                }
            }
        });
        adLoader = new NativeAd(activity, AdManager.loadCalendarNative(activity, adRequest));
        loadTime = System.currentTimeMillis();
    }

    public boolean show(Activity activity, ViewGroup viewGroup) {
        try {
            // More than 30000 ms after shownTime, a waiting pendingView and nextAdLoader replace
            // the current pair, and the old loader is destroyed first.
            if(System.currentTimeMillis() - shownTime > 30 * 1000) {
                if(pendingView != null) {
                    if(adLoader != null) {
                        adLoader.destroy(activity);
                        adLoader = null;
                    }

                    adLoader = nextAdLoader;
                    nextAdLoader = null;
                    adView = pendingView;
                    pendingView = null;
                    shownTime = System.currentTimeMillis();
                }
            }

            if(adView != null) {
                // shownTime is set only on the first display, so showing again does not restart
                // the 30 s window.
                if(!adShown) {
                    shownTime = System.currentTimeMillis();
                }

                adShown = true;
                viewGroup.removeAllViews();
                // An Android View may have only one parent, so it is detached before addView; this
                // clears every child of the old container.
                ViewGroup parent = (ViewGroup)adView.getParent();
                if(parent != null) {
                    parent.removeAllViews();
                }
                viewGroup.addView(adView);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void release(Activity activity) {
        if(adLoader != null) {
            adLoader.destroy(activity);
            adLoader = null;
        }
        if(nextAdLoader != null) {
            nextAdLoader.destroy(activity);
            nextAdLoader = null;
        }
        adView = null;
        pendingView = null;
        // Dropping the singleton means the next getInstance returns a fresh manager with no
        // loader.
        instance = null;
    }

    public void onResume() {

    }

    public void onPause() {

    }
}
