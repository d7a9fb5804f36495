/*
 * Checks the workout history screen: workouts are saved through the store, the activity is built,
 * and rows are read from laid-out views or by binding adapter positions directly. One test covers
 * paging, week summaries, workout rows and the back key. The other reads each calendar cell's
 * private day field by reflection. It checks that only today's cell is marked today and carries
 * the workout, before and after paging to the previous month.
 */
package ixbelia.sixpackabs.absworkout.activity;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylalor.thirtydaylib.config.WorkoutDao;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.CalorieCalculator;
import com.cylalor.thirtydaylib.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.model.CalendarDay;
import ixbelia.sixpackabs.absworkout.views.CalendarDayView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LWHistoryActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Midnight of today; saves place workouts at noon so small offsets stay inside the day.
     */
    private final long today = TimeUtils.startOfDay(System.currentTimeMillis());

    @Test
    public void rowsAndWeekSumsOfSavedWorkoutsLoadFiveAtATimeAndBackReturnsToTheReport() {
        for (int i = 0; i < 6; i++) {
            // Six five-minute workouts today, one minute apart, going back from noon.
            save(today + 43200000L - i * 60000L);
        }
        // A seventh workout two weeks earlier falls in another week, giving a second week summary.
        save(today - 14 * 86400000L + 43200000L);
        LWHistoryActivity activity = Robolectric.buildActivity(LWHistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Calendar, this week's summary and the first five workouts: 1 + 1 + 5 = 7.
        assertEquals(7, list.getAdapter().getItemCount());

        // Scrolling far down loads the rest: today's sixth workout, the older week's summary and
        // its workout bring the count to 10.
        list.scrollBy(0, 100000);
        assertEquals(10, list.getAdapter().getItemCount());
        // Six workouts of 05:00 each sum to 30:00.
        assertEquals("6 " + context.getString(R.string.workouts) + " 30:00", text(row(list, 1), R.id.text_workout_info));
        View workout = row(list, 2);
        // Position 2 is today's newest workout, the first row after the week summary.
        assertEquals(context.getString(R.string.intermediate) + " Day 4", text(workout, R.id.text_workout_title));
        assertEquals("05:00", text(workout, R.id.text_workout_time));
        long kcal = Math.round(CalorieCalculator.calculateCaloriesForDuration(context, 300000L, 300));
        assertEquals(kcal + " " + context.getString(R.string.kcal), text(workout, R.id.text_workout_calories));
        // Position 8 is the older week's summary, following the six workout rows at positions 2 to
        // 7.
        assertEquals("1 " + context.getString(R.string.workout) + " 05:00", text(row(list, 8), R.id.text_workout_info));

        // Back does not only finish: it starts the report screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(LWCalendarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void monthPagingKeepsTodayOnTodaysDateAlone() throws Exception {
        save(today + 43200000L);
        LWHistoryActivity activity = Robolectric.buildActivity(LWHistoryActivity.class).setup().get();
        // Runs the calendar's delayed work before the cells are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View calendar = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals(1, checkToday(calendar, true));

        calendar.findViewById(R.id.calendar_prev_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The previous month's grid may show today among its trailing days, but it must never mark
        // more than one cell.
        assertTrue(checkToday(calendar, false) <= 1);
    }

    /**
     * Checks that each day cell is marked today exactly when it is today's date, and that today's
     * workout is on it; gives the number of cells marked today.
     */
    private int checkToday(View calendar, boolean workoutToday) throws Exception {
        // day is a private field of each cell view, read by reflection.
        Field dayField = CalendarDayView.class.getDeclaredField("day");
        dayField.setAccessible(true);
        ViewGroup rows = calendar.findViewById(R.id.calendar_view);
        int todays = 0;
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                CalendarDay day = (CalendarDay) dayField.get(row.getChildAt(c));
                // Compares by the store's day key, the same key workouts are grouped under.
                boolean isToday = day.dateKey.equals(WorkoutDao.dayKey(today));
                assertEquals(isToday, day.isToday);
                assertEquals(isToday, day.workouts != null);
                todays += isToday ? 1 : 0;
            }
        }
        return todays;
    }

    private void save(long end) {
        // Every workout lasts 300000 ms (five minutes) and belongs to its end time's day.
        WorkoutDao.saveWorkout(context, new WorkoutRecord(TimeUtils.startOfDay(end), end, 300000L, 0, 1, 3, 10, 10, "300"));
    }

    /** The list's row at that position, as the adapter builds it. */
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Building and binding a new holder gives the row even when that position is not laid out
        // on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
