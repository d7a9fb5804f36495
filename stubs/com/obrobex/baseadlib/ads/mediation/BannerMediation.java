package com.obrobex.baseadlib.ads.mediation;

/**
 * Stand-in for the ad library's banner adapter (com.obrobex.baseadlib.ads.mediation).
 */
public abstract class BannerMediation extends Mediation {

    public abstract void pause();

    public abstract void resume();
}
