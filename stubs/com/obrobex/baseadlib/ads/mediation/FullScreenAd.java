package com.obrobex.baseadlib.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.obrobex.baseadlib.ads.AdConfigList;
import com.obrobex.baseadlib.ads.listener.FullScreenAdListener;

/**
 * Stand-in for the ad library's full-screen ad (com.obrobex.baseadlib.ads.mediation): a waterfall over
 * interstitial adapters that shows the one that loaded and reports its show and close.
 */
public class FullScreenAd extends Waterfall {

    public FullScreenAd(Activity activity, AdConfigList sources) {
        super(activity, sources);
    }

    public boolean isLoaded() {
        return mediation instanceof InterstitialMediation && ((InterstitialMediation) mediation).isLoaded();
    }

    public boolean show() {
        if (isLoaded() && ((InterstitialMediation) mediation).show()) {
            if (listener != null) {
                ((FullScreenAdListener) listener).onAdShow(activity);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onLoaded(Context context, View view) {
    }

    @Override
    protected void onClosed(Context context) {
        if (listener != null) {
            ((FullScreenAdListener) listener).onAdClose(context);
        }
    }
}
