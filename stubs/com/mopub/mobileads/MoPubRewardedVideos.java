package com.mopub.mobileads;

import adplaceholder.PlaceholderAdActivity;

/**
 * Stand-in for MoPub (com.mopub.mobileads): rewarded videos, which never touch a network. One listener
 * serves the whole process; a video loads for a non-empty ad unit id, and nothing in the app shows one.
 */
public class MoPubRewardedVideos {

    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        PlaceholderAdActivity.load(adUnitId, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoLoadSuccess(adUnitId);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }
}
