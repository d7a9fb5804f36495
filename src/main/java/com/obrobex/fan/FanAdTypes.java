package com.obrobex.fan;

/**
 * Keys of the Audience Network ad sources: each is the class name of the adapter that serves it.
 * None of these adapters is in this project, so the waterfall skips these sources.
 */
public class FanAdTypes {
    public static final String NATIVE = "com.obrobex.fan.FanNativeCard";
    public static final String NATIVE_BANNER = "com.obrobex.fan.FanNativeBanner";
    public static final String BANNER = "com.obrobex.fan.FanBanner";
    public static final String INTERSTITIAL = "com.obrobex.fan.FanInterstitial";
}
