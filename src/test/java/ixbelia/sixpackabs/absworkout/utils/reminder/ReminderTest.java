/*
 * Covers the workout reminder from stored list to posted notification. Reminders are kept as a
 * JSON list under the "reminders" preference and scheduled as alarms. The tests check the default
 * that exists on first start, rescheduling after a training change, adding, editing, switching off
 * and deleting in SettingReminder, posting through Receiver, snoozing through ReminderNotifier,
 * the job path through ReminderJobService, and the reminder texts. deliver runs pending broadcasts
 * and waits for the threads they start. assertAlarmsAt compares the scheduled alarms as sorted
 * minutes of the day.
 */
package ixbelia.sixpackabs.absworkout.utils.reminder;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.activity.SettingReminder;
import ixbelia.sixpackabs.absworkout.activity.StartActivity;
import ixbelia.sixpackabs.absworkout.service.ReminderJobService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * One reminder at 20:30, switched on and repeating on all seven days; the tests make the other
     * cases from it by string replacement.
     */
    private static final String DEFAULT = "[{\"hour\":20,\"minute\":30,\"isSelected\":true,\"repeat\":[true,true,true,true,true,true,true]}]";
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(notificationManager);

    @Test
    public void firstStartSetsTheDefaultReminderAndATrainingDayReschedules() {
        // The test stores no reminder before this, so the default already exists at start-up, and
        // its alarm is at 20:30, minute 1230.
        assertEquals(DEFAULT, PrefsHelper.getString(app, "reminders", ""));
        assertAlarmsAt(20 * 60 + 30);

        PrefsHelper.setString(app, "reminders", DEFAULT.replace("\"hour\":20", "\"hour\":7"));
        // Rewriting the hour to 7 and firing the training callback must move the alarm to 7:30,
        // minute 450.
        ThirtyDayManager.getInstance(app).trainingCallback.onTrainingChanged();
        assertAlarmsAt(7 * 60 + 30);
    }

    @Test
    public void addEditAndDeleteAreStoredAndScheduled() {
        SettingReminder activity = Robolectric.buildActivity(SettingReminder.class).setup().get();
        activity.findViewById(R.id.btn_add).performClick();
        setTime(6, 15);
        // Counts "hour" in the stored text; each replacement with "hou" shortens it by one, so a
        // difference of 2 means two reminders.
        assertEquals(2, stored().length() - stored().replace("hour", "hou").length());
        // The new 6:15 reminder is stored first and switched on.
        assertTrue(stored().startsWith("[{\"hour\":6,\"minute\":15,\"isSelected\":true"));
        assertAlarmsAt(6 * 60 + 15, 20 * 60 + 30);

        ListView list = activity.findViewById(R.id.reminder_list);
        // Builds row views straight from the adapter; row 1 is the 20:30 reminder, with the new
        // 6:15 one at row 0 as stored.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.select_time).performClick();
        setTime(21, 0);
        // The edit changed 20:30 to 21:00, minute 1260, and left 6:15, minute 375.
        assertAlarmsAt(6 * 60 + 15, 21 * 60);
        row = list.getAdapter().getView(0, null, list);
        // Switching row 0 off stores isSelected false for 6:15 and removes its alarm, leaving only
        // 21:00.
        row.findViewById(R.id.isSelected).performClick();
        assertTrue(stored().startsWith("[{\"hour\":6,\"minute\":15,\"isSelected\":false"));
        assertAlarmsAt(21 * 60);

        // Deletes row 0 twice, confirming each dialog; idling lets the list refresh before the
        // next row 0 is built.
        for (int i = 0; i < 2; i++) {
            list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[]", stored());
        assertAlarmsAt();
        // With no reminders left, the empty view must show.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void dueAlarmPostsTheReminderOnceAndAReminderThatIsOffPostsNone() throws Exception {
        // The default reminder's alarm at 20:30.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // delivered as a copy, as the system does; the receiver's rescheduling rewrites the alarm's own intent
        Intent fired = new Intent(shadowOf(alarm.operation).getSavedIntent());
        // Sent as the alarm would deliver it; deliver then runs the broadcast and waits for the
        // receiver's thread.
        app.sendBroadcast(fired);
        deliver();
        Notification posted = notifications.getNotification(0);
        assertEquals(app.getString(R.string.notification_text, app.getString(R.string.app_name)),
                posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.snooze), posted.actions[0].title);
        assertEquals(app.getString(R.string.setting), posted.actions[1].title);
        // The second action must open SettingReminder, and tapping the notification must open
        // StartActivity.
        assertEquals(SettingReminder.class.getName(), shadowOf(posted.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(StartActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        notificationManager.cancelAll();
        // A second delivery of the same alarm must post nothing once the first has been handled.
        app.sendBroadcast(new Intent(fired));
        deliver();
        assertNull(notifications.getNotification(0));

        // Switches the default reminder off by storing isSelected false, then sends the receiver a
        // reminder broadcast one day after the alarm; a reminder that is off posts nothing.
        PrefsHelper.setString(app, "reminders", DEFAULT.replace("true,\"repeat", "false,\"repeat"));
        app.sendBroadcast(new Intent(app, Receiver.class).setAction("ixbelia.sixpackabs.absworkout.reminder")
                .putExtra("setTime", alarm.getTriggerAtMs() + 86400000L));
        deliver();
        assertNull(notifications.getNotification(0));
    }

    @Test
    public void snoozeShowsTheReminderAgainTenMinutesLater() throws Exception {
        new ReminderNotifier(app).showReminder();
        // The current time cut to whole minutes; for example 12:34:56.789 becomes 12:34:00.000, so
        // the snooze alarm is expected at 12:44:00.
        long minute = System.currentTimeMillis() / 60000 * 60000;
        // The first action is snooze; sending it must remove the notification and schedule the
        // later_show alarm.
        notifications.getNotification(0).actions[0].actionIntent.send();
        deliver();
        assertNull(notifications.getNotification(0));
        ShadowAlarmManager.ScheduledAlarm snoozed = alarmWith("ixbelia.sixpackabs.absworkout.reminder.later_show");
        assertEquals(minute + 10 * 60000, snoozed.getTriggerAtMs());

        // Firing the snoozed alarm must post the reminder again.
        alarms.fireAlarm(snoozed);
        deliver();
        assertNotNull(notifications.getNotification(0));

        // The ad callback's event must schedule the exercisesnooze alarm thirty minutes after the
        // same minute.
        ThirtyDayManager.getInstance(app).getAdCallback().onAdEvent();
        assertEquals(minute + 30 * 60000, alarmWith("ixbelia.sixpackabs.absworkout.reminder.exercisesnooze").getTriggerAtMs());
    }

    @Test
    public void jobServiceTurnsItsJobIntoTheReminderBroadcast() throws Exception {
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A job is already pending before the test does anything, and its service must be
        // ReminderJobService.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(ReminderJobService.class.getName(), job.getService().getClassName());

        ReminderJobService service = Robolectric.setupService(ReminderJobService.class);
        // Hands the job's id and extras to onStartJob as the system would; the broadcast sent must
        // carry the job's setTime, its id and the type "JOB".
        service.onStartJob(jobParameters(job.getId(), job.getExtras()));
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Receiver.class.getName(), sent.getComponent().getClassName());
        assertEquals("ixbelia.sixpackabs.absworkout.reminder", sent.getAction());
        assertEquals(job.getExtras().getLong("setTime"), sent.getLongExtra("setTime", 0));
        assertEquals(job.getId(), sent.getIntExtra("id", 0));
        assertEquals("JOB", sent.getStringExtra("type"));
    }

    @Test
    public void theFirstStartIsTheFirstUseDayThatPicksTheEnglishTexts() {
        Robolectric.buildActivity(StartActivity.class).setup();
        // Ten seconds of looper time takes the start past the splash before the notifier picks its
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        new ReminderNotifier(app).showReminder();
        // The posted text must be one of the reminder_random entries.
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.reminder_random))
                .contains(notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString()));
    }

    /** Delivers the broadcasts sent, and lets Receiver's rescheduling thread finish. */
    private static void deliver() throws InterruptedException {
        // Notes the threads already alive first, so only threads started while the broadcasts run
        // are waited for.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Java names unnamed threads "Thread-" plus a number, and that prefix is how the
            // receiver's rescheduling thread is picked out; each one gets up to ten seconds to
            // finish.
            if (!running.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
    }

    private String stored() {
        return PrefsHelper.getString(app, "reminders", "");
    }

    private void setTime(int hour, int minute) {
        // Sets the picker opened by the last click and confirms it, which must store and schedule
        // that time.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The alarms, as minutes of the day, in order. */
    private void assertAlarmsAt(int... minutesOfDay) {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        int[] found = new int[scheduled.size()];
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < found.length; i++) {
            calendar.setTimeInMillis(scheduled.get(i).getTriggerAtMs());
            // Minutes of the day in the default time zone; 20:30 gives 20 * 60 + 30 = 1230.
            found[i] = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
            // Every alarm must lie in the future.
            assertTrue(scheduled.get(i).getTriggerAtMs() > System.currentTimeMillis());
        }
        // Sorting makes the check independent of scheduling order, so expected values must be
        // passed in ascending order; passing none asserts that no alarm is scheduled.
        Arrays.sort(found);
        assertArrayEquals(minutesOfDay, found);
    }

    private ShadowAlarmManager.ScheduledAlarm alarmWith(String action) {
        // Returns the first scheduled alarm whose pending intent has the given action, and fails
        // with that action's name if none does.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + action);
    }

    /** The parameters the system hands a started job: its id and extras. */
    private static JobParameters jobParameters(int id, PersistableBundle extras) throws Exception {
        // Picks the first declared constructor that takes more than one parameter and whose first
        // parameter is not a Parcel.
        for (Constructor<?> constructor : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length > 1 && types[0] != android.os.Parcel.class) {
                Object[] args = new Object[types.length];
                boolean idSet = false;
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == int.class) {
                        // The first int parameter gets the job id, and any later int gets 0.
                        args[i] = idSet ? 0 : id;
                        idSet = true;
                    } else if (types[i] == boolean.class) {
                        // Booleans get false and the bundle gets the extras; any other parameter
                        // stays null.
                        args[i] = false;
                    } else if (types[i] == PersistableBundle.class) {
                        args[i] = extras;
                    }
                }
                // setAccessible lets the call through even if the constructor is not public.
                constructor.setAccessible(true);
                return (JobParameters) constructor.newInstance(args);
            }
        }
        throw new AssertionError("no JobParameters constructor");
    }
}
