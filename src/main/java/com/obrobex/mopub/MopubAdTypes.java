package com.obrobex.mopub;

/**
 * Keys of the MoPub ad sources: the class names of the adapters that serve them.
 */
public class MopubAdTypes {
    public static final String BANNER = MoPubHelper.bannerAdapterClassName;
    public static final String INTERSTITIAL = MoPubHelper.interstitialAdapterClassName;
}
