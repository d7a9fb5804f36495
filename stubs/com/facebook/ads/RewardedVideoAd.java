package com.facebook.ads;

import android.content.Context;

import adplaceholder.PlaceholderAdActivity;

/**
 * Stand-in for Facebook Audience Network (com.facebook.ads): a rewarded video that never touches a network.
 * It loads for a non-empty placement id; nothing in the app shows one.
 */
public class RewardedVideoAd implements Ad {

    private final String placementId;
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        PlaceholderAdActivity.load(placementId, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(RewardedVideoAd.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(RewardedVideoAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /** A bid is answered like a plain request: the stand-in has no auction. */
    public void loadAdFromBid(String bidPayload) {
        loadAd();
    }

    public void destroy() {
        listener = null;
    }
}
