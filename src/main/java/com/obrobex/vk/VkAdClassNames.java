/*
 * Holds the fully qualified names of the four ad adapter classes as constants, taken from the
 * classes so they follow renames.
 */
package com.obrobex.vk;

public class VkAdClassNames {
    public static final String nativeCardClassName = VkNativeCard.class.getName();
    public static final String nativeBannerClassName = VkNativeBanner.class.getName();
    public static final String interstitialClassName = VkInterstitialAd.class.getName();
    public static final String videoClassName = VkVideoAd.class.getName();
}
