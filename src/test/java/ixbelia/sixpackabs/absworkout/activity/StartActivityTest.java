/*
 * Launches the app as the launcher would and follows where the splash screen leads. launch checks
 * the splash image, advances the main looper ten seconds and expects the splash to be finishing.
 * startedScreens then drains the activities it started. A first launch goes to level choice; after
 * the level screen has been set up once, a later launch goes to the main screen, and the banner-ad
 * activity is started both times.
 */
package ixbelia.sixpackabs.absworkout.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.cylalor.thirtydaylib.activity.EmptyActivityForBannerAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixbelia.sixpackabs.absworkout.LWIndexActivity;
import ixbelia.sixpackabs.absworkout.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app from its launcher icon, shows the splash, and runs past it. */
    private StartActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        ImageView splash = start.findViewById(R.id.iv_bg);
        assertEquals(R.drawable.bg_splash, shadowOf(splash.getDrawable()).getCreatedFromResId());
        // Ten seconds of looper time runs the splash's delayed steps, after which the activity
        // must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(start.isFinishing());
        return start;
    }

    private List<String> startedScreens() {
        List<String> started = new ArrayList<>();
        // Draining also empties the queue, so a later call sees only screens started after this
        // one.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(0, next.getComponent().getClassName()); // the latest comes first
        }
        return started;
    }

    @Test
    public void firstStartGoesFromSplashToLevelChoice() {
        launch();
        assertEquals(1, ShadowToast.shownToastCount());
        // The list is oldest first: the banner-ad activity, then the level choice.
        assertEquals(Arrays.asList(EmptyActivityForBannerAd.class.getName(), LevelSelectActivity.class.getName()),
                startedScreens());
    }

    @Test
    public void laterStartGoesToMainScreen() {
        launch();
        Robolectric.buildActivity(LevelSelectActivity.class).setup();
        // Discards the first launch's screens so that the next check sees only the second launch.
        startedScreens();
        launch();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList(EmptyActivityForBannerAd.class.getName(), LWIndexActivity.class.getName()),
                startedScreens());
    }
}
