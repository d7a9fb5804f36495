/*
 * Drives the workout report screen under Robolectric. Workouts and weights are written through the
 * app's stores first, then the activity is built, and settle() lets its background loads post
 * their results before the views are read. The tests cover the totals and BMI block, the week
 * strip, the add-weight dialog, the weight chart's year paging and threading, and the dialog's
 * default weight. The chart tests reach the fragment's private executor and chart fields by
 * reflection. They queue blocking tasks on that executor to pin the order in which loads finish.
 */
package ixbelia.sixpackabs.absworkout.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.config.WorkoutDao;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.CalorieCalculator;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;
import com.cylalor.thirtydaylib.util.TimeUtils;
import com.github.mikephil.charting.charts.CombinedChart;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.data.WeightRepository;
import ixbelia.sixpackabs.absworkout.googlefit.WeightChartFragment;
import ixbelia.sixpackabs.absworkout.model.UserStatus;
import ixbelia.sixpackabs.absworkout.utils.ThirtyDayPrefs;
import ixbelia.sixpackabs.absworkout.views.weightsetdialog.WeightSetDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LWCalendarActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Read once per test instance, so every saved workout and every day computed from it share one
     * instant.
     */
    private final long now = System.currentTimeMillis();

    @Test
    public void totalsCountAndSumTheSavedWorkouts() throws InterruptedException {
        // Eight days back lies outside the current week strip but still counts in the totals.
        // Durations of 10 and 7 minutes give the 1020000 ms (17 minutes) total checked below, and
        // kcal is the sum of both rounded figures.
        long kcal = save(now, 600000L) + save(now - 8 * 86400000L, 420000L);
        LWCalendarActivity activity = open();

        assertEquals("2", text(activity, R.id.text_total_workouts));
        assertEquals(context.getString(R.string.workouts), text(activity, R.id.tv_workout_text));
        assertEquals(ThirtyDayUtils.formatDuration(context, 1020000L).toString(), text(activity, R.id.text_total_times));
        // Without this, a zero kcal sum would let the next equality hold even if no workout were
        // counted.
        assertTrue(kcal > 0);
        assertEquals(String.valueOf(kcal), text(activity, R.id.text_total_calories));
        // no height yet: no BMI figure and no gauge
        assertEquals(View.GONE, activity.findViewById(R.id.text_bmi).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bmi_view_layout).getVisibility());
    }

    @Test
    public void weekStripMarksTodaysWorkoutAndOpensTheHistory() throws InterruptedException {
        save(now, 600000L);
        save(now - 8 * 86400000L, 420000L);
        LWCalendarActivity activity = open();

        LinearLayout strip = activity.findViewById(R.id.calendar_view);
        assertEquals(7, strip.getChildCount());
        // Calendar counts Sunday as 1, so this is a zero-based index with Sunday first. On a
        // Wednesday it is 3, so cells 0 to 2 must show not completed, cell 3 completed and cells 4
        // to 6 future.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        for (int i = 0; i < 7; i++) {
            ImageView day = strip.getChildAt(i).findViewById(R.id.image_week_day);
            int expected = i == today ? R.drawable.ic_calendar_completed
                    : i < today ? R.drawable.ic_calendar_not_completed : R.drawable.ic_calendar_future;
            assertEquals(expected, shadowOf(day.getDrawable()).getCreatedFromResId());
        }
        // The click goes to the strip container itself, not to a day cell.
        strip.performClick();
        assertEquals(LWHistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addedWeightIsCheckedStoredAndFollowedByTheChartAndTheBmi() throws InterruptedException {
        // A stored height is what lets a BMI figure show once a weight exists.
        ThirtyDayPrefs.setLastInputHeight(context, 175f);
        // Unit 1 is the one shown as kg, matching the kg suffix asserted below.
        ThirtyDayPrefs.setWeightUnit(context, 1);
        LWCalendarActivity activity = open();

        activity.findViewById(R.id.add_weight).performClick();
        // Lets the click's posted work run, so the dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        WeightSetDialog dialog = (WeightSetDialog) ShadowDialog.getLatestDialog();
        TextInputLayout input = dialog.findViewById(R.id.weight_input_layout);
        EditText weight = input.getEditText();
        // 15 is rejected: the layout shows the error and the save button stays disabled.
        weight.setText("15");
        assertEquals(context.getString(R.string.number_invalid), input.getError().toString());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        weight.setText("70");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The repository keeps pounds: 70 kg is stored as about 154.32 and read back for today's
        // start of day within 0.01.
        assertEquals(70 * 2.2046226, WeightRepository.getWeightOn(context, TimeUtils.startOfDay(now)), 0.01);
        assertEquals("70.00 " + context.getString(R.string.kg_small), text(activity, R.id.current_weight_text));
        assertEquals("70.00 " + context.getString(R.string.kg_small), text(activity, R.id.heaviest_weight_text));
        // 70 / 1.75² ≈ 22.86, rounded to one decimal place.
        assertEquals("22.9", text(activity, R.id.text_bmi));
    }

    /**
     * Two quick scrolls past the left edge: the first load shows last year's weight, and the chart
     * takes it on the main thread only.
     */
    @Test
    public void chartLoadKeepsItsYearAndIsAppliedOnTheMainThread() throws Exception {
        ThirtyDayPrefs.setWeightUnit(context, 1);
        WeightRepository.saveWeight(context, lastYear(), 70 * 2.2046226);
        LWCalendarActivity activity = open();
        WeightChartFragment fragment = fragment(activity);
        // Reads the fragment's private worker so the test can queue its own tasks around the chart
        // loads.
        ExecutorService executor = field(fragment, "executor");
        CombinedChart chart = chart(fragment);
        // 230 is the axis top the chart shows while the loaded year has no weight.
        assertEquals(230f, chart.getAxisLeft().getAxisMaxValue(), 0f); // this year has no weight

        // Each hold task counts this down when it starts running.
        CountDownLatch reached = new CountDownLatch(2);
        // The queue becomes hold 1, last year's load, hold 2, then the load for the year before.
        CountDownLatch first = hold(executor, reached);
        chart.getOnChartScrollListener().onLeftEdgeReached();
        CountDownLatch second = hold(executor, reached);
        chart.getOnChartScrollListener().onLeftEdgeReached();
        // With tasks run one at a time in queue order, releasing hold 1 lets last year's load run.
        // reached hits zero only when hold 2 starts after that load.
        first.countDown();
        assertTrue(reached.await(5, TimeUnit.SECONDS)); // last year's load is built
        // The load is built, but its result is still posted to the main looper, so the axis has
        // not changed yet.
        assertEquals(230f, chart.getAxisLeft().getAxisMaxValue(), 0f);
        shadowOf(Looper.getMainLooper()).idle();
        // Only after the looper runs does last year's 70 kg reach the heaviest weight row.
        assertEquals("70.00 " + context.getString(R.string.kg_small), text(activity, R.id.heaviest_weight_text));
        // Releases the worker so the second load can finish.
        second.countDown();
    }

    /** A weight saved for a day of last year leaves the redrawn chart of this year on today. */
    @Test
    public void weightSavedForLastYearLeavesTheChartOnToday() throws Exception {
        ThirtyDayPrefs.setWeightUnit(context, 1);
        WeightChartFragment fragment = fragment(open());
        // Saving for a day of last year makes the fragment redraw on its worker. The empty task
        // submitted next returns only once that queued work is done, and the idle then runs what
        // it posted.
        fragment.onWeightSaved(new UserStatus(0, 70, lastYear()));
        ((ExecutorService) field(fragment, "executor")).submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        float lowestVisibleX = field(chart(fragment), "lowestVisibleX");
        // The visible window must start 15 days before today's day of the year, for example at 85
        // when today is day 100.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 15, lowestVisibleX, 0f);
    }

    /**
     * Start of June 15 of the previous year: a day in last year's chart whatever today is.
     */
    private static long lastYear() {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -1);
        day.set(Calendar.MONTH, Calendar.JUNE);
        day.set(Calendar.DAY_OF_MONTH, 15);
        return TimeUtils.startOfDay(day.getTimeInMillis());
    }

    /**
     * Finds the chart fragment by the tag the activity adds it under.
     */
    private static WeightChartFragment fragment(LWCalendarActivity activity) {
        return (WeightChartFragment) activity.getSupportFragmentManager().findFragmentByTag("WeightChartFragment");
    }

    private static CombinedChart chart(WeightChartFragment fragment) {
        // The chart is the first child of the fragment's chart layout.
        return (CombinedChart) ((LinearLayout) fragment.getView().findViewById(R.id.weight_chart_layout)).getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** Queues a task that holds the chart's worker until the returned latch is counted down. */
    private static CountDownLatch hold(ExecutorService executor, final CountDownLatch reached) {
        final CountDownLatch release = new CountDownLatch(1);
        // The worker thread blocks inside this task, keeping every task queued after it waiting.
        // An interrupt is turned into a runtime failure of the task.
        executor.execute(() -> {
            reached.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        return release;
    }

    @Test
    public void weightDialogSetToADayPastTodayOpensOnTodaysWeight() throws InterruptedException {
        WeightRepository.saveWeight(context, TimeUtils.startOfDay(now), 150);
        // With unit 0 the stored 150 is shown unconverted, as 150.0.
        ThirtyDayPrefs.setWeightUnit(context, 0);
        WeightSetDialog dialog = new WeightSetDialog(open(), true, null);
        // A date after today has no weight of its own, yet the dialog still opens on today's 150
        // with saving allowed.
        dialog.setSelectedDate(new LocalDate().plusDays(1));
        dialog.show();

        assertEquals("150.0", ((TextInputLayout) dialog.findViewById(R.id.weight_input_layout)).getEditText().getText().toString());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    /** Saves a finished workout as the player does, and gives its kcal as the report rounds them. */
    private long save(long end, long duration) {
        // The record's day is the start of its end time's day, so the two saves land on their own
        // days.
        WorkoutRecord record = new WorkoutRecord(TimeUtils.startOfDay(end), end, duration, 0, 1, 3, 10, 10, "300");
        WorkoutDao.saveWorkout(context, record);
        // The report's total is compared against the sum of these per-workout rounded values.
        return Math.round(CalorieCalculator.calculateCaloriesForDuration(context, duration, record.getTagValue()));
    }

    private LWCalendarActivity open() throws InterruptedException {
        // setup() runs create, start and resume and makes the activity visible; loads it starts
        // may still be running.
        LWCalendarActivity activity = Robolectric.buildActivity(LWCalendarActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Lets the background loads (kcal, chart) post their results, and the strip's delayed marking run. */
    private static void settle() throws InterruptedException {
        // The real sleep gives worker threads time to finish. The looper then advances 300 ms of
        // scheduled time to run what they posted and any delayed marking.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static String text(LWCalendarActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
