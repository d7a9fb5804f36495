package com.obrobex.baseadlib.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.MediationRequest;

/**
 * Stand-in for the ad library's network adapter contract (com.obrobex.baseadlib.ads.mediation). The
 * waterfall creates an adapter by its class name, loads it, and hears the result through the listener.
 */
public abstract class Mediation {

    public abstract void load(Activity activity, MediationRequest request, MediationListener listener);

    public abstract void destroy(Activity activity);

    public interface MediationListener {

        /** The view is null for a full-screen ad. */
        void onAdLoad(Context context, View view);

        void onAdLoadFailed(Context context, AdError adError);

        void onAdClick(Context context);

        void onAdClosed(Context context);
    }
}
