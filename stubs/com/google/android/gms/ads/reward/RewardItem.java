package com.google.android.gms.ads.reward;

/**
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.reward): the reward a video grants.
 */
public interface RewardItem {
}
