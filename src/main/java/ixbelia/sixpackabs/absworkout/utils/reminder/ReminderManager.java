package ixbelia.sixpackabs.absworkout.utils.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.v4.app.AlarmManagerCompat;

import com.cylalor.thirtydaylib.config.AppSettings;
import com.cylalor.thirtydaylib.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ixbelia.sixpackabs.absworkout.service.ReminderJobService;

/**
 * Turns the stored "reminders" (a JSON list of ReminderItem) into alarms for Receiver: each
 * selected reminder gets one alarm, with request code 2048 + its index, at its next due day and
 * time, and a ReminderJobService job as a second delivery unless "enable_job" was turned off.
 * Receiver's due check lets the first of the two through. The debug dialog's Alarm and Job boxes
 * (AppSettings.vibrateOn and adsOn) turn either delivery off.
 */
public class ReminderManager {
    private static final String ACTION_REMINDER = "ixbelia.sixpackabs.absworkout.reminder";
    private static final int FIRST_REQUEST_CODE = 2048;
    private static ReminderManager instance;

    public static synchronized ReminderManager getInstance() {
        if (instance == null) {
            instance = new ReminderManager();
        }
        return instance;
    }

    /**
     * Each delivery reschedules, so one alarm per reminder, at its next due time, keeps them all
     * going. The alarms of the previous schedule are cancelled first.
     */
    public synchronized void scheduleReminders(Context context) {
        List<ReminderItem> items = loadItems(context);
        int previousCount = PrefsHelper.getInt(context, "reminders_num", 0);
        for (int i = 0; i < previousCount; i++) {
            cancelAlarm(context, FIRST_REQUEST_CODE + i);
        }
        PrefsHelper.setInt(context, "reminders_num", items.size());
        for (int i = 0; i < items.size(); i++) {
            long when = nextTime(items.get(i), System.currentTimeMillis());
            if (when > 0) {
                if (AppSettings.getInstance().vibrateOn) {
                    setAlarm(context, when, ACTION_REMINDER, FIRST_REQUEST_CODE + i);
                }
                scheduleJob(context, when, FIRST_REQUEST_CODE + i);
            }
        }
    }

    /** A finished training day reschedules the reminders. */
    public void setReminder(Context context, boolean reschedule) {
        if (reschedule) {
            scheduleReminders(context);
        }
    }

    /** A workout start reschedules the reminders. */
    public void update(Context context, boolean reschedule) {
        if (reschedule) {
            scheduleReminders(context);
        }
    }

    /** Leaving the reminder list leaves the alarms on its final state. */
    public void release(Context context) {
        scheduleReminders(context);
    }

    public void clearReminders(Context context) {
        PrefsHelper.setString(context, "reminders", "[]");
    }

    /**
     * Adds a reminder at "HH:mm", on and on every day.
     */
    public void addReminder(Context context, String time) {
        String[] parts = time.split(":");
        List<ReminderItem> items = loadItems(context);
        items.add(newItem(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
        saveItems(context, items);
    }

    public static void updateReminders(Context context) {
        getInstance().scheduleReminders(context);
    }

    /** Whether a selected reminder is set to that minute of that weekday. */
    public boolean isReminderValid(Context context, long time) {
        for (ReminderItem item : loadItems(context)) {
            if (item.isSelected && item.isScheduledAt(context, time)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the reminder for that time has not been shown yet, by the alarm or by the job. */
    public boolean isReminderDue(Context context, long time) {
        return PrefsHelper.getLong(context, "last_reminder_time", 0L) != time;
    }

    public void saveReminderTime(Context context, long time) {
        PrefsHelper.setLong(context, "last_reminder_time", time);
    }

    public void setAlarm(Context context, long when, String action, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AlarmManagerCompat.setExact(alarmManager, AlarmManager.RTC_WAKEUP, when,
                alarmIntent(context, action, requestCode, when));
    }

    private void scheduleJob(Context context, long when, int jobId) {
        if (Build.VERSION.SDK_INT >= 21 && AppSettings.getInstance().adsOn
                && PrefsHelper.getBoolean(context, "enable_job", true)) {
            PersistableBundle extras = new PersistableBundle();
            extras.putLong("setTime", when);
            extras.putString("action", ACTION_REMINDER);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(new JobInfo.Builder(jobId, new ComponentName(context, ReminderJobService.class))
                    .setMinimumLatency(Math.max(0, when - System.currentTimeMillis()))
                    .setExtras(extras)
                    .build());
        }
    }

    private void cancelAlarm(Context context, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context, ACTION_REMINDER, requestCode, 0));
        if (Build.VERSION.SDK_INT >= 21) {
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(requestCode);
        }
    }

    private PendingIntent alarmIntent(Context context, String action, int requestCode, long when) {
        Intent intent = new Intent(context, Receiver.class);
        intent.setAction(action);
        intent.putExtra("setTime", when);
        intent.putExtra("type", "ALARM");
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The next time after now on one of the item's days, or 0 for an item that is off or has no
     * day.
     */
    private long nextTime(ReminderItem item, long now) {
        if (!item.isSelected) {
            return 0;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, item.hour);
        calendar.set(Calendar.MINUTE, item.minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 8; i++) {
            if (calendar.getTimeInMillis() > now && item.repeat[calendar.get(Calendar.DAY_OF_WEEK) - 1]) {
                return calendar.getTimeInMillis();
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return 0;
    }

    /**
     * The stored reminders; on a first start, when nothing is stored, the default one, 20:30 on
     * every day, is stored first.
     */
    private List<ReminderItem> loadItems(Context context) {
        String json = PrefsHelper.getString(context, "reminders", null);
        List<ReminderItem> items = new ArrayList<>();
        if (json == null) {
            items.add(newItem(20, 30));
            saveItems(context, items);
            return items;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                items.add(new ReminderItem(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    private void saveItems(Context context, List<ReminderItem> items) {
        JSONArray array = new JSONArray();
        for (ReminderItem item : items) {
            array.put(item.toJson());
        }
        PrefsHelper.setString(context, "reminders", array.toString());
    }

    private ReminderItem newItem(int hour, int minute) {
        ReminderItem item = new ReminderItem();
        item.hour = hour;
        item.minute = minute;
        item.isSelected = true;
        Arrays.fill(item.repeat, true);
        return item;
    }
}
