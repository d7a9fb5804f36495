/*
 * Starts the MoPub SDK and checks the Android version for the ad adapters in this package. initSdk
 * initializes the SDK only when it is not already up, then reports completion through InitCallback
 * in both cases. Each adapter calls isSdkSupported first and then initSdk before it builds its ad
 * object inside the callback.
 */
package com.obrobex.mopub;

import android.content.Context;
import android.os.Build;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;

public class MoPubHelper {

    /**
     * Fully qualified names of the three adapter classes, read from their class literals.
     */
    public static final String videoAdapterClassName = MopubVideoAdapter.class.getName();
    public static final String bannerAdapterClassName = MopubBannerAdapter.class.getName();
    public static final String interstitialAdapterClassName = MopubInterstitialAdapter.class.getName();

    /**
     * Any Throwable from the SDK is printed and swallowed, and in that case the callback is not
     * called.
     */
    public static void initSdk(Context ctx, String adUnitId, final InitCallback callback) {
        try {
            if (!MoPub.isSdkInitialized()) {
                SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(adUnitId).build();

                // The callback runs later, when the SDK reports that initialization has finished.
                MoPub.initializeSdk(ctx, sdkConfiguration, new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                        if (callback != null) {
                            callback.onInitFinished();
                        }
                    }
                });

            } else {
                // If the SDK is already initialized, the callback runs at once on the caller's
                // thread, before initSdk returns.
                if (callback != null) {
                    callback.onInitFinished();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean isSdkSupported(Context context) {
        // API level 16 (Jelly Bean) or newer is accepted; the context argument does not affect the
        // result.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    interface InitCallback {
        void onInitFinished();
    }
}
