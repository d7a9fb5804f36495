/*
 * Loads an SDK NativeAd and turns it into a banner view for BannerMediation. load validates its
 * arguments, takes optional layout ids from the config params, creates the ad from the numeric
 * config id and starts loading. The ad's load callback builds the view with createBannerView and
 * hands it to the MediationListener, or reports a failure when no view results. createBannerView
 * fills the inner ad layout from the loaded banner, registers it with the SDK and wraps it in a
 * root layout; it shares the object lock with destroy, which detaches the listener and drops the
 * ad.
 */
package com.obrobex.vk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.obrobex.baseadlib.ads.AdConfig;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.MediationRequest;
import com.obrobex.baseadlib.ads.mediation.BannerMediation;
import com.obrobex.baseadlib.ads.mediation.Mediation;
import com.obrobex.baseadlib.log.AdLogger;

public class VkNativeBanner extends BannerMediation {

    AdConfig adConfig;

    NativeAd nativeAd;

    /**
     * Defaults for the inner ad layout and its wrapper; load may replace both from the params
     * bundle.
     */
    int layoutId = R.layout.ad_native_banner;
    int rootLayoutId = R.layout.ad_native_banner_root;

    @Override
    public void load(final Activity activity, MediationRequest adRequest, final Mediation.MediationListener listener) {

        AdLogger.getInstance().log(activity, "VKNativeBanner:load");
        if (activity == null
                || adRequest == null
                || adRequest.getConfig() == null
                || listener == null) {
            if (listener == null) {
                throw new IllegalArgumentException("VKNativeBanner:Please check MediationListener is right.");
            } else {
                listener.onAdLoadFailed(activity, new AdError("VKNativeBanner:Please check params is right."));
            }
            return;
        }

        try {
            adConfig = adRequest.getConfig();
            Bundle bundle = adConfig.getParams();
            // With a bundle, each missing key falls back to its default layout; with no bundle,
            // the ids from an earlier load on this object are kept.
            if (bundle != null) {
                layoutId = bundle.getInt("layout_id", R.layout.ad_native_banner);
                rootLayoutId = bundle.getInt("root_layout_id", R.layout.ad_native_banner_root);
            }

            // The id must be a decimal integer string. A parse failure is reported as a load failure
            // by the catch below.
            nativeAd = new NativeAd(Integer.parseInt(adConfig.getId()), activity.getApplicationContext());
            // The SDK does not preload images or video; only the icon is put into its view, in
            // createBannerView.
            nativeAd.setAutoLoadImages(false);
            nativeAd.setAutoLoadVideo(false);
            nativeAd.setListener(new NativeAd.NativeAdListener() {
                @Override
                public void onLoad(NativeAd ad) {
                    // The view is built on load. If building fails, createBannerView returns null
                    // and the load is reported as failed.
                    View nativeView = createBannerView(activity);
                    if (listener != null && nativeView != null) {
                        listener.onAdLoad(activity, nativeView);
                    } else if (listener != null) {
                        listener.onAdLoadFailed(activity, new AdError("VKNativeBanner:onLoad no view, please check log"));
                    }
                    AdLogger.getInstance().log(activity, "VKNativeBanner:onLoad");
                }

                @Override
                public void onNoAd(String reason, NativeAd ad) {
                    AdLogger.getInstance().log(activity, "VKNativeBanner:onError " + reason);
                    if (listener != null) {
                        listener.onAdLoadFailed(activity, new AdError("VKNativeBanner:onError " + reason));
                    }
                }

                // Shows and video events are only logged; of the callbacks below, only clicks
                // reach the listener.
                @Override
                public void onShow(NativeAd ad) {
                    AdLogger.getInstance().log(activity, "VKNativeBanner:onShow");
                }

                @Override
                public void onClick(NativeAd ad) {
                    AdLogger.getInstance().log(activity, "VKNativeBanner:onClick");
                    if (listener != null) {
                        listener.onAdClick(activity);
                    }
                }

                @Override
                public void onVideoComplete(NativeAd ad) {
                    AdLogger.getInstance().log(activity, "VKNativeBanner:onVideoComplete");
                }

                @Override
                public void onVideoPause(NativeAd ad) {
                    AdLogger.getInstance().log(activity, "VKNativeBanner:onVideoPause");
                }

                @Override
                public void onVideoPlay(NativeAd ad) {
                    AdLogger.getInstance().log(activity, "VKNativeBanner:onVideoPlay");
                }
            });
            nativeAd.load();

        } catch (Throwable e) {
            // listener is non-null here, because a null listener was rejected above.
            listener.onAdLoadFailed(activity, new AdError("VKNativeBanner:load exception, please check log"));
            AdLogger.getInstance().logError(activity, e);
        }
    }

    /**
     * Runs from the load callback. Returns null when destroy has already run or when any step
     * throws, for instance when a layout lacks a looked-up id.
     */
    private synchronized View createBannerView(Context ctx) {
        if (nativeAd == null) {
            return null;
        }
        View nativeView = null;
        try {
            View adView = LayoutInflater.from(ctx).inflate(layoutId, null);

            // A layout given through layout_id must contain these four ids with these view types;
            // otherwise the cast or setText fails and the view stays null.
            TextView title = (TextView) adView.findViewById(R.id.ad_title_textview);
            TextView body = (TextView) adView.findViewById(R.id.ad_describe_textview);
            TextView cta = (TextView) adView.findViewById(R.id.ad_action_textview);
            ImageView icon = (ImageView) adView.findViewById(R.id.ad_icon_imageview);

            NativePromoBanner banner = nativeAd.getBanner();
            title.setText(banner.getTitle());
            body.setText(banner.getDescription());
            cta.setText(banner.getCtaText());
            // The icon view is filled only when the banner has an icon; otherwise it keeps what
            // the layout sets.
            if (banner.getIcon() != null) {
                NativeAd.loadImageToView(banner.getIcon(), icon);
            }

            // The inner ad view, not the wrapper, is registered with the SDK so that it tracks
            // shows and clicks on it.
            nativeAd.registerView(adView);


            // The root layout must hold a LinearLayout with the container id; the returned view is
            // this wrapper, with the ad view added as its child.
            nativeView = LayoutInflater.from(ctx).inflate(rootLayoutId, null);
            LinearLayout adContainer = (LinearLayout) nativeView.findViewById(R.id.ad_native_banner_root_linearLayout);
            adContainer.addView(adView);

        } catch (Throwable e) {
            AdLogger.getInstance().logError(ctx, e);
        }
        return nativeView;
    }

    /**
     * After this, callbacks from the dropped ad no longer reach this object, and createBannerView
     * returns null; the layout ids are kept.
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

    /**
     * Does nothing; pause and resume requests have no effect on this banner.
     */
    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }
}
