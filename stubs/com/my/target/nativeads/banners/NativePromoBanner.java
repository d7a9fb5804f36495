package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;

/**
 * Stand-in for myTarget (com.my.target.nativeads.banners): the content of a native ad. The placeholder
 * ad has the title "Ad" and no text or images beside it.
 */
public class NativePromoBanner {

    public String getTitle() {
        return "Ad";
    }

    public String getDescription() {
        return "";
    }

    public String getCtaText() {
        return "";
    }

    public ImageData getIcon() {
        return null;
    }

    public ImageData getImage() {
        return null;
    }
}
