package com.cylalor.thirtydaylib.activity;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.config.WorkoutDao;
import com.cylalor.thirtydaylib.fragment.ExerciseActionFragment;
import com.cylalor.thirtydaylib.model.IntPair;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;
import com.cylalor.thirtydaylib.views.ExitDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LWDoActionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ThirtyDayManager.getInstance(app).mainClass = Activity.class;
        ThirtyDayManager.getInstance(app).splashClass = Activity.class;
        PrefsHelper.setInt(app, "tag_day_pos", 4);
    }

    @Test
    public void shortWorkoutRunsToTheResultScreenAndSavesItsRecord() {
        LWDoActionActivity activity = start(2, 5);

        for (int i = 0; i < 2; i++) {
            // the ready countdown, then the rest, is skipped; the exercise is done after 12 s
            click(activity, R.id.btn_skip);
            ((ExerciseActionFragment) activity.getSupportFragmentManager().findFragmentByTag("ActionFragment")).elapsedSeconds = 12;
            click(activity, i == 0 ? R.id.fab_finish : R.id.btn_next);
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        List<WorkoutRecord> records = WorkoutDao.loadWorkouts(app, true);
        assertEquals(1, records.size());
        assertEquals(24000L, records.get(0).getDuration());
        assertEquals(2, records.get(0).getTotalExercise());
        assertEquals(100, ThirtyDayUtils.loadExerciseProgress(app).get("0-4").progress);
    }

    @Test
    public void exitMidwayReturnsToTheMainScreenAndTheNextRunResumesAtThatExercise() {
        LWDoActionActivity activity = start(2, 5, 3);
        click(activity, R.id.btn_skip);
        click(activity, R.id.fab_finish);
        click(activity, R.id.btn_skip);

        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        ExitDialog dialog = (ExitDialog) activity.getSupportFragmentManager().findFragmentByTag("DialogExit");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.contains(Activity.class.getName()));
        LWDoActionActivity again = start(2, 5, 3);
        assertEquals("Heel Touch", ((TextView) again.findViewById(R.id.tv_rest_step_name)).getText().toString());
    }

    private LWDoActionActivity start(int... ids) {
        ArrayList<IntPair> list = new ArrayList<>();
        for (int id : ids) {
            IntPair action = new IntPair();
            action.first = id;
            action.second = 10;
            list.add(action);
        }
        return Robolectric.buildActivity(LWDoActionActivity.class,
                new Intent(app, LWDoActionActivity.class).putExtra(LWDoActionActivity.LIST_EXTRA, list)).setup().get();
    }

    private static void click(Activity activity, int id) {
        shadowOf(getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
