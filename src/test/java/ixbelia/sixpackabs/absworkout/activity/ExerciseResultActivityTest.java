/*
 * Robolectric tests of the screen shown after a workout. They save workout records, weight and
 * height, units, profile fields and reminders through the app's stores, open the screen, and check
 * both what it shows and what it writes back: figures of the latest workout, BMI from the typed
 * weight, the weight and profile edit dialogs, the refusal of out-of-range weights, and the
 * reminder prompt. The open and dialogView helpers idle the main looper because the screen and its
 * dialog fragments finish their work in posted tasks.
 */
package ixbelia.sixpackabs.absworkout.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.config.WorkoutDao;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.CalorieCalculator;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import ixbelia.sixpackabs.absworkout.LWIndexActivity;
import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.data.WeightRepository;
import ixbelia.sixpackabs.absworkout.resultpage.fragment.BaseResultFragment;
import ixbelia.sixpackabs.absworkout.resultpage.view.BMIView;
import ixbelia.sixpackabs.absworkout.utils.ThirtyDayPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExerciseResultActivityTest {
    /**
     * All stores the tests seed and read are kept in this application's prefs and database.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheFiguresOfTheSavedWorkout() {
        long end = System.currentTimeMillis();
        // 754000 ms is 12 min 34 s.
        WorkoutDao.saveWorkout(context, new WorkoutRecord(TimeUtils.startOfDay(end), end, 754000L, 0, 0, 4, 12, 12, "300"));
        ExerciseResultActivity activity = open();

        // The exercise count shown is the 12 saved in the record.
        assertEquals("12", text(activity, R.id.tv_exercise_count));
        // 754000 ms is 754 s, shown as 12:34.
        assertEquals("12:34", text(activity, R.id.tv_duration));
        // with no profile stored, the kcal of the default profile, as the report and history count them
        long kcal = Math.round(CalorieCalculator.calculateCaloriesForDuration(context, 754000L, 300));
        // A positive value keeps the next check from passing on two zeros.
        assertTrue(kcal > 0);
        assertEquals(String.valueOf(kcal), text(activity, R.id.tv_calories));
        // The finished-day message is formatted with 5 for the record saved above.
        assertEquals(context.getString(R.string.rp_day_finished, 5), text(activity, R.id.congratulations_content));
    }

    @Test
    public void weightInKgOrLbGivesItsBmiAndSaveAndExitStoresItThenGoesToTheMainScreen() {
        // A height of 175 is the basis for both BMI values below: 70 / 1.75² is 22.86.
        ThirtyDayPrefs.setLastInputHeight(context, 175f);
        ThirtyDayPrefs.setWeightUnit(context, 1);
        ExerciseResultActivity activity = open();
        BMIView bmi = (BMIView) ((LinearLayout) activity.findViewById(R.id.bmi_view_layout)).getChildAt(0);
        EditText weight = activity.findViewById(R.id.weight);

        weight.setText("70");
        // 70 / 3.0625 = 22.857, shown rounded to 22.9.
        assertEquals(22.9f, bmi.getBMIValue(), 0.001f);
        // Switching to pounds makes the next value read in lb.
        activity.findViewById(R.id.weight_unit_lb_layout).performClick();
        weight.setText("220.46");
        // 220.46 lb is about 100 kg, and 100 / 3.0625 = 32.65, rounded to 32.7.
        assertEquals(32.7f, bmi.getBMIValue(), 0.001f);

        activity.findViewById(R.id.btn_next).performClick();
        // The weight is stored for today in pounds, as typed.
        assertEquals(220.46, WeightRepository.getWeightOn(context, TimeUtils.startOfDay(System.currentTimeMillis())), 0.01);
        // Saving hands over to the main screen and closes this one.
        assertEquals(LWIndexActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bmiEditChainStoresWeightHeightGenderAndBirthDate() {
        ThirtyDayPrefs.setLastInputHeight(context, 160f);
        ThirtyDayPrefs.setWeightUnit(context, 1);
        ThirtyDayPrefs.setHeightUnit(context, 0);
        long end = System.currentTimeMillis();
        // A 10-minute record, so the kcal shown first come from the default profile.
        WorkoutDao.saveWorkout(context, new WorkoutRecord(TimeUtils.startOfDay(end), end, 600000L, 0, 0, 0, 10, 10, "300"));
        ExerciseResultActivity activity = open();
        // Kept to prove below that the new profile changes the figure.
        String defaultKcal = text(activity, R.id.tv_calories);

        activity.findViewById(R.id.bmi_edit).performClick();
        // dialogView idles first, so the fragment shown by the tap exists before it is looked up.
        View dialog = dialogView(activity, "InputWeightHeightDialog");
        ((EditText) dialog.findViewById(R.id.weight)).setText("80");
        ((EditText) dialog.findViewById(R.id.height)).setText("180");
        dialog.findViewById(R.id.btn_next).performClick();
        // Idling lets the weight dialog hand over to the profile dialog.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog profile = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ProfileDialog")).getDialog();
        profile.findViewById(R.id.gender_female).performClick();
        ((DatePicker) profile.findViewById(R.id.date_pick)).updateDate(1985, 5, 15);
        // The positive button stores gender and birth date.
        profile.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        long today = TimeUtils.startOfDay(System.currentTimeMillis());
        // 80 kg typed in the dialog is stored as pounds: 80 × 2.2046226 = 176.37.
        assertEquals(80 * 2.2046226, WeightRepository.getWeightOn(context, today), 0.01);
        assertEquals(180f, ThirtyDayPrefs.getLastInputHeight(context), 0.01f);
        // Female is stored as 2; the default read here is 1.
        assertEquals(2, PrefsHelper.getInt(context, "user_gender", 1));
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(PrefsHelper.getLong(context, "user_birth_date", 0L));
        assertEquals(1985, birth.get(Calendar.YEAR));
        // The month is zero-based, so 5 matches the 5 given to updateDate above.
        assertEquals(5, birth.get(Calendar.MONTH));
        assertEquals(15, birth.get(Calendar.DAY_OF_MONTH));
        // the workout's kcal now follow the stored weight and birth date
        assertEquals(String.valueOf(Math.round(WorkoutDao.loadLatestWorkout(context).calculateCalories(context))), text(activity, R.id.tv_calories));
        // The kcal differ from those shown before the edit.
        assertFalse(defaultKcal.equals(text(activity, R.id.tv_calories)));
    }

    @Test
    public void profileDialogKeepsGenderBirthDateAndListenerWhenRecreated() {
        ThirtyDayPrefs.setLastInputHeight(context, 160f);
        ThirtyDayPrefs.setWeightUnit(context, 1);
        Calendar birth = Calendar.getInstance();
        // A stored birth date lets the profile dialog open on 1985.
        birth.set(1985, 5, 15);
        PrefsHelper.setLong(context, "user_birth_date", birth.getTimeInMillis());
        ActivityController<ExerciseResultActivity> controller = Robolectric.buildActivity(ExerciseResultActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.bmi_edit).performClick();
        View dialog = dialogView(controller.get(), "InputWeightHeightDialog");
        ((EditText) dialog.findViewById(R.id.weight)).setText("80");
        dialog.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Female is chosen before the activity is recreated.
        profileDialog(controller.get()).findViewById(R.id.gender_female).performClick();

        // Recreation destroys the activity and restores its fragments, the profile dialog
        // included.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog profile = profileDialog(controller.get());
        // The restored dialog still shows the stored birth year.
        assertEquals(1985, ((DatePicker) profile.findViewById(R.id.date_pick)).getYear());
        profile.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The choice made before recreation survives, and the restored button still stores it.
        assertEquals(2, PrefsHelper.getInt(context, "user_gender", 1));
    }

    @Test
    public void confirmedZeroWeightAndHeightKeepTheShownWeightAndBmi() {
        ThirtyDayPrefs.setLastInputHeight(context, 175f);
        ThirtyDayPrefs.setWeightUnit(context, 1);
        ExerciseResultActivity activity = open();
        BMIView bmi = (BMIView) ((LinearLayout) activity.findViewById(R.id.bmi_view_layout)).getChildAt(0);
        EditText weight = activity.findViewById(R.id.weight);
        weight.setText("70");

        ((BaseResultFragment) activity.getSupportFragmentManager().findFragmentById(R.id.ly_result_fragment)).onConfirm(0, 0);
        // A confirmation with weight and height 0 leaves the typed 70 shown, formatted with two
        // decimals and the kg unit.
        assertEquals("70.00 " + context.getString(R.string.rp_kg), weight.getText().toString());
        // The BMI keeps its value for 70 kg at 175.
        assertEquals(22.9f, bmi.getBMIValue(), 0.001f);
    }

    @Test
    public void outOfRangeWeightIsRefused() {
        ThirtyDayPrefs.setLastInputHeight(context, 175f);
        ThirtyDayPrefs.setWeightUnit(context, 1);
        ExerciseResultActivity activity = open();

        activity.findViewById(R.id.bmi_edit).performClick();
        View dialog = dialogView(activity, "InputWeightHeightDialog");
        ((EditText) dialog.findViewById(R.id.weight)).setText("15");
        // 15 is refused by the dialog: a toast appears and the profile dialog is not opened.
        dialog.findViewById(R.id.btn_next).performClick();
        assertEquals(context.getString(R.string.rp_weight_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ProfileDialog"));

        ((EditText) activity.findViewById(R.id.weight)).setText("10");
        // 10 typed on the page itself is refused on save with a different message.
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(context.getString(R.string.weight_invalid), ShadowToast.getTextOfLatestToast());
        // A refused save starts nothing and stores no weight.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("[]", ThirtyDayPrefs.getString(context, "data_weight", "[]"));
    }

    @Test
    public void reminderPromptShowsOnlyWhileTheRemindersAreTheDefault() {
        // With this 7:00 reminder stored, opening the screen shows no prompt.
        PrefsHelper.setString(context, "reminders", "[{\"hour\":7,\"minute\":0,\"isSelected\":true,\"repeat\":[true,true,true,true,true,true,true]}]");
        open();
        assertNull(ShadowDialog.getLatestDialog());

        PrefsHelper.setString(context, "reminders", "[{\"hour\":20,\"minute\":30,\"isSelected\":true,\"repeat\":[true,true,true,true,true,true,true]}]");
        // The shown flag is cleared so only the stored reminder decides whether the prompt
        // appears.
        ThirtyDayPrefs.setBoolean(context, "has_show_reminder_dialog", false);
        open();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        ListView list = prompt.findViewById(R.id.list);
        // Item 1 of the prompt's list is chosen, and done stores the 9:00 reminder checked below.
        shadowOf(list).performItemClick(1);
        prompt.findViewById(R.id.btn_done).performClick();
        assertEquals("[{\"hour\":9,\"minute\":0,\"isSelected\":true,\"repeat\":[true,true,true,true,true,true,true]}]",
                PrefsHelper.getString(context, "reminders", ""));
    }

    /**
     * Builds the screen and runs its posted work so views hold their final values.
     */
    private ExerciseResultActivity open() {
        ExerciseResultActivity activity = Robolectric.buildActivity(ExerciseResultActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads a text view's text as a plain string.
     */
    private static String text(ExerciseResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The profile dialog is found by its fragment tag and cast to the AlertDialog it holds.
     */
    private static AlertDialog profileDialog(ExerciseResultActivity activity) {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ProfileDialog")).getDialog();
    }

    private static View dialogView(ExerciseResultActivity activity, String tag) {
        // Idling commits the pending fragment transaction; before it the tag lookup finds nothing.
        shadowOf(Looper.getMainLooper()).idle();
        // getView is the fragment's own content, where the weight and height fields live.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }
}
