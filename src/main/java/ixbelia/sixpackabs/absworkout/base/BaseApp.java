/*
 * Runs at process start: applies the saved language, initialises ThirtyDayManager with that
 * locale, the start and result activities and ad unit ids, then wires reminder callbacks,
 * schedules reminders, installs a process-wide crash handler and starts crash reporting. The
 * static flags are app-wide state that other code reads and sets.
 */
package ixbelia.sixpackabs.absworkout.base;

import android.app.Application;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.util.AdManager;
import com.cylalor.thirtydaylib.util.LocaleHelper;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.obrobex.baseadlib.util.AdSettings;
import com.obrobex.firebase_analytics.FirebaseAnalyticsHelper;

import java.util.Locale;

import io.fabric.sdk.android.Fabric;
import ixbelia.sixpackabs.absworkout.LWIndexActivity;
import ixbelia.sixpackabs.absworkout.activity.ExerciseResultActivity;
import ixbelia.sixpackabs.absworkout.utils.CrashHandler;
import ixbelia.sixpackabs.absworkout.utils.ThirtyDayPrefs;
import ixbelia.sixpackabs.absworkout.utils.reminder.ReminderManager;
import ixbelia.sixpackabs.absworkout.utils.reminder.ReminderNotifier;

public class BaseApp extends Application {

    public static boolean canCountRate = false;
    public static boolean isRated = false;
    public static boolean isDebugBuild = false;
    public static boolean isTrialActive = false;
    public static boolean isPremium = false;
    public static boolean dialogShown = false;


    @Override
    public void onCreate() {
        super.onCreate();

        // The language is applied first because the locale it returns is passed into
        // ThirtyDayManager.init; -1 is the default when no "langage_index" has been stored.
        Locale locale = LocaleHelper.setLanguageByIndex(this, PrefsHelper.getInt(this, "langage_index", -1));
        Log.e("--language--",locale.getLanguage()+"---"+locale.getCountry());
        ThirtyDayManager.getInstance(this).init(this, LocaleHelper.localeToString(this,locale), "YOUR_GA_TRACKING_ID", LWIndexActivity.class, ExerciseResultActivity.class, true,
                AdManager.nativeBannerMopubPlacement, AdManager.interstitialAdxId, AdManager.beforeExerciseAdxId,
                AdManager.cardFanNativeIdHigh , AdManager.cardAdmobNativeIdHigh , AdManager.cardFanNativeIdLow, AdManager.cardAdmobNativeIdLow, AdManager.cardAdmobNativeIdRight,
        "", AdManager.cardAdmobAdvHigh, AdManager.cardAdmobAdvLow);
		// Resets the manager's currentLevel to 0 after init on every process start.
		ThirtyDayManager.getInstance(this).currentLevel = 0;

        ThirtyDayManager.getInstance(this).setTrainingCallback(new ThirtyDayManager.TrainingCallback() {
            @Override
            public void onTrainingChanged() {
                // Each training change re-sets the reminder through ReminderManager.
                ReminderManager.getInstance().setReminder(BaseApp.this, true);
            }
        });

        // Schedules the stored reminders, the default one on a first start.
        ReminderManager.getInstance().scheduleReminders(this);

        ThirtyDayManager.getInstance(this).setAdCallback(new ThirtyDayManager.AdCallback() {
            @Override
            public void onAdEvent() {
                // Each ad event from the manager calls snooze on a new ReminderNotifier.
                new ReminderNotifier(BaseApp.this).snooze();
            }
        });

        // Replaces the default uncaught-exception handler for every thread with CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // Init Fabric
        initCrashReporting();
    }

    private void initCrashReporting() {
        try {
            // Analytics and crash reporting stay off when AdSettings reports test mode; the
            // provider below captures this value once, at startup.
            final boolean analyticsEnabled = !AdSettings.isTestMode(this);

            FirebaseAnalyticsHelper.setEnabledProvider(new FirebaseAnalyticsHelper.EnabledProvider() {
                @Override
                public boolean isEnabled() {
                    return analyticsEnabled;
                }
            });
            // Crash reporting starts only if the "enable_fabric" preference, default true, is set
            // and test mode is off.
            if (ThirtyDayPrefs.getBoolean(this, "enable_fabric", true) && analyticsEnabled) {

                // Fabric.with runs on a separate thread, so onCreate does not wait for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Fabric.with(getApplicationContext(), new Crashlytics(),
                                new CrashlyticsNdk());
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            // Errors as well as exceptions are caught, so a failure in this setup on the calling
            // thread only prints a trace instead of ending startup.
            e.printStackTrace();
        }
    }

}
