package com.mopub.common;

/**
 * Stand-in for MoPub (com.mopub.common): the reward a rewarded video grants.
 */
public class MoPubReward {
}
