/*
 * Drives the splash ad through StartActivity. start launches the app as the launcher does and
 * advances the main looper by the controller's own splash delay. The first test sets up a
 * returning user who has exercised, expects the ad screen to be started over the level screen,
 * closes the ad, and expects no ad on a second start within the show interval. The second test
 * gives a remote config whose splash priority is not a JSON list and expects loading to have
 * ended. Both tests call release on the shared controller first.
 */
package ixbelia.sixpackabs.absworkout.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cylalor.thirtydaylib.config.AppSettings;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.obrobex.baseadlib.util.AdSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import adplaceholder.PlaceholderAdActivity;
import ixbelia.sixpackabs.absworkout.activity.LevelSelectActivity;
import ixbelia.sixpackabs.absworkout.activity.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashControllerTest {

    /**
     * A returning user's start loads the splash ad while the splash waits, then opens the next
     * screen and shows the ad over it; once closed, a start within the show interval shows none.
     */
    @Test
    public void splashAdShowsOverTheNextScreenOncePerInterval() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        AppSettings.getInstance().currentActivity = false; // not a new user
        SplashController.getInstance().release(); // no ad left from an earlier start
        PrefsHelper.setBoolean(app, "has_do_exercise", true);

        start();
        // Started activities come back latest first, so the ad appearing before the level screen
        // means it was started on top of it.
        Intent ad = shadowApp.getNextStartedActivity();
        assertEquals(PlaceholderAdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(LevelSelectActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        // Running and then finishing and destroying the ad screen is what closes the shown ad,
        // after which the controller must hold none.
        ActivityController<PlaceholderAdActivity> shown = Robolectric.buildActivity(PlaceholderAdActivity.class, ad).setup();
        shown.get().finish();
        shown.destroy();
        assertFalse(SplashController.getInstance().hasAd(app));

        // Clearing the queue leaves only the second start's screens; its latest is the level
        // screen, so no ad was put over it.
        shadowApp.clearNextStartedActivities();
        start();
        assertEquals(LevelSelectActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
    }

    /** A priority in the remote config that is no JSON list ends the load as failed. */
    @Test
    public void unreadablePriorityEndsTheLoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commit writes synchronously, so the config is in place before loadAd reads it.
        AdSettings.getPreferences(activity).edit().putString("remote_config", "{\"splashAd\":{\"priority\":\"a-h\"}}").commit();
        SplashController.getInstance().release();

        SplashController.getInstance().loadAd(activity);
        // Idling runs the load's posted work, so a failed load has ended before isLoading is
        // checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(SplashController.getInstance().isLoading(activity));
    }

    private static void start() {
        Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Advancing by the controller's own splash delay keeps this helper in step if that delay
        // changes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(
                SplashController.getInstance().getSplashDelay(RuntimeEnvironment.getApplication())));
    }
}
