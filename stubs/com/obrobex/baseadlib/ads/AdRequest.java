package com.obrobex.baseadlib.ads;

import com.obrobex.baseadlib.ads.listener.AdListener;

/**
 * Stand-in for the ad library's ad request (com.obrobex.baseadlib.ads): the list of ad sources together
 * with the listener that hears the outcome.
 */
public class AdRequest extends AdConfigList {

    private final AdListener listener;

    public AdRequest(AdListener listener) {
        this.listener = listener;
    }

    public AdListener getListener() {
        return listener;
    }
}
