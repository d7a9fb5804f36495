package com.obrobex.baseadlib.ads.mediation;

/**
 * Stand-in for the ad library's interstitial adapter (com.obrobex.baseadlib.ads.mediation).
 */
public abstract class InterstitialMediation extends Mediation {

    /** Returns true only if the ad was put on screen. */
    public abstract boolean show();

    public abstract boolean isLoaded();
}
