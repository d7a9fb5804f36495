/*
 * Covers the start-page interstitial between the workout intro and the exercise screen, and the
 * manager's load cache. The first test sets global state (not a new user, splash flag, storage
 * permission, cleared manager), loads the ad on the intro and presses Start. Only the ad may be
 * started at that point. The intro is then paused and stopped, the ad shown and closed, and the
 * exercise screen is expected only once the intro restarts and resumes. The second test checks
 * that a second load keeps an already loaded ad.
 */
package com.cylalor.thirtydaylib.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cylalor.thirtydaylib.config.AppSettings;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.LWDoActionActivity;
import com.cylalor.thirtydaylib.model.IntPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;

import adplaceholder.PlaceholderAdActivity;
import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.activity.LWActionIntroActivity;

@RunWith(RobolectricTestRunner.class)
public class StartPageAdManagerTest {

    /** Start on the workout intro shows the start-page interstitial; once it closes, the workout starts. */
    @Test
    public void startAdShowsThenTheWorkoutStarts() {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().currentActivity = false; // not a new user
        ThirtyDayManager.enabled = true; // no splash ad shown in this run
        StartPageAdManager.getInstance().release(null); // no ad left from an earlier start
        ShadowApplication shadowApp = shadowOf(app);
        // Granted before the intro is built, so the Start press runs with the permission already
        // held.
        shadowApp.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<IntPair> list = new ArrayList<>();
        IntPair action = new IntPair();
        action.first = 2;
        action.second = 10;
        list.add(action);
        ActivityController<LWActionIntroActivity> intro = Robolectric.buildActivity(LWActionIntroActivity.class,
                new Intent(app, LWActionIntroActivity.class).putExtra(LWActionIntroActivity.listKey, list)).setup();
        // The ad is loaded on the intro itself, and the looper is idled so the load completes
        // before Start is pressed.
        StartPageAdManager.getInstance().loadAd(intro.get());
        shadowOf(getMainLooper()).idle();

        // Start must launch the placeholder ad and nothing else. The null second start proves the
        // exercise screen is held back while the ad is up.
        intro.get().findViewById(R.id.btn_start).performClick();
        Intent ad = shadowApp.getNextStartedActivity();
        assertEquals(PlaceholderAdActivity.class.getName(), ad.getComponent().getClassName());
        assertNull(shadowApp.getNextStartedActivity());

        // Pausing and stopping the intro, then restarting and resuming it, mirrors the ad covering
        // the intro and closing. The exercise screen is expected only after that resume.
        intro.pause().stop();
        ActivityController<PlaceholderAdActivity> shown = Robolectric.buildActivity(PlaceholderAdActivity.class, ad).setup();
        shown.get().finish();
        shown.destroy();
        intro.restart().resume();
        assertEquals(LWDoActionActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
    }

    /** A loaded start ad that has not been shown yet is kept by the next load, ready to show. */
    @Test
    public void aLoadedStartAdIsKeptUntilShown() {
        // The second load runs without an idle and must keep the loaded ad, so tryShow right after
        // it returns true.
        StartPageAdManager.getInstance().release(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StartPageAdManager.getInstance().loadAd(activity);
        shadowOf(getMainLooper()).idle();
        StartPageAdManager.getInstance().loadAd(activity);
        assertTrue(StartPageAdManager.getInstance().tryShow(activity));
    }
}
