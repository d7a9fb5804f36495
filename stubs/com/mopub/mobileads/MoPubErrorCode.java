package com.mopub.mobileads;

/**
 * Stand-in for MoPub (com.mopub.mobileads): why an ad did not load.
 */
public enum MoPubErrorCode {
    NO_FILL(3);

    private final int intCode;

    MoPubErrorCode(int intCode) {
        this.intCode = intCode;
    }

    public int getIntCode() {
        return intCode;
    }
}
