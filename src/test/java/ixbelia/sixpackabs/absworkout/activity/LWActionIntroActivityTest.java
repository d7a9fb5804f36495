/*
 * Robolectric tests of the exercise intro screen, each reached as the app reaches it: the day is
 * tapped on the main screen and the intent that tap starts builds the intro. They check the first
 * day's six exercises, the exercise info dialog and its video link, the storage permission request
 * before a workout starts, the handling of a rest day, and that a recreated intro keeps its list.
 * The layout helper measures and lays out a list by hand so its child views exist for getChildAt.
 */
package ixbelia.sixpackabs.absworkout.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.activity.LWDoActionActivity;
import com.cylalor.thirtydaylib.model.IntPair;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixbelia.sixpackabs.absworkout.LWIndexActivity;
import ixbelia.sixpackabs.absworkout.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LWActionIntroActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheDaysExercisesTheirInfoAndStartsThem() {
        // Day 0 is the first day of the plan.
        LWActionIntroActivity intro = openDay(0);

        assertEquals("6", text(intro.getWindow().getDecorView(), R.id.tv_workouts));
        // Laid out by hand so the first six rows exist as child views.
        RecyclerView list = layout(intro.findViewById(R.id.listview));
        List<String> rows = new ArrayList<>();
        // Each row gives the exercise name and its count or time, joined by a space.
        for (int i = 0; i < 6; i++) {
            rows.add(text(list.getChildAt(i), R.id.tv_action_name) + " " + text(list.getChildAt(i), R.id.tv_action_num));
        }
        assertEquals(Arrays.asList("Abdominal Crunches x 10", "Heel Touch x 10", "Jumping Jacks 00:20", "Plank 00:20",
                "Leg Raises x 10", "Cobra Stretch 00:20"), rows);

        // Child 2 is the third exercise, Jumping Jacks.
        list.getChildAt(2).performClick();
        shadowOf(getMainLooper()).idle();
        // The info dialog is a fragment found by its tag after the looper has run.
        View info = ((DialogFragment) intro.getSupportFragmentManager().findFragmentByTag("DialogExerciseInfo")).getDialog().getWindow().getDecorView();
        assertEquals("Jumping Jacks", text(info, R.id.tv_title));
        // The current one-based position and the total text together read 3/6.
        assertEquals("3/6", text(info, R.id.tv_pos_curr) + text(info, R.id.tv_pos_total));
        assertTrue(((ImageView) info.findViewById(R.id.iv_exercise)).getDrawable() != null);
        // The video icon starts a view intent.
        info.findViewById(R.id.iv_video).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(intro).getNextStartedActivity().getAction());

        // the storage permission is asked for; refused, the workout still starts
        intro.findViewById(R.id.btn_start).performClick();
        // Start first asks for the storage permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        // The test delivers the denial itself with request code 7001.
        intro.onRequestPermissionsResult(7001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        Intent workout = shadowOf(intro).getNextStartedActivity();
        assertEquals(LWDoActionActivity.class.getName(), workout.getComponent().getClassName());
        // The workout receives the day's six exercises.
        assertEquals(6, ((ArrayList<IntPair>) workout.getSerializableExtra(LWDoActionActivity.LIST_EXTRA)).size());
    }

    @Test
    public void aRestDayIsMarkedDoneAndStartReturnsToTheMainScreen() {
        // Day index 3 is a rest day.
        LWActionIntroActivity intro = openDay(3);

        assertEquals(View.VISIBLE, intro.findViewById(R.id.layout_rest_day).getVisibility());
        assertEquals(app.getString(R.string.td_rest_day), intro.getSupportActionBar().getTitle().toString());
        // Opening the rest day already stores full progress under key "0-3".
        assertEquals(100, ThirtyDayUtils.loadExerciseProgress(app).get("0-3").progress);

        intro.findViewById(R.id.btn_start).performClick();
        // On a rest day, start closes the intro and goes back to the main screen.
        assertTrue(intro.isFinishing());
        Intent main = shadowOf(intro).getNextStartedActivity();
        assertEquals(LWIndexActivity.class.getName(), main.getComponent().getClassName());
        RecyclerView days = layout(Robolectric.buildActivity(LWIndexActivity.class, main).setup().get().findViewById(R.id.recycler_view));
        ImageView status = days.getChildAt(3).findViewById(R.id.iv_status);
        // The main screen now shows the completed icon for that day.
        assertEquals(R.drawable.ic_day_completed, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRecreatedIntroKeepsTheDaysExercises() {
        LWIndexActivity main = Robolectric.buildActivity(LWIndexActivity.class).setup().get();
        layout(main.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        ActivityController<LWActionIntroActivity> intro = Robolectric.buildActivity(LWActionIntroActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Recreation rebuilds the intro from the same intent.
        intro.recreate();

        assertEquals("6", text(intro.get().getWindow().getDecorView(), R.id.tv_workouts));
        // Seven rows: the six exercises plus one extra row.
        assertEquals(7, layout(intro.get().findViewById(R.id.listview)).getAdapter().getItemCount());
    }

    /** Taps the day on the main screen and opens the intro it asks for. */
    private static LWActionIntroActivity openDay(int day) {
        LWIndexActivity main = Robolectric.buildActivity(LWIndexActivity.class).setup().get();
        // getChildAt uses child index, which equals the day's position because the list is laid
        // out from its top.
        layout(main.findViewById(R.id.recycler_view)).getChildAt(day).performClick();
        return Robolectric.buildActivity(LWActionIntroActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static RecyclerView layout(RecyclerView list) {
        // Idling first lets the adapter receive its data.
        shadowOf(getMainLooper()).idle();
        // An exact 1080 by 5000 pixel size is tall enough to lay out the rows the tests reach.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    private static String text(View parent, int id) {
        // Reads a text view's text as a plain string.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
