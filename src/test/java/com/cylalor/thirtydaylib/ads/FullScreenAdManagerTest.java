/*
 * Checks the exit interstitial of the workout screen and the singleton manager's load cache. The
 * first test backs out of a one-exercise workout and confirms the quit dialog. It expects the
 * placeholder ad and the start screen to be started, and a stored last-show time. It then runs the
 * placeholder ad to its end and expects tryShow to refuse. The second test loads twice and expects
 * the ad from the first load to survive. Each test calls release(null) first because the manager's
 * state outlives a single test.
 */
package com.cylalor.thirtydaylib.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.cylalor.thirtydaylib.activity.LWDoActionActivity;
import com.cylalor.thirtydaylib.model.IntPair;
import com.cylalor.thirtydaylib.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;

import adplaceholder.PlaceholderAdActivity;
import ixbelia.sixpackabs.absworkout.LWIndexActivity;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdManagerTest {

    /** Quitting a workout opens the start screen, then the exit interstitial over it; its close releases it. */
    @Test
    public void exitAdShowsOverTheNextScreenAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        FullScreenAdManager.getInstance().release(null); // no ad left from an earlier workout
        ArrayList<IntPair> list = new ArrayList<>();
        IntPair action = new IntPair();
        action.first = 2;
        action.second = 10;
        list.add(action);
        Activity activity = Robolectric.buildActivity(LWDoActionActivity.class,
                new Intent(app, LWDoActionActivity.class).putExtra(LWDoActionActivity.LIST_EXTRA, list)).setup().get();
        // Idles once after setup so work the activity posted while starting has run before the
        // back press.
        shadowOf(getMainLooper()).idle();

        // The back press opens the quit dialog. It is fetched as the latest dialog, cast to
        // AlertDialog, and its positive button confirms the quit.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        ShadowApplication shadowApp = shadowOf(app);
        // The two getNextStartedActivity calls must return the ad intent first and the
        // start-screen intent second.
        assertTrue(activity.isFinishing());
        Intent ad = shadowApp.getNextStartedActivity();
        assertEquals(PlaceholderAdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(LWIndexActivity.class.getName(), shadowApp.getNextStartedActivity().getComponent().getClassName());
        // A positive last_show_full_time shows the show was recorded. A missing key reads as the
        // 0L default and fails.
        assertTrue(PrefsHelper.getLong(app, "last_show_full_time", 0L) > 0);

        // Builds the placeholder from the very intent that was started, then finishes and destroys
        // it as a closing ad would. The idle lets the close reach the manager.
        ActivityController<PlaceholderAdActivity> shown = Robolectric.buildActivity(PlaceholderAdActivity.class, ad).setup();
        shown.get().finish();
        shown.destroy();
        shadowOf(getMainLooper()).idle();
        // After the close, tryShow on the same activity returns false, so the shown ad is not
        // offered again.
        assertEquals(false, FullScreenAdManager.getInstance().tryShow(activity));
    }

    /** A loaded exit ad that has not been shown yet is kept by the next load, ready to show. */
    @Test
    public void aLoadedExitAdIsKeptUntilShown() {
        // Loads, then idles so the first load completes, then loads again without idling. tryShow
        // still succeeding means the second load neither drops nor replaces a loaded, unshown ad.
        FullScreenAdManager.getInstance().release(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FullScreenAdManager.getInstance().loadAd(activity);
        shadowOf(getMainLooper()).idle();
        FullScreenAdManager.getInstance().loadAd(activity);
        assertTrue(FullScreenAdManager.getInstance().tryShow(activity));
    }
}
