package com.obrobex.baseadlib.ads.mediation;

/**
 * Stand-in for the ad library's rewarded video adapter (com.obrobex.baseadlib.ads.mediation).
 */
public abstract class VideoMediation extends Mediation {
}
