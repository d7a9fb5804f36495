package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for MoPub (com.mopub.common): the SDK entry point. Initialising needs no network here, so it
 * finishes on the main thread at once.
 */
public class MoPub {

    private static boolean initialized;

    public static boolean isSdkInitialized() {
        return initialized;
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    /** The stand-in holds nothing for an activity, so there is nothing to release. */
    public static void onDestroy(Activity activity) {
    }
}
