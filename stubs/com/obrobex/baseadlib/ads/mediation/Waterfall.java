package com.obrobex.baseadlib.ads.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.obrobex.baseadlib.ads.AdConfig;
import com.obrobex.baseadlib.ads.AdConfigList;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdRequest;
import com.obrobex.baseadlib.ads.MediationRequest;
import com.obrobex.baseadlib.ads.listener.AdListener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Stand-in for the ad library's mediation waterfall (com.obrobex.baseadlib.ads.mediation). It starts on
 * creation and walks the sources in order: it creates the adapter each source names by class name
 * (skipping a source with no adapter), loads it, and takes the first one that loads. After a failure, or
 * when an adapter has not answered within LOAD_TIMEOUT_MS, it destroys that adapter and moves on. The
 * outcome and later clicks and closes reach the listener of the AdRequest on the main thread.
 */
public abstract class Waterfall {

    static final long LOAD_TIMEOUT_MS = 15000;

    protected final Activity activity;
    protected final AdListener listener;
    /** The adapter that loaded, once one has. */
    protected Mediation mediation;
    private final Iterator<AdConfig> sources;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Attempt attempt;
    private boolean destroyed;

    protected Waterfall(Activity activity, AdConfigList sources) {
        this.activity = activity;
        this.listener = sources instanceof AdRequest ? ((AdRequest) sources).getListener() : null;
        this.sources = new ArrayList<>(sources).iterator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadNext();
            }
        });
    }

    /** Reports the loaded ad; the view is null for a full-screen ad. */
    protected abstract void onLoaded(Context context, View view);

    /** Reports that every source failed. */
    protected void onFailed(Context context, AdError adError) {
        if (listener != null) {
            listener.onAdLoadFailed(context, adError);
        }
    }

    protected void onClosed(Context context) {
    }

    private void loadNext() {
        while (!destroyed && sources.hasNext()) {
            AdConfig source = sources.next();
            Mediation adapter = createAdapter(source.getKey());
            if (adapter != null) {
                attempt = new Attempt(adapter);
                handler.postDelayed(attempt, LOAD_TIMEOUT_MS);
                adapter.load(activity, new MediationRequest(source), attempt);
                return;
            }
        }
        if (!destroyed) {
            onFailed(activity, new AdError("no fill"));
        }
    }

    private static Mediation createAdapter(String className) {
        try {
            return (Mediation) Class.forName(className).newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public void destroy(Activity activity) {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        if (attempt != null) {
            attempt.adapter.destroy(activity);
            attempt = null;
        }
        if (mediation != null) {
            mediation.destroy(activity);
            mediation = null;
        }
    }

    /** One adapter's load; its timeout is itself as a Runnable. Answers from an abandoned load are dropped. */
    private class Attempt implements Mediation.MediationListener, Runnable {

        final Mediation adapter;

        Attempt(Mediation adapter) {
            this.adapter = adapter;
        }

        private void onMain(final Runnable event) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        event.run();
                    }
                }
            });
        }

        @Override
        public void run() {
            if (attempt == this) {
                handler.removeCallbacks(this);
                attempt = null;
                adapter.destroy(activity);
                loadNext();
            }
        }

        @Override
        public void onAdLoad(final Context context, final View view) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (attempt == Attempt.this) {
                        handler.removeCallbacks(Attempt.this);
                        attempt = null;
                        mediation = adapter;
                        onLoaded(context, view);
                    }
                }
            });
        }

        @Override
        public void onAdLoadFailed(Context context, AdError adError) {
            onMain(this);
        }

        @Override
        public void onAdClick(final Context context) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (mediation == adapter && listener != null) {
                        listener.onAdClick(context);
                    }
                }
            });
        }

        @Override
        public void onAdClosed(final Context context) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (mediation == adapter) {
                        onClosed(context);
                    }
                }
            });
        }
    }
}
