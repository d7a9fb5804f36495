/*
 * Handles reminder broadcasts. Any broadcast with a non-empty action first reschedules all
 * reminder alarms on a new background thread, then the action's suffix picks one branch. The main
 * and delayed reminders both post the reminder notification after analytics events. The main one
 * must first pass ReminderManager's validity and due checks, and its time is recorded. Both
 * notification branches stop early when AppSettings.reminderOn is true. Snooze actions hand off to
 * ReminderNotifier to arm a new alarm, and a delete action only logs an event.
 */
package ixbelia.sixpackabs.absworkout.utils.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cylalor.thirtydaylib.config.AppSettings;
import com.cylalor.thirtydaylib.util.DebugLogger;
import com.obrobex.firebase_analytics.EventReporter;
import com.obrobex.firebase_analytics.FirebaseTracker;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();

        // A null or empty action returns before the reschedule, so such broadcasts leave the
        // alarms as they are.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // Rescheduling runs off the main thread and is not awaited. The branches below go ahead
        // while it may still be running, for every action including delete.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReminderManager.getInstance().scheduleReminders(context);
            }
        }).start();

        // Matching is by suffix. The later_show action is caught here and never reaches the later
        // branch below.
        if (action.endsWith("ixbelia.sixpackabs.absworkout.reminder")
                || action.endsWith("ixbelia.sixpackabs.absworkout.reminder.later_show")) {
            boolean isLater = action.endsWith("ixbelia.sixpackabs.absworkout.reminder.later_show");
            // When reminderOn is true the broadcast ends here, after the reschedule thread has
            // already started.
            if (AppSettings.getInstance().reminderOn) {
                return;
            }
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Defaults to 0 when the alarm carried no setTime extra, and 0 formats as the epoch
            // start in both log lines.
            long time = intent.getLongExtra("setTime",0);
            String reminderType = intent.getStringExtra("type");
            Log.e("--reminderType--","reminder_type="+reminderType+" reminder_time="+format.format(new Date(time)));
            // Only the scheduled reminder is gated: it must pass isReminderValid and
            // isReminderDue, and then its time is saved. Delayed later_show reminders skip all
            // three steps and always show.
            if(!isLater){
                if(!ReminderManager.getInstance().isReminderValid(context,time)) return;
                if(!ReminderManager.getInstance().isReminderDue(context, time))return;
                ReminderManager.getInstance().saveReminderTime(context,time);
                }
            DebugLogger.log(context, "reminder_type="+reminderType+" reminder_time="+format.format(new Date(time)));
            FirebaseTracker.logEvent(context,"reminderType",reminderType);
            reportReminderSuccess(context,reminderType);
            new ReminderNotifier(context).showReminder();
        }else if (action.endsWith("ixbelia.sixpackabs.absworkout.reminder.later")) {
            new ReminderNotifier(context).snoozeLater();
            // Only this branch guards trackSnooze. An exception there is printed, and the snooze
            // alarm armed just above still stands.
            try{
                FirebaseTracker.trackSnooze(context);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if(action.endsWith("ixbelia.sixpackabs.absworkout.reminder.exercisesnooze_later")){
            new ReminderNotifier(context).snooze();
            FirebaseTracker.trackSnooze(context);
        } else if(action.endsWith("ixbelia.sixpackabs.absworkout.reminder.exercisesnooze")){
            // Uses the same reminderOn gate as the main reminder branch.
            if (AppSettings.getInstance().reminderOn) {
                return;
            }
            new ReminderNotifier(context).showExerciseNotification();
            FirebaseTracker.trackSnooze(context);
        } else if(action.endsWith("ixbelia.sixpackabs.absworkout.reminder.delete")) {
            EventReporter.logEvent(context, "reminder", "reminder_delete");
        }
    }

    private void reportReminderSuccess(Context context,String reminderType) {
        // Sends the reminder type as the single "type" parameter of reminder_success; it is null
        // when the intent had no type extra.
        EventReporter.logEventWithParams(context, "reminder_success",new String[]{"type"},new Object[]{reminderType});
    }

}
