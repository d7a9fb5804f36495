/*
 * Loads an SDK NativeAd and builds a single card view from it for NativeMediation. load validates
 * its arguments, may take the card layout id from the config params, creates the ad from the
 * numeric config id with image preloading on, and starts loading. The load callback builds the
 * card with createCardView and passes it to the MediationListener, or reports a failure when no
 * view results. Clicks are forwarded, while show and video events are only logged. destroy
 * detaches the listener and drops the ad, and it shares the object lock with createCardView.
 */
package com.obrobex.vk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.obrobex.baseadlib.ads.AdConfig;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.MediationRequest;
import com.obrobex.baseadlib.ads.mediation.Mediation;
import com.obrobex.baseadlib.ads.mediation.NativeMediation;
import com.obrobex.baseadlib.log.AdLogger;

public class VkNativeCard extends NativeMediation {

    AdConfig adConfig;

    NativeAd nativeAd;

    /**
     * Default card layout; load may replace it from the params bundle.
     */
    int layoutId = R.layout.ad_native_card;

    @Override
    public void load(final Activity activity, MediationRequest adRequest, final Mediation.MediationListener listener) {

        AdLogger.getInstance().log(activity, "VKNativeCard:load");
        if (activity == null
                || adRequest == null
                || adRequest.getConfig() == null
                || listener == null) {
            if (listener == null) {
                throw new IllegalArgumentException("VKNativeCard:Please check MediationListener is right.");
            } else {
                listener.onAdLoadFailed(activity, new AdError("VKNativeCard:Please check params is right."));
            }
            return;
        }

        try {
            adConfig = adRequest.getConfig();
            Bundle bundle = adConfig.getParams();
            // A bundle without layout_id restores the default, while a null bundle keeps the id
            // from an earlier load.
            if (bundle != null) {
                layoutId = bundle.getInt("layout_id", R.layout.ad_native_card);
            }

            // The id must be a decimal integer string. A parse failure is reported as a load
            // failure.
            nativeAd = new NativeAd(Integer.parseInt(adConfig.getId()), activity.getApplicationContext());
            // Images are preloaded by the SDK, and the card shows both the icon and a cover image;
            // video is not preloaded.
            nativeAd.setAutoLoadImages(true);
            nativeAd.setAutoLoadVideo(false);
            nativeAd.setListener(new NativeAd.NativeAdListener() {
                @Override
                public void onLoad(NativeAd ad) {
                    // If createCardView returns null, the load is reported as failed.
                    View nativeView = createCardView(activity);
                    if (listener != null && nativeView != null) {
                        listener.onAdLoad(activity, nativeView);
                    } else if (listener != null) {
                        listener.onAdLoadFailed(activity, new AdError("VKNativeCard:onLoad no view, please check log"));
                    }
                    AdLogger.getInstance().log(activity, "VKNativeCard:onLoad");
                }

                // The SDK's reason text is both logged and included in the error passed to the
                // listener.
                @Override
                public void onNoAd(String reason, NativeAd ad) {
                    AdLogger.getInstance().log(activity, "VKNativeCard:onError " + reason);
                    if (listener != null) {
                        listener.onAdLoadFailed(activity, new AdError("VKNativeCard:onError " + reason));
                    }
                }

                @Override
                public void onShow(NativeAd ad) {
                    AdLogger.getInstance().log(activity, "VKNativeCard:onShow");
                }

                @Override
                public void onClick(NativeAd ad) {
                    AdLogger.getInstance().log(activity, "VKNativeCard:onClick");
                    if (listener != null) {
                        listener.onAdClick(activity);
                    }
                }

                @Override
                public void onVideoComplete(NativeAd ad) {
                    AdLogger.getInstance().log(activity, "VKNativeCard:onVideoComplete");
                }

                @Override
                public void onVideoPause(NativeAd ad) {
                    AdLogger.getInstance().log(activity, "VKNativeCard:onVideoPause");
                }

                @Override
                public void onVideoPlay(NativeAd ad) {
                    AdLogger.getInstance().log(activity, "VKNativeCard:onVideoPlay");
                }
            });

            nativeAd.load();

        } catch (Throwable e) {
            // listener is non-null here, since a null listener throws before the try.
            listener.onAdLoadFailed(activity, new AdError("VKNativeCard:load exception, please check log"));
            AdLogger.getInstance().logError(activity, e);
        }
    }

    /**
     * Synchronized with destroy. Returns null after destroy, or if any step throws.
     */
    private synchronized View createCardView(Context ctx) {
        if (nativeAd == null) {
            return null;
        }
        View nativeView = null;
        try {
            // The card layout, whether the default or one from layout_id, must hold the five ids
            // read below with these view types; otherwise the view stays null and the load is
            // reported as failed.
            View cardView = LayoutInflater.from(ctx).inflate(layoutId, null);

            TextView title = (TextView) cardView.findViewById(R.id.ad_title_textview);
            TextView body = (TextView) cardView.findViewById(R.id.ad_describe_textview);
            TextView cta = (TextView) cardView.findViewById(R.id.ad_action_textview);
            ImageView icon = (ImageView) cardView.findViewById(R.id.ad_icon_imageview);
            ImageView previewImage = (ImageView) cardView.findViewById(R.id.ad_cover_imageview);

            NativePromoBanner banner = nativeAd.getBanner();
            title.setText(banner.getTitle());
            body.setText(banner.getDescription());
            cta.setText(banner.getCtaText());
            if (banner.getIcon() != null) {
                NativeAd.loadImageToView(banner.getIcon(), icon);
            }
            // Icon and cover are set only when the banner supplies them; a missing one leaves its
            // view as the layout defines it.
            if (banner.getImage() != null) {
                NativeAd.loadImageToView(banner.getImage(), previewImage);
            }
            // The card itself is registered with the SDK so that it tracks shows and clicks on it,
            // and it is returned without a wrapper.
            nativeAd.registerView(cardView);
            nativeView = cardView;

        } catch (Throwable e) {
            AdLogger.getInstance().logError(ctx, e);
        }
        return nativeView;
    }



    /**
     * After this, callbacks from the dropped ad no longer reach this object, and createCardView
     * returns null.
     */
    @Override
    public synchronized void destroy(Activity activity) {
        try {
            if (nativeAd != null) {
                nativeAd.setListener(null);
                nativeAd = null;
            }
        } catch (Throwable t) {
            AdLogger.getInstance().logError(activity, t);
        }
    }

}
