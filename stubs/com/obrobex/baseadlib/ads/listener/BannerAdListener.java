package com.obrobex.baseadlib.ads.listener;

/**
 * Stand-in for the ad library's banner listener (com.obrobex.baseadlib.ads.listener).
 */
public interface BannerAdListener extends NativeAdListener {
}
