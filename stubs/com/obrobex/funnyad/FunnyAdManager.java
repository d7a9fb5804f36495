package com.obrobex.funnyad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdRequest;
import com.obrobex.baseadlib.ads.mediation.NativeAd;
import com.obrobex.funnyad.effects.AdEffect;

import java.util.List;

/**
 * Stand-in for the maker's funny-banner library (com.obrobex.funnyad). show loads the provider's main ad
 * through the native-ad waterfall, then its alternative when the main one fails; when both fail it reports
 * an error. The view that the app hands back through setAdView goes into the container with a close
 * control, and a new main ad is loaded every refresh interval.
 */
public class FunnyAdManager {

    public interface AdProvider {
        AdRequest getMainAd();

        AdRequest getAltAd();

        int getRefreshInterval();

        List<AdEffect> getEffects();
    }

    public interface AdListener {
        void onClosed();

        void onError();
    }

    private final Activity activity;
    private final AdProvider provider;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private FrameLayout container;
    private NativeAd ad;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            load(provider.getMainAd(), true);
        }
    };

    public FunnyAdManager(Activity activity, AdProvider provider) {
        this.activity = activity;
        this.provider = provider;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void show(FrameLayout container) {
        this.container = container;
        load(provider.getMainAd(), true);
    }

    private void load(AdRequest request, final boolean main) {
        if (ad != null) {
            ad.destroy(activity);
        }
        ad = new NativeAd(activity, request) {
            @Override
            protected void onFailed(Context context, AdError adError) {
                super.onFailed(context, adError);
                AdRequest alt = main ? provider.getAltAd() : null;
                if (alt != null) {
                    load(alt, false);
                } else if (adListener != null) {
                    adListener.onError();
                }
            }
        };
    }

    public void setAdView(View view) {
        container.removeAllViews();
        container.addView(view);
        TextView close = new TextView(activity);
        close.setText("\u2715");
        close.setPadding(16, 8, 16, 8);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onClosed();
                }
            }
        });
        container.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, provider.getRefreshInterval());
    }

    public void destroy(Activity activity) {
        handler.removeCallbacks(refresh);
        if (ad != null) {
            ad.destroy(activity);
            ad = null;
        }
        if (container != null) {
            container.removeAllViews();
        }
    }
}
