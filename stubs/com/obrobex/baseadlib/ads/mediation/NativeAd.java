package com.obrobex.baseadlib.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.obrobex.baseadlib.ads.AdConfigList;
import com.obrobex.baseadlib.ads.listener.NativeAdListener;

/**
 * Stand-in for the ad library's native ad (com.obrobex.baseadlib.ads.mediation): a waterfall that hands the
 * loaded ad view to the NativeAdListener.
 */
public class NativeAd extends Waterfall {

    public NativeAd(Activity activity, AdConfigList sources) {
        super(activity, sources);
    }

    @Override
    protected void onLoaded(Context context, View view) {
        if (listener != null) {
            ((NativeAdListener) listener).onAdLoad(context, view);
        }
    }
}
