package com.mopub.common;

/**
 * Stand-in for MoPub (com.mopub.common): the SDK's start-up settings, built from any of the app's ad unit
 * ids.
 */
public class SdkConfiguration {

    public static class Builder {

        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
