/*
 * Runs the launch splash: it decides whether to show a splash screen and a splash ad, waits, then
 * opens LevelSelectActivity or LWIndexActivity and finishes itself. Navigation happens either at
 * once when no splash is wanted, or from splashHandler's message 0 after a delay, and hasNavigated
 * stops a second path from navigating again. Along the way, onCreate applies the stored language,
 * starts EmptyActivityForBannerAd, logs the launch, and records whether the start came from the
 * launcher icon. It also redraws the funny-ad flags when the remote rates change and caches
 * exercise image URIs on a background thread.
 */
package ixbelia.sixpackabs.absworkout.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.zj.lib.tts.TtsUtils;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.EmptyActivityForBannerAd;
import com.cylalor.thirtydaylib.ads.StartPageAdManager;
import com.cylalor.thirtydaylib.config.AppSettings;
import com.cylalor.thirtydaylib.config.ExerciseResources;
import com.cylalor.thirtydaylib.config.RemoteConfig;
import com.cylalor.thirtydaylib.util.DebugLogger;
import com.cylalor.thirtydaylib.util.EventLogger;
import com.cylalor.thirtydaylib.util.FeatureFlags;
import com.cylalor.thirtydaylib.util.LocaleHelper;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;
import com.obrobex.firebase_analytics.FirebaseTracker;

import ixbelia.sixpackabs.absworkout.LWIndexActivity;
import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.ads.SplashController;
import ixbelia.sixpackabs.absworkout.base.App;
import ixbelia.sixpackabs.absworkout.utils.AppUtils;
import ixbelia.sixpackabs.absworkout.utils.ThirtyDayPrefs;

public class StartActivity extends AppCompatActivity {
    /**
     * Set by whichever navigation path runs first; message 0 returns early when it is already
     * true.
     */
    private boolean hasNavigated = false;
    /**
     * Handles only message 0, the delayed splash timeout. If the splash ad is allowed and ready,
     * it sets the ad flag, navigates, and then shows the ad unless AppSettings currentActivity is
     * true, which onCreate sets for new users. Otherwise it clears the flag and just navigates.
     */
    private Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (hasNavigated) {
                        return;
                    }
                    hasNavigated = true;
                    Log.e("splash ads", "is new user" + AppSettings.getInstance().currentActivity);
                    if (isAdEnabled() && SplashController.getInstance().isAdAllowed(StartActivity.this)
                            && SplashController.getInstance().hasAd(StartActivity.this)) {
                        Log.e("splash ads", "check has ad - show");
                        DebugLogger.clear();
                        DebugLogger.log(StartActivity.this,"check has ad - show");
                        setAdFlag(true);
                        // Navigation comes before showAd, so the next screen is started and this
                        // one finished before the ad is requested.
                        goToNextScreen();

                        if (!AppSettings.getInstance().currentActivity) {
                            SplashController.getInstance().showAd(StartActivity.this);
                        }
                    } else {
                        setAdFlag(false);
                        goToNextScreen();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    public Intent getNextIntent() {
        Intent intent = new Intent(this, LWIndexActivity.class);
        // Until the level-select screen has been shown once, it replaces the main screen as the
        // destination, and that first start is stored as the first use day. The extra is only
        // added when going to the main screen.
        if (!ThirtyDayPrefs.getBoolean(this, "has_show_level_select",false)) {
            intent = new Intent(this, LevelSelectActivity.class);
            PrefsHelper.setLong(this, "first_use_day", System.currentTimeMillis());
        } else if (RemoteConfig.isPermissionGuideEnabled(this)) {
            intent.putExtra("EXTRA_FROM_MAIN_ACTIVITY", true);
        }
        return intent;
    }

    /**
     * The mapping is inverted: a ready ad sets ThirtyDayManager.enabled to false, and no ad sets
     * it to true.
     */
    public void setAdFlag(boolean isAdReady) {
        ThirtyDayManager.enabled = !isAdReady;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate; see OnAppLoadedMessage for the one-time toast.
        OnAppLoadedMessage();
        super.onCreate(savedInstanceState);

        FeatureFlags.initAll(this);
        ThirtyDayUtils.setFullScreen(this,false);

        // When no language has ever been stored, the index passed is -1.
        LocaleHelper.setLanguageByIndex(this, PrefsHelper.getInt(this, "langage_index", -1));

        if (PrefsHelper.isNewUser(this)) {
            AppSettings.getInstance().currentActivity = true;
        }

        // Started on every launch, before the splash decision is made.
        Intent intent = new Intent(this, EmptyActivityForBannerAd.class);
        startActivity(intent);

        EventLogger.logEvent(this, "Splash", "进入","");
        FirebaseTracker.logEvent(this, "Splash", "进入");

        // When no splash is wanted, navigation is marked done and happens at once, and no delayed
        // message is sent.
        if (!SplashController.getInstance().shouldShowSplash(this)) {
            hasNavigated = true;
            goToNextScreen();
        } else {
            //全屏且无标题栏
            try {
                // requestWindowFeature has to run before the setContentView call below. Any
                // failure here, including an Error, is only printed.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                View decorView = getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(option);
            } catch (Exception e) {
                e.printStackTrace();
            }catch (Error e) {
                e.printStackTrace();
            }

            setContentView(getLayoutId());
            setBackgroundImage();

            // There are three waits. A ready ad waits a fixed 1000 ms. A missing ad starts both
            // loads, unless one is already loading, and waits getSplashDelay. When ads are not
            // allowed, the wait is also getSplashDelay.
            if (isAdEnabled() && SplashController.getInstance().isAdAllowed(this)) {
                if (SplashController.getInstance().hasAd(this)) {
                    Log.e("splash ads", "check has ad");
                    DebugLogger.clear();
                    DebugLogger.log(StartActivity.this,"check has ad");
                    splashHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    Log.e("splash ads", "check no ad - load");
                    DebugLogger.clear();
                    DebugLogger.log(StartActivity.this,"check no ad - load");
                    if (!SplashController.getInstance().isLoading(this)) {
                        Log.e("----full ad---", "--startpage load--");
                        SplashController.getInstance().loadAd(this);
                        StartPageAdManager.getInstance().loadAd(this);
                    }
                    splashHandler.sendEmptyMessageDelayed(0, SplashController.getInstance().getSplashDelay(this));
                }
            } else {
                splashHandler.sendEmptyMessageDelayed(0, SplashController.getInstance().getSplashDelay(this));
            }
        }

        AsyncTask asyncTask = new AsyncTask<Integer, Void, String>() {
            @Override
            protected String doInBackground(Integer... integers) {
                return null;
            }
        };

        // canCountRate is true only for a MAIN/LAUNCHER start, meaning a tap on the app icon.
        // Notification or other entries set it to false.
        if (getIntent() != null && getIntent().getAction() != null &&
                Intent.ACTION_MAIN.equals(getIntent().getAction()) &&
                getIntent().getCategories() != null && getIntent().getCategories().size() > 0 &&
                getIntent().getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
            App.canCountRate = true;
        } else {
            App.canCountRate = false;
        }

        Log.e("BOOM", "can_count_rate=" + App.canCountRate);

        // The first_exercise flag is reset to false on every launch.
        PrefsHelper.setBoolean(this, "first_exercise", false);

        int currIndex = RemoteConfig.getMobvistaRateIndex(this);
        int currResult = RemoteConfig.getMobvistaRateResult(this);
        int prevIndex = ThirtyDayPrefs.getInt(this, "curr_mobvista_rate_index", -1);
        int prevResult = ThirtyDayPrefs.getInt(this, "curr_mobvista_rate_result", -1);

        // The draw is repeated only when either remote value differs from the one stored last
        // time, and both values are stored afterwards. On first launch the stored -1 defaults
        // force a draw, unless a remote value is also -1.
        if (currIndex != prevIndex || currResult != prevResult) {
            randomizeFunnyAds();
            ThirtyDayPrefs.setInt(this, "curr_mobvista_rate_index", currIndex);
            ThirtyDayPrefs.setInt(this, "curr_mobvista_rate_result", currResult);
        }

        // Image URIs are cached off the main thread, and nothing waits for this, so navigation may
        // happen before caching ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ExerciseResources.cacheAllImageUri(StartActivity.this);
            }
        }).start();

        if (getIntent().getBooleanExtra("from_notification", false)) {
            FirebaseTracker.logNotificationOpen(this);
        }
    }


    private void setBackgroundImage(){
        ImageView imageView = findViewById(R.id.iv_bg);
        try {
            imageView.setImageResource(R.drawable.bg_splash);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void randomizeFunnyAds() {
        // Each flag is false when its draw is at or below the remote value and true when it is
        // above. For example, with a remote index value of 30, draws from 1 to 30 store
        // show_funny_ad_index false, and draws of 31 or more store true.
        int ranIndex = AppUtils.randomInt(100) + 1;
        int ranResult = AppUtils.randomInt(100) + 1;
        int configIndex = RemoteConfig.getMobvistaRateIndex(this);
        int configResult = RemoteConfig.getMobvistaRateResult(this);
        if (ranIndex > 0 && ranIndex <= configIndex) {
            ThirtyDayPrefs.setBoolean(this, "show_funny_ad_index", false);
        } else {
            ThirtyDayPrefs.setBoolean(this, "show_funny_ad_index", true);
        }

        if (ranResult > 0 && ranResult <= configResult) {
            ThirtyDayPrefs.setBoolean(this, "show_funny_ad_result", false);
        } else {
            ThirtyDayPrefs.setBoolean(this, "show_funny_ad_result", true);
        }
    }


    /**
     * Always returns true, so only SplashController's checks decide whether the splash ad is used.
     */
    public boolean isAdEnabled() {
        return true;
    }

    public int getLayoutId() {
        return R.layout.splash;
    }

    @Override
    protected void onDestroy() {
        // A splash left before its delay runs out opens no next screen.
        splashHandler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to TtsUtils only; super.onActivityResult is not called here.
        TtsUtils.getInstance(this).handleActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Synchronized on the activity instance; it starts getNextIntent's target and finishes, so the
     * splash does not stay in the back stack.
     */
    synchronized private void goToNextScreen() {
        startActivity(getNextIntent());
        finish();
    }

    /**
     * Runs only on the first launch. The first call finds the UI/Lib preference at its default of
     * true, writes false with a blocking commit, and shows a long toast of text decoded from a
     * Base64 constant. Later launches skip this.
     */
    private void OnAppLoadedMessage() {
        if (getSharedPreferences("UI", 0).getBoolean("Lib", true)) {
            getSharedPreferences("UI", 0).edit().putBoolean("Lib", false).commit();
            byte[] kdt = Base64.decode("4o+qIFRyeVJvb20g4o+p", 0);
            Toast.makeText(this, new String(kdt), Toast.LENGTH_LONG).show();
        }
    }
}
