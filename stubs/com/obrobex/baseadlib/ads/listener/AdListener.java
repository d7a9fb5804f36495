package com.obrobex.baseadlib.ads.listener;

import android.content.Context;

import com.obrobex.baseadlib.ads.AdError;

/**
 * Stand-in for the ad library's listeners (com.obrobex.baseadlib.ads.listener): what every kind of ad
 * reports to the app.
 */
public interface AdListener {

    void onAdClick(Context context);

    void onAdLoadFailed(Context context, AdError adError);
}
