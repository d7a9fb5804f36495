package com.obrobex.vk;

/**
 * Keys of the VK (myTarget) ad sources: the class names of the adapters that serve them.
 */
public class VkAdTypes {
    public static final String NATIVE = VkAdClassNames.nativeCardClassName;
    public static final String NATIVE_BANNER = VkAdClassNames.nativeBannerClassName;
    public static final String INTERSTITIAL = VkAdClassNames.interstitialClassName;
}
