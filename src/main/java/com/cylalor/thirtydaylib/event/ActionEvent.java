package com.cylalor.thirtydaylib.event;

/**
 * EventBus event that an ad view is ready: type 1 from the SplashManager, type 2 from the
 * NativeAdManager.
 */
public class ActionEvent {
    public final int type;

    public ActionEvent(int type) {
        this.type = type;
    }
}
