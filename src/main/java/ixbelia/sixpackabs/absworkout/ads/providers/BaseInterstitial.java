/*
 * Shared contract of the network wrappers: a listener slot that subclasses fill, plus load state,
 * show and teardown.
 */
package ixbelia.sixpackabs.absworkout.ads.providers;

import android.content.Context;

public abstract class BaseInterstitial {
    protected InterstitialListener mListener;

    public abstract boolean isLoaded(Context context);

    public abstract boolean show(Context context);

    public abstract void destroy();
}
