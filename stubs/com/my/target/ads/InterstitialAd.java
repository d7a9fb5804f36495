package com.my.target.ads;

import android.content.Context;

import adplaceholder.PlaceholderAdActivity;

/**
 * Stand-in for myTarget (com.my.target.ads): an interstitial that never touches a network. It loads for a
 * positive slot id and shows the full-screen placeholder.
 */
public class InterstitialAd {

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);
    }

    private final int slotId;
    private final Context context;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(int slotId, Context context) {
        this.slotId = slotId;
        this.context = context;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        PlaceholderAdActivity.load(slotId > 0 ? String.valueOf(slotId) : "", new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onLoad(InterstitialAd.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAd("No ad", InterstitialAd.this);
                }
            }
        });
    }

    /**
     * This stub never calls onClick or onVideoCompleted, which the myTarget SDK calls when the
     * user taps the ad or a video ad plays to its end.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        PlaceholderAdActivity.show(context, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDismiss(InterstitialAd.this);
                }
            }
        });
        if (listener != null) {
            listener.onDisplay(this);
        }
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
