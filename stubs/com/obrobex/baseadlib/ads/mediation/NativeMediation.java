package com.obrobex.baseadlib.ads.mediation;

/**
 * Stand-in for the ad library's native ad adapter (com.obrobex.baseadlib.ads.mediation).
 */
public abstract class NativeMediation extends Mediation {
}
