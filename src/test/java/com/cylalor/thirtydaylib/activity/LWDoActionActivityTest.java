package com.cylalor.thirtydaylib.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.config.WorkoutDao;
import com.cylalor.thirtydaylib.fragment.ExerciseActionFragment;
import com.cylalor.thirtydaylib.model.IntPair;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;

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

    @Test
    public void shortWorkoutRunsToTheResultScreenAndSavesItsRecord() {
        Application app = RuntimeEnvironment.getApplication();
        ThirtyDayManager.getInstance(app).mainClass = Activity.class;
        PrefsHelper.setInt(app, "tag_day_pos", 4);
        ArrayList<IntPair> list = new ArrayList<>();
        for (int id : new int[]{2, 5}) {
            IntPair action = new IntPair();
            action.first = id;
            action.second = 10;
            list.add(action);
        }
        LWDoActionActivity activity = Robolectric.buildActivity(LWDoActionActivity.class,
                new Intent(app, LWDoActionActivity.class).putExtra(LWDoActionActivity.LIST_EXTRA, list)).setup().get();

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

    private static void click(Activity activity, int id) {
        shadowOf(getMainLooper()).idle();
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
