/*
 * Base activity that applies the locale saved under "td_locale" before the superclass creates the
 * window, then inflates the subclass layout and runs its setup hooks. A private stopped flag is
 * cleared in onCreate, onStart and onResume and set in onStop and on saving state; while it is
 * set, key and back presses are swallowed. A banner ad is built lazily from onResume and then
 * resumed, paused and destroyed with the activity. Each onCreate, onResume, onPause and onDestroy
 * also writes a line to CrashLogger.
 */
package com.cylalor.thirtydaylib.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zj.lib.tts.TtsManager;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.common.SharedState;
import com.cylalor.thirtydaylib.util.AdManager;
import com.cylalor.thirtydaylib.util.CrashLogger;
import com.cylalor.thirtydaylib.util.EventLogger;
import com.cylalor.thirtydaylib.util.LocaleHelper;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.obrobex.baseadlib.ads.AdError;
import com.obrobex.baseadlib.ads.AdRequest;
import com.obrobex.baseadlib.ads.banner.BannerAd;
import com.obrobex.baseadlib.ads.listener.BannerAdListener;
import com.obrobex.firebase_analytics.FirebaseTracker;

/**
 * Base screen: sets the locale, inflates getLayoutId(), then calls findViews, initViews, initData,
 * setupActionBar and initListeners in that order, and runs a banner ad tied to the lifecycle.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public LinearLayout adLayout;
    protected BannerAd adManager;
    /**
     * Filled from getActivityName() in onCreate, with null replaced by "".
     */
    protected String activityName = "";
    /**
     * Creation timestamp in milliseconds; onResume logs timingLog once if more than 3000 ms have
     * passed (created at 1000, resumed at 4500 gives 3500, so it logs), then zeroes this so later
     * resumes skip it.
     */
    public long createTime = 0;
    public boolean loadFlag = false;
    /**
     * Cleared in onCreate when the display is at most 320 pixels wide, which makes loadAds return
     * at once.
     */
    public boolean showAds = true;
    /**
     * Nothing in this class appends to it; its text is sent as the "界面加载" event by the timing
     * check in onResume.
     */
    public StringBuffer timingLog = new StringBuffer();
    protected Toolbar toolbar;
    /**
     * True from onStop or a state save until the next onStart, onResume or onCreate.
     */
    private boolean stopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activityName = getActivityName();
        if (activityName == null) {
            activityName = "";
        }
        // Runs before super.onCreate so that the resources used to build the window already use
        // this locale; the current locale is passed as the default when nothing is stored.
        LocaleHelper.applyLocaleString(this, PrefsHelper.getString(this,
                "td_locale", LocaleHelper.getCurrentLocaleString(this)));
        super.onCreate(savedInstanceState);
        createTime = System.currentTimeMillis();

        try {
            // Records the concrete subclass name; a failure is only printed.
            SharedState.getInstance().message = getClass().getSimpleName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(getLayoutId());
        // Null when the layout has no R.id.toolbar, in which case no support action bar is set.
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        if (getWindowManager().getDefaultDisplay().getWidth() <= 320)
            showAds = false;
        findViews();
        initViews();
        initData();
        setupActionBar();
        initListeners();
        stopped = false;
        CrashLogger.getInstance().logCrashMessage(getActivityName() + " onCreate");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // On API 11 and later, saving state counts as stopped, so input that arrives after the
        // save is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            stopped = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onStart() {
        // A failure in super.onStart is only printed, so stopped is still cleared and the screen
        // is still logged.
        try {
            super.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopped = false;

        try {
            FirebaseTracker.logScreen(this, getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the key as handled, so the superclass never sees it.
        if (stopped) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (stopped) {
            return;
        }
        super.onBackPressed();
    }

    public void findViews() {
    }

    public abstract void initViews();

    public void initData() {
    }

    /**
     * Runs after initData, with the toolbar, if the layout has one, set as the action bar.
     */
    public void setupActionBar() {
    }

    public void initListeners() {
    }

    /**
     * 在setContentView()中设置当前
     */
    public abstract int getLayoutId();

    public abstract String getActivityName();

    /**
     * Returns early unless ads are allowed, full screen is enabled, TTS is available and the
     * layout has R.id.ad_layout; the BannerAd is created at most once while adManager is non-null.
     */
    public void loadAds() {
        if (!showAds) {
            return;
        }
        if (!ThirtyDayManager.getInstance(getApplicationContext()).fullScreenEnabled) {
            return;
        }
        if (!TtsManager.getInstance().isTtsAvailable(this)) {
            return;
        }
        adLayout = findViewById(R.id.ad_layout);
        if (adLayout == null) {
            return;
        }
        // 初始化广告
        if (adManager == null) {
            AdRequest adRequest = new AdRequest(new BannerAdListener() {
                @Override
                public void onAdLoad(Context context, View view) {
                    // Only a non-null ad view replaces the container's children and makes it
                    // visible; load failures leave the layout as it was.
                    if (view != null) {
                        adLayout.setVisibility(View.VISIBLE);
                        adLayout.removeAllViews();
                        adLayout.addView(view);
                    }
                }

                @Override
                public void onAdClick(Context context) {

                }

                @Override
                public void onAdLoadFailed(Context context, AdError adError) {

                }
            });
            adManager = new BannerAd(this, AdManager.loadNativeBanner(this, "AD_B", adRequest));
        }
    }

    @Override
    protected void onResume() {
        // Loading comes before resume() so that an ad created on this call is resumed at once.
        loadAds();
        if (adManager != null) {
            adManager.resume();
        }
        super.onResume();
        stopped = false;

        if (createTime > 0 && System.currentTimeMillis() - createTime > 3000) {
            createTime = 0;

            EventLogger.logEvent(this, "耗时检查", "界面加载", this.timingLog.toString());
            Log.e("GA", this.timingLog.toString());
        }

        CrashLogger.getInstance().logCrashMessage(getActivityName() + " onResume");
    }

    @Override
    protected void onPause() {
        if (adManager != null) {
            adManager.pause();
        }
        super.onPause();
        CrashLogger.getInstance().logCrashMessage(getActivityName() + " onPause");
    }

    @Override
    protected void onDestroy() {
        if (adManager != null) {
            adManager.destroy(this);
            // Cleared so that a later loadAds would build a fresh BannerAd instead of reusing the
            // destroyed one.
            adManager = null;
        }
        super.onDestroy();
        CrashLogger.getInstance().logCrashMessage(getActivityName() + " onDestroy");
    }
}
