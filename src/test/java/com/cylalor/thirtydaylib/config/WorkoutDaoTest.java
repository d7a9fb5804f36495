/*
 * Round-trips workout records through the workout DAO using Robolectric's application context. One
 * test saves a single record and reads every field back. The other saves two finished workouts on
 * the same day, then checks three things: the raw stored duration column, the history page built
 * from the rows, and the running count and total duration kept in preferences. Checks such as a
 * size of one rely on each test starting with no stored rows.
 */
package com.cylalor.thirtydaylib.config;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylalor.thirtydaylib.model.BaseItem;
import com.cylalor.thirtydaylib.model.TimeRange;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WorkoutDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedWorkoutLoadsBackWithItsValues() {
        // The constructor arguments, in order, are read back below as date, end time, duration,
        // category, level, day, current exercise, total exercise and tag.
        WorkoutRecord saved = new WorkoutRecord(1700000000000L, 1700000900000L, 900000L, 0, 2, 5, 6, 7, "315");
        assertEquals(true, WorkoutDao.saveWorkout(context, saved));

        // Exactly one row comes back, so a single save writes a single record.
        List<WorkoutRecord> loaded = WorkoutDao.loadWorkouts(context, true);
        assertEquals(1, loaded.size());
        WorkoutRecord r = loaded.get(0);
        assertEquals(1700000000000L, r.getDate());
        assertEquals(1700000900000L, r.getEndTime());
        assertEquals(900000L, r.getDuration());
        assertEquals(0, r.getCategory());
        assertEquals(2, r.getLevel());
        assertEquals(5, r.getDay());
        assertEquals(6, r.getCurrentExercise());
        assertEquals(7, r.getTotalExercise());
        assertEquals("315", r.getTag());
    }

    @Test
    public void finishedWorkoutsKeepTheirDurationsForHistoryAndTotals() {
        // Noon today (start of day plus 43200000 ms, which is 12 hours). Both records, one ending
        // a minute earlier, therefore fall on the same day and week.
        long end = TimeUtils.startOfDay(TimeUtils.now()) + 43200000L;
        WorkoutDao.saveWorkout(context, new WorkoutRecord(TimeUtils.startOfDay(end), end - 60000, 420000L, 0, 0, 1, 6, 6, "120"));
        WorkoutDao.saveWorkout(context, new WorkoutRecord(TimeUtils.startOfDay(end), end, 300000L, 0, 0, 2, 6, 6, "120"));

        SQLiteDatabase db = new WorkoutDbHelper(context).getReadableDatabase();
        // Reads the raw during column ordered by temp4. The first row must hold 420000, the first
        // workout's duration, unchanged.
        Cursor c = db.rawQuery("select during from workout order by temp4", null);
        c.moveToFirst();
        assertEquals(420000L, c.getLong(0));
        c.close();
        db.close();

        // the history page: one week header with the week's count and summed duration, then the records
        List<BaseItem> page = WorkoutDao.loadWorkoutPage(context, null, 0, 10);
        // Three items: a week header, then the two records. The header's count is 2 and its
        // current value is 720000, which is 420000 + 300000. The record right after the header
        // carries 300000, the workout that ends later, so records are listed newest first.
        assertEquals(3, page.size());
        assertEquals(1, page.get(0).getIndex());
        assertEquals(2, ((TimeRange) page.get(0)).getCount());
        assertEquals(720000L, ((TimeRange) page.get(0)).getCurrent());
        assertEquals(2, page.get(1).getIndex());
        assertEquals(300000L, ((WorkoutRecord) page.get(1)).getDuration());

        // Saving also keeps running totals in preferences: two workouts and 720000 ms in all.
        assertEquals(2, PrefsHelper.getWorkoutCount(context));
        assertEquals(720000L, PrefsHelper.getTotalDuration(context));
    }
}
