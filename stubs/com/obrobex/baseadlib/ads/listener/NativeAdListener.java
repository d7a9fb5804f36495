package com.obrobex.baseadlib.ads.listener;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad library's native ad listener (com.obrobex.baseadlib.ads.listener): hears the loaded
 * ad view.
 */
public interface NativeAdListener extends AdListener {

    void onAdLoad(Context context, View view);
}
