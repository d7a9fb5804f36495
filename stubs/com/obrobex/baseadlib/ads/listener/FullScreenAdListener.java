package com.obrobex.baseadlib.ads.listener;

import android.content.Context;

/**
 * Stand-in for the ad library's full-screen ad listener (com.obrobex.baseadlib.ads.listener).
 */
public interface FullScreenAdListener extends AdListener {

    void onAdShow(Context context);

    void onAdClose(Context context);
}
