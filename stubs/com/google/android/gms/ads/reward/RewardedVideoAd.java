package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import adplaceholder.PlaceholderAdActivity;

/**
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.reward): a rewarded video that never touches a
 * network. It loads for a non-empty unit id; nothing in the app shows one.
 */
public class RewardedVideoAd {

    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        PlaceholderAdActivity.load(adUnitId, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(3); // no fill
                }
            }
        });
    }

    public void destroy(Context context) {
        listener = null;
    }
}
