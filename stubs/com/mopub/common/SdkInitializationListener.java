package com.mopub.common;

/**
 * Stand-in for MoPub (com.mopub.common): hears that the SDK is ready.
 */
public interface SdkInitializationListener {

    void onInitializationFinished();
}
