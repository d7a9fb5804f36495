package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

import adplaceholder.PlaceholderAdActivity;

/**
 * Stand-in for MoPub (com.mopub.mobileads): a banner view that never touches a network. It loads for a
 * non-empty ad unit id and then holds the placeholder ad.
 */
public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * This stub reports every failure as NO_FILL and never calls onBannerClicked, onBannerExpanded
     * or onBannerCollapsed; the MoPub SDK reports the failure's cause and those events.
     */
    public void loadAd() {
        PlaceholderAdActivity.load(adUnitId, new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                addView(PlaceholderAdActivity.view(getContext()));
                if (listener != null) {
                    listener.onBannerLoaded(MoPubView.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
