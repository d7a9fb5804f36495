/*
 * Robolectric tests of the main day-list screen. One test taps the third day and follows the
 * intent it starts into the exercise intro. The other test starts the app from its launcher intent
 * twelve times and records on which starts a new dialog appears. Before each test a single
 * text-to-speech engine is registered with the package manager so the screen's speech setup finds
 * one, and after each test the shared TtsManager is stopped so no speech state carries into the
 * next test.
 */
package ixbelia.sixpackabs.absworkout;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.model.IntPair;
import com.cylalor.thirtydaylib.model.LevelPlan;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;
import com.zj.lib.tts.TtsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixbelia.sixpackabs.absworkout.activity.LWActionIntroActivity;
import ixbelia.sixpackabs.absworkout.activity.StartActivity;
import ixbelia.sixpackabs.absworkout.utils.ThirtyDayPrefs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LWIndexActivityTest {
    /**
     * The Robolectric application of the running test, used for prefs, the package manager and
     * started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device has a text-to-speech engine, which the main screen sets up. */
    @Before
    public void installSpeechEngine() {
        // A minimal service entry whose intent filter answers the engine lookup; the package and
        // class names only need to be non-null, no engine code stands behind them.
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.applicationInfo = new ApplicationInfo();
        engine.serviceInfo.packageName = "com.example.tts";
        engine.serviceInfo.name = "com.example.tts.EngineService";
        // The entry is tied to the engine service action, so any query for that action returns it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
    }

    /** The app's process ends, and its speech engine with it. */
    @After
    public void stopSpeech() {
        TtsManager.getInstance().stop(app);
    }

    @Test
    public void tappingADayOpensTheIntroWithThatDaysList() {
        // setup() runs create, start, resume and makes the window visible, which lets the list
        // bind its rows.
        LWIndexActivity index = Robolectric.buildActivity(LWIndexActivity.class).setup().get();
        RecyclerView days = index.findViewById(R.id.recycler_view);
        // Adapter position 2 is the third day; findViewHolderForAdapterPosition returns null for a
        // row that has not been bound, so this relies on setup() having laid the list out.
        days.findViewHolderForAdapterPosition(2).itemView.performClick();

        // The tapped position is stored as the current day before the intro starts.
        assertEquals(2, ThirtyDayUtils.getDayPos(app));
        Intent intent = shadowOf(index).getNextStartedActivity();
        // Position 2 of the plans parsed for "l1" is the plan the intro should receive.
        LevelPlan day3 = ThirtyDayManager.getInstance(app).parseLevelData("l1").get(2);
        // The name extra is the one-based day number: position 2 gives "3".
        assertEquals("3", intent.getStringExtra(LWActionIntroActivity.nameKey));
        // The list extra is checked against the plan by size and by the first pair's first value.
        ArrayList<IntPair> list = (ArrayList<IntPair>) intent.getSerializableExtra(LWActionIntroActivity.listKey);
        assertEquals(day3.days.size(), list.size());
        assertEquals(day3.days.get(0).first, list.get(0).first);

        // The started intent is handed straight to the intro, as the system would deliver it.
        LWActionIntroActivity intro = Robolectric.buildActivity(LWActionIntroActivity.class, intent).setup().get();
        assertEquals("Day 3", intro.getSupportActionBar().getTitle());
        RecyclerView exercises = intro.findViewById(R.id.listview);
        // Rows are the day's exercises plus one extra row.
        assertEquals(day3.days.size() + 1, exercises.getAdapter().getItemCount()); // and the footer
    }

    @Test
    public void rateDialogShowsOnTheFifthAndTenthLauncherStartOnly() {
        // With this flag set, each launcher start is expected to lead to the main screen, which
        // the assertion in the loop checks.
        ThirtyDayPrefs.setBoolean(app, "has_show_level_select", true);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Integer> rated = new ArrayList<>();
        for (int start = 1; start <= 12; start++) {
            // Each pass is one launcher start, numbered 1 to 12.
            Robolectric.buildActivity(StartActivity.class, launcher).setup();
            // Ten seconds of looper time let the splash's delayed work run and start the next
            // screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Intent main = shadowOf(app).getNextStartedActivity(); // the latest start
            assertEquals(LWIndexActivity.class.getName(), main.getComponent().getClassName());
            // The dialog count is taken before the main screen is built, so only a dialog shown by
            // this start is counted.
            int dialogs = ShadowDialog.getShownDialogs().size();
            ActivityController<LWIndexActivity> index = Robolectric.buildActivity(LWIndexActivity.class, main).setup();
            if (ShadowDialog.getShownDialogs().size() > dialogs) {
                rated.add(start);
            }
            // The main screen is destroyed so the next pass starts it afresh.
            index.pause().stop().destroy();
        }
        // Exactly starts 5 and 10 show the dialog; none of starts 11 and 12 do.
        assertEquals(Arrays.asList(5, 10), rated);
    }
}
