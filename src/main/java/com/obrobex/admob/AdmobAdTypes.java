package com.obrobex.admob;

/**
 * Keys of the AdMob ad sources: each is the class name of the adapter that serves it. Only the
 * interstitial adapter is in this project; the waterfall skips a source whose adapter is absent.
 */
public class AdmobAdTypes {
    public static final String NATIVE = "com.obrobex.admob.AdmobNativeCard";
    public static final String NATIVE_BANNER = "com.obrobex.admob.AdmobNativeBanner";
    public static final String BANNER = "com.obrobex.admob.AdmobBanner";
    public static final String INTERSTITIAL = AdmobInterstitial.class.getName();
}
