/*
 * Exercises the settings screen under Robolectric, along with the screens, dialogs and outside
 * intents it leads to. Rows are found by their title resource and tapped through the list, and the
 * activity each tap starts is captured and built in turn. Steps that end by killing the process
 * run under a security manager that turns the exit into an exception. Steps finished on worker
 * threads are polled or waited for while the main looper is idled. The debug dialog, reached by
 * nine quick taps on the last row, gives the entries for the exercise list, a debug workout run
 * and the reminder switches.
 */
package ixbelia.sixpackabs.absworkout.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.ActionPreviewActivity;
import com.cylalor.thirtydaylib.activity.AllExerciseActivity;
import com.cylalor.thirtydaylib.activity.LWDoActionActivity;
import com.cylalor.thirtydaylib.config.WorkoutDao;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ixbelia.sixpackabs.absworkout.LWIndexActivity;
import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.model.SettingItem;
import ixbelia.sixpackabs.absworkout.service.GoogleFitService;
import ixbelia.sixpackabs.absworkout.utils.ThirtyDayPrefs;
import ixbelia.sixpackabs.absworkout.utils.reminder.ReminderManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void unitsAreStoredAndShown() {
        // tap returns the intent the units row starts, and that intent builds the units screen.
        UnitActivity units = Robolectric.buildActivity(UnitActivity.class, tap(open(), R.string.set_units)).setup().get();
        units.findViewById(R.id.ly_weight_unit).performClick();
        // List position 1 in the weight dialog is stored as 1 and shown as kg.
        choose(1);
        units.findViewById(R.id.ly_height_unit).performClick();
        // List position 1 for height is stored as 3, not 1, and shown as ft + in.
        choose(1);

        assertEquals(1, ThirtyDayPrefs.getWeightUnit(app));
        assertEquals(3, ThirtyDayPrefs.getHeightUnit(app));
        assertEquals("kg", ((TextView) units.findViewById(R.id.tv_weight_unit)).getText().toString());
        assertEquals("ft + in", ((TextView) units.findViewById(R.id.tv_height_unit)).getText().toString());
    }

    @Test
    public void genderAndBirthDateAreStoredAndShown() {
        FitActivity fit = Robolectric.buildActivity(FitActivity.class, tap(open(), R.string.setting_fit_health_data)).setup().get();
        ListView rows = fit.findViewById(R.id.setting_list);
        // Row 0 is gender and row 1 the birth date. The clicks go straight to this list because
        // tap() searches only the settings list.
        rows.performItemClick(null, 0, 0);
        // Position 1 stores gender value 2, shown as Female.
        choose(1);
        rows.performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idle();
        View picker = fit.getSupportFragmentManager().findFragmentByTag("DialogFragment").getView();
        ((DatePicker) picker.findViewById(R.id.date_pick)).updateDate(2000, Calendar.MAY, 6);
        picker.findViewById(R.id.btn_set).performClick();

        Calendar birth = Calendar.getInstance();
        // clear() drops the time of day, so this is local midnight of that date, the value the
        // picker must store.
        birth.clear();
        birth.set(2000, Calendar.MAY, 6);
        assertEquals(2, PrefsHelper.getInt(app, "user_gender", 0));
        assertEquals(birth.getTimeInMillis(), PrefsHelper.getLong(app, "user_birth_date", 0));
        assertEquals("Female", ((SettingItem) rows.getAdapter().getItem(0)).getDetail());
        assertEquals("2000-05-06", ((SettingItem) rows.getAdapter().getItem(1)).getDetail());
    }

    @Test
    public void languageChangeRestartsIntoTheMainScreenInThatLanguage() {
        SettingActivity settings = open();
        tap(settings, R.string.language_txt);
        // Entry 3 is German; the change ends in a process kill, which withoutExit catches.
        withoutExit(() -> choose(3));

        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(LWIndexActivity.class.getName(), restart.getComponent().getClassName());
        // Robolectric records the kill instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        LWIndexActivity main = Robolectric.buildActivity(LWIndexActivity.class, restart).setup().get();
        // The restarted main screen carries the chosen locale in its configuration.
        assertEquals(Locale.GERMANY, main.getResources().getConfiguration().locale);
    }

    @Test
    public void resetClearsPrefsAndWorkoutsAndRestartsAsANewUser() {
        // Marks the level choice as done, so only a real reset sends the next start back to the
        // chooser.
        ThirtyDayPrefs.setBoolean(app, "has_show_level_select", true);
        PrefsHelper.setInt(app, "user_gender", 2);
        WorkoutDao.saveWorkout(app, new WorkoutRecord(0, 1000, 1000, 0, 0, 1, 1, 1, "10"));
        SettingActivity settings = open();
        tap(settings, R.string.reset_app);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the reset's delayed steps and its restart, which ends in an exit call.
        withoutExit(() -> shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500)));

        // Reading back the default of 1 shows the stored 2 is gone.
        assertEquals(1, PrefsHelper.getInt(app, "user_gender", 1));
        assertTrue(WorkoutDao.loadWorkouts(app, true).isEmpty());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(LWIndexActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("isNewUser", false));
        // the next start from the launcher is a first start's: it chooses the level
        StartActivity start = Robolectric.buildActivity(StartActivity.class).create().get();
        assertEquals(LevelSelectActivity.class.getName(), start.getNextIntent().getComponent().getClassName());
    }

    @Test
    public void outsideIntentsCarryTheirData() throws IOException {
        SettingActivity settings = open();
        String page = "https://play.google.com/store/apps/details?id=ixbelia.sixpackabs.absworkout";
        Intent rate = tap(settings, R.string.rate_us);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse(page), rate.getData());
        // With no store app installed, the intent is left for any app that can view the page.
        assertNull(rate.getPackage());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        // Once the store package is installed, the rate intent is aimed at it.
        assertEquals("com.android.vending", tap(settings, R.string.rate_us).getPackage());

        Intent share = tap(settings, R.string.share_with_friend);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=ixbelia.sixpackabs.absworkout"));

        // The feedback mail attaches files from the storage dir once the write permission is
        // granted. The log written here is expected as the first attachment.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Files.write(new File(StorageUtils.getStorageDir(app), "crash.log").toPath(), "crash".getBytes());
        Intent mail = tap(settings, R.string.feedback);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Attachments are shared as content URIs through the file provider, not as file paths.
        assertEquals("content://ixbelia.sixpackabs.absworkout.fileprovider/logs/crash.log", files.get(0).toString());

        tap(settings, R.string.privacy_policy);
        assertEquals("Privacy Policy", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void fitSwitchConnectsStartsTheSyncAndDisconnects() throws InterruptedException {
        // Installs the store and services packages that the Fit connection is tested with.
        for (String name : new String[]{"com.android.vending", "com.google.android.gms"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(installed);
        }
        SettingActivity settings = open();
        tap(settings, R.string.syn_with_google_fit);
        // Connecting finishes on a worker thread, so the stored switch option is polled.
        waitForFit(true);
        assertTrue(PrefsHelper.getBoolean(app, "google_fit_authed", false));
        // A successful connection records the authorization and starts the sync service.
        assertEquals(GoogleFitService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        tap(settings, R.string.syn_with_google_fit);
        waitForFit(false);
        assertFalse(PrefsHelper.getBoolean(app, "google_fit_authed", true));
        // The second tap disconnects, clears the authorization and reports it by toast.
        assertEquals(app.getString(R.string.disconnect_to_google_fit_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nineQuickTapsOnTheVersionOpenTheDebugDialog() throws InterruptedException {
        SettingActivity settings = open();
        ListView list = settings.findViewById(R.id.setting_list);
        // The last row is the version row, built straight from the adapter so its click handler
        // can be driven outside the list.
        View version = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("Version 1.0.r", ((TextView) version).getText().toString());
        for (int i = 0; i < 8; i++) {
            version.performClick();
        }
        // The half-second pause breaks the run, so the next tap counts as the first of a new run.
        Thread.sleep(500);
        version.performClick(); // too slow to be the ninth: it starts a new run
        assertNull(ShadowDialog.getLatestDialog());
        for (int i = 0; i < 8; i++) {
            version.performClick();
        }
        // Eight quick taps after the restarting one make nine in a row, which opens the dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_ad_switch).performClick();
        assertEquals(DebugAdActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allExercisesOpenThePreviewAtTheTappedOne() {
        SettingActivity settings = openDebugDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_all_exercise).performClick();
        AllExerciseActivity all = Robolectric.buildActivity(AllExerciseActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView exercises = all.findViewById(com.cylalor.thirtydaylib.R.id.listview);
        // Tapping position 2 opens the preview on that exercise, and next moves it to position 3.
        exercises.performItemClick(null, 2, 2);
        ActionPreviewActivity preview = Robolectric.buildActivity(ActionPreviewActivity.class, shadowOf(all).getNextStartedActivity()).setup().get();
        TextView name = preview.findViewById(R.id.tv_title);
        assertEquals(((ActionInfo) exercises.getAdapter().getItem(2)).name, name.getText().toString());
        preview.findViewById(R.id.btn_next).performClick();
        assertEquals(((ActionInfo) exercises.getAdapter().getItem(3)).name, name.getText().toString());
    }

    /** The user leaves the list while its loader thread still reads the plans: the thread ends without a crash. */
    @Test
    public void allExercisesLoaderOutlivesItsScreen() throws InterruptedException {
        List<Throwable> crashes = new ArrayList<>();
        Thread loader = null;
        // The loader blocks when it reaches for this monitor, so holding the monitor keeps the
        // loader mid-read while the screen is destroyed.
        synchronized (ThirtyDayManager.class) { // holds the loader at its first look-up of the plans
            ActivityController<AllExerciseActivity> all = Robolectric.buildActivity(AllExerciseActivity.class).setup();
            // Polls up to 500 times, 10 ms apart (about 5 s), for a blocked thread whose stack is
            // inside loadExercises.
            for (int i = 0; i < 500 && loader == null; i++) {
                Thread.sleep(10);
                for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                    if (thread.getKey().getState() == Thread.State.BLOCKED && Arrays.toString(thread.getValue()).contains("ExerciseListFragment.loadExercises")) {
                        loader = thread.getKey();
                    }
                }
            }
            // Exceptions the loader throws after its screen is gone are collected instead of lost
            // on its thread.
            loader.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
            // Destroying inside the block means the screen is gone before the loader is released
            // as the block ends.
            all.destroy();
        }
        // Waits up to 10 s for the released loader to finish before checking that it threw
        // nothing.
        loader.join(10000);
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void debugRunEndsWithoutOpeningAScreen() {
        SettingActivity settings = openDebugDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_do_exercise).performClick();
        LWDoActionActivity run = Robolectric.buildActivity(LWDoActionActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Leaving the debug run must finish the screen without saving a workout.
        run.exitToNextScreen();
        assertTrue(run.isFinishing());
        assertTrue(WorkoutDao.loadWorkouts(settings, true).isEmpty());
        for (Intent next; (next = shadowOf(run).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent()); // the speech engine's data check, no screen of the app
        }
    }

    @Test
    public void testNotificationsCycleToTheTestTextAndTheAlarmAndJobBoxesStopTheirDelivery() {
        openDebugDialog();
        Dialog debug = ShadowDialog.getLatestDialog();
        // Seven taps step the reminder tip through its texts until the test text is the one
        // stored.
        for (int i = 0; i < 7; i++) {
            debug.findViewById(R.id.ly_notification).performClick();
        }
        assertEquals(app.getString(R.string.notification_text_test), ThirtyDayPrefs.getString(app, "curr_reminder_tip", ""));

        ((CheckBox) debug.findViewById(R.id.cb_alarm)).setChecked(false);
        ((CheckBox) debug.findViewById(R.id.cb_job)).setChecked(false);
        // With both boxes off, rebuilding the reminders must schedule neither an alarm nor a job.
        ReminderManager.updateReminders(app);
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertTrue(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().isEmpty());
        ((CheckBox) debug.findViewById(R.id.cb_alarm)).setChecked(true);
        ((CheckBox) debug.findViewById(R.id.cb_job)).setChecked(true);
    }

    /**
     * Builds a fresh settings screen through create, start and resume.
     */
    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private SettingActivity openDebugDialog() {
        SettingActivity settings = open();
        ListView list = settings.findViewById(R.id.setting_list);
        View version = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // Nine taps in quick succession, the count that opens the debug dialog.
        for (int i = 0; i < 9; i++) {
            version.performClick();
        }
        return settings;
    }

    /** Taps the row with this title and returns the activity it starts, if any. */
    private static Intent tap(SettingActivity settings, int titleRes) {
        ListView list = settings.findViewById(R.id.setting_list);
        // The last row, the version row, is left out of the search.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            if (((SettingItem) list.getAdapter().getItem(i)).getTitleRes() == titleRes) {
                list.performItemClick(null, i, i);
                // Idles the looper so the tap's posted work takes effect before the intent is
                // read.
                shadowOf(getMainLooper()).idle();
                // Null when the row starts no activity, for example when it only shows a dialog.
                return shadowOf(settings).getNextStartedActivity();
            }
        }
        // A title with no matching row fails the test.
        throw new AssertionError("no row " + titleRes);
    }

    /** The connection is made on a worker thread; the switch row follows the stored option. */
    private static void waitForFit(boolean on) throws InterruptedException {
        // Up to 500 checks, 10 ms apart. The default !on makes a missing option read as not yet
        // switched.
        for (int i = 0; i < 500 && PrefsHelper.getBoolean(RuntimeEnvironment.getApplication(), "google_fit_option", !on) != on; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(on, PrefsHelper.getBoolean(RuntimeEnvironment.getApplication(), "google_fit_option", !on));
    }

    /** Picks an entry of the list in the dialog shown last. */
    private static void choose(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        // Idles so the item's handler runs before the caller reads the stored value.
        shadowOf(getMainLooper()).idle();
    }

    /** Runs a step that ends by killing the process, keeping the test's process alive. */
    private static void withoutExit(Runnable step) {
        // Saved so finally can put it back, whatever the step does.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
                // Only the exit permission is refused; every other check passes, since the
                // override never calls the default.
                if (permission.getName().startsWith("exitVM")) {
                    throw new SecurityException("exit");
                }
            }
        });
        try {
            step.run();
        } catch (SecurityException exited) {
            // the process is gone at this point
        } finally {
            // Restores the previous manager so later code runs under the usual checks.
            System.setSecurityManager(previous);
        }
    }
}
