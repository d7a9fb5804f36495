package com.my.target.nativeads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.my.target.common.models.ImageData;
import com.my.target.nativeads.banners.NativePromoBanner;

import adplaceholder.PlaceholderAdActivity;

/**
 * Stand-in for myTarget (com.my.target.nativeads): a native ad that never touches a network. It loads the
 * placeholder content for a positive slot id; the app builds the view from it and registers it, and a tap
 * on that view is reported as a click.
 */
public class NativeAd {

    public interface NativeAdListener {
        void onLoad(NativeAd ad);

        void onNoAd(String reason, NativeAd ad);

        void onShow(NativeAd ad);

        void onClick(NativeAd ad);

        void onVideoComplete(NativeAd ad);

        void onVideoPause(NativeAd ad);

        void onVideoPlay(NativeAd ad);
    }

    private final int slotId;
    private NativeAdListener listener;
    private NativePromoBanner banner;

    public NativeAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    /** The placeholder has no images to load. */
    public void setAutoLoadImages(boolean autoLoadImages) {
    }

    /** The placeholder has no video to load. */
    public void setAutoLoadVideo(boolean autoLoadVideo) {
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        PlaceholderAdActivity.load(slotId > 0 ? String.valueOf(slotId) : "", new Runnable() {
            @Override
            public void run() {
                banner = new NativePromoBanner();
                if (listener != null) {
                    listener.onLoad(NativeAd.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAd("No ad", NativeAd.this);
                }
            }
        });
    }

    public NativePromoBanner getBanner() {
        return banner;
    }

    public void registerView(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(NativeAd.this);
                }
            }
        });
    }

    /** No image data is ever served, so there is nothing to load into the view. */
    public static void loadImageToView(ImageData imageData, ImageView imageView) {
    }
}
