/*
 * Runs a two-exercise workout screen under Robolectric, presses the skip button and then the
 * finish button, and checks that the native ad card is visible in the rest screen's ad layout. The
 * singleton manager is cleared and a VK app id is set before the activity is built, so the card
 * can be requested as the workout starts.
 */
package com.cylalor.thirtydaylib.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.activity.LWDoActionActivity;
import com.cylalor.thirtydaylib.fragment.ExerciseActionFragment;
import com.cylalor.thirtydaylib.model.IntPair;
import com.cylalor.thirtydaylib.util.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * Pins the screen to 480 by 800 dp so the layouts inflate at one known size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class BannerAdManagerTest {

    /** The card that the workout loads at its start reaches the rest screen after the first exercise. */
    @Test
    public void nativeCardReachesTheRestScreen() {
        Application app = RuntimeEnvironment.getApplication();
        BannerAdManager.getInstance().destroy(null); // no card left from an earlier workout
        // Set before the activity is built, since the card is loaded as the workout starts.
        AdManager.restAndPauseVkAppId = "7";
        ArrayList<IntPair> list = new ArrayList<>();
        // Two exercises, ids 2 and 5, each with second set to 10, so finishing the first is not
        // the end of the workout.
        for (int id : new int[]{2, 5}) {
            IntPair action = new IntPair();
            action.first = id;
            action.second = 10;
            list.add(action);
        }
        Activity activity = Robolectric.buildActivity(LWDoActionActivity.class,
                new Intent(app, LWDoActionActivity.class).putExtra(LWDoActionActivity.LIST_EXTRA, list)).setup().get();

        // Between skip and finish, the exercise fragment's elapsedSeconds is forced to 12. The
        // fragment is found by the tag "ActionFragment", so a different tag would make the lookup
        // return null.
        click(activity, R.id.btn_skip);
        ((ExerciseActionFragment) ((LWDoActionActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("ActionFragment")).elapsedSeconds = 12;
        click(activity, R.id.fab_finish);

        // The card must be visible and must hold an ad title view, which means a filled native ad
        // and not an empty container.
        ViewGroup card = activity.findViewById(R.id.ly_native_ad);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertNotNull(card.findViewById(R.id.ad_title_textview));
    }

    /**
     * Drains the main looper before the click, so work posted during setup runs first. It drains
     * again after the click, so work the click posted finishes before the caller asserts.
     */
    private static void click(Activity activity, int id) {
        shadowOf(getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
