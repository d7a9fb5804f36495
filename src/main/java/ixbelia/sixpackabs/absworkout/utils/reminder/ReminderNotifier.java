/*
 * Builds and posts the app's reminder notifications and arms their snooze alarms through
 * ReminderManager. On Android 8 and later each instance first makes sure two channels exist. The
 * normal channel, with sound and vibration, carries the daily reminder under notification id 0.
 * The exercise channel, silent, carries the workout prompt under id 3. The daily reminder chooses
 * its text from workout and first-use history and records the text it showed. Each Snooze button
 * broadcasts back to Receiver, which calls snoozeLater or snooze here to arm a fresh alarm.
 */
package ixbelia.sixpackabs.absworkout.utils.reminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.LWDoActionActivity;
import com.cylalor.thirtydaylib.model.LevelPlan;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;
import com.cylalor.thirtydaylib.util.TimeUtils;
import com.obrobex.firebase_analytics.FirebaseTracker;

import java.util.ArrayList;
import java.util.Calendar;

import ixbelia.sixpackabs.absworkout.LWIndexActivity;
import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.activity.SettingReminder;
import ixbelia.sixpackabs.absworkout.activity.StartActivity;
import ixbelia.sixpackabs.absworkout.utils.AppUtils;
import ixbelia.sixpackabs.absworkout.utils.ThirtyDayPrefs;

public class ReminderNotifier {
    private Context context;

    public ReminderNotifier(Context context){
        this.context = context;
        createChannels();
    }

    private void createChannels(){
        // Channels exist only from API 26. A channel whose id already exists is left as it is, so
        // later calls do not reset it.
        if(Build.VERSION.SDK_INT>=26){
            try {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if(mNotificationManager!=null ){

                    if(mNotificationManager.getNotificationChannel("normal")==null){
                        NotificationChannel mChannel = new NotificationChannel(
                                "normal", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                        mChannel.enableVibration(true);
                        mChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                        mNotificationManager.createNotificationChannel(mChannel);
                    }
                    if(mNotificationManager.getNotificationChannel("exercise")==null){
                        NotificationChannel mChannel = new NotificationChannel(
                                "exercise", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                        mChannel.enableVibration(false);
                        mChannel.setSound(null,null);
                        mNotificationManager.createNotificationChannel(mChannel);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void snooze() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the workout prompt, id 3, before arming it again.
        nm.cancel(3);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Seconds and millis are zeroed first, so the alarm lands on a whole minute: 14:07:42
        // becomes 14:37:00.
        calendar.setTimeInMillis(calendar.getTimeInMillis() + 30 * 60 * 1000);

        // The exercisesnooze action makes Receiver show the workout prompt again. Request code 3
        // is the same code the prompt's snooze broadcast uses.
        ReminderManager.getInstance().setAlarm(context, calendar.getTimeInMillis(), "ixbelia.sixpackabs.absworkout.reminder.exercisesnooze", 3);

    }

    /**
     * Reschedules the reminder alarms from the saved reminders.
     */
    public void refresh() {
        ReminderManager.getInstance().scheduleReminders(context);
    }

    public void showExerciseNotification(){
        createChannels();
        int dayPos = ThirtyDayUtils.getDayPos(context);
        ArrayList<LevelPlan> levelPlanList = new ArrayList<LevelPlan>();
        // The plan is looked up by current level and level position, and the day position must
        // index into it.
        levelPlanList = ThirtyDayManager.getInstance(context).parseLevelData(ThirtyDayManager.getInstance(context).levelCodes[ThirtyDayUtils.getCurrentLevel(context)][ThirtyDayUtils.getLevelPos(context)]);
        if(levelPlanList!=null&&levelPlanList.size()>0){
            // An empty plan or an out-of-range day posts nothing and throws nothing.
            if (dayPos >= 0 && dayPos < levelPlanList.size()) {
                LevelPlan levelPlan = levelPlanList.get(dayPos);
                if (levelPlan != null) {
                    Intent intent = new Intent(context, LWDoActionActivity.class);
                    intent.putExtra("from_notification",true);
                    // Tapping the body or Start opens the workout with that day's plan, marked as
                    // launched from a notification.
                    intent.putExtra(LWDoActionActivity.LIST_EXTRA, levelPlan.days);
                    PendingIntent pendingIntent = PendingIntent.getActivity(context,0,intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    Intent intent2 = new Intent(context,Receiver.class);
                    intent2.setAction("ixbelia.sixpackabs.absworkout.reminder.exercisesnooze_later");
                    // Snooze returns to Receiver as exercisesnooze_later, which calls snooze() to
                    // arm the prompt thirty minutes later.
                    PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 3, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

                    String reminderText = context.getString(R.string.notification_text,context.getString(R.string.app_name));
                    NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder mBuilder;
                    mBuilder = new NotificationCompat.Builder(context,"exercise");
                    mBuilder.setSmallIcon(R.drawable.ic_notification);
                    mBuilder.setContentTitle(context.getString(R.string.app_name));
                    mBuilder.setContentText(reminderText);
                    mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
                    mBuilder.setContentIntent(pendingIntent);
                    mBuilder.addAction(0, context.getString(R.string.snooze), pendingIntent2);
                    mBuilder.addAction(0, context.getString(R.string.start), pendingIntent);
                    mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    // Id 3 replaces any workout prompt still showing.
                    mNotifyMgr.notify(3, mBuilder.build());
                }
            }
        }
    }

    public void showReminder() {
        createChannels();
        FirebaseTracker.trackReminderShow(context);
        // 记录上一次展示时间
        ThirtyDayPrefs.setLong(context, "last_show_reminder", System.currentTimeMillis());

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(context,"normal");
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        PendingIntent startActivityIntent = buildStartIntent();

        mBuilder.setSmallIcon(R.drawable.ic_notification);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        bigTextStyle.setBigContentTitle(context.getString(R.string.app_name));
        String language = context.getResources().getConfiguration().locale.getLanguage();
        ThirtyDayPrefs.getIntValue(context, "test_flag", -1);
        // Both timestamps read 0 when unset, and the checks below treat 0 as no history.
        long firstUseTime = PrefsHelper.getLong(context, "first_use_day", Long.valueOf(0));
        long lastWorkoutTime = PrefsHelper.getLong(context, "last_exercise_time", Long.valueOf(0));

        // This is the default text, which the checks below may replace.
        String reminderText = context.getString(R.string.notification_text,context.getString(R.string.app_name));

        if (lastWorkoutTime > 0) {
            int exerciseDiffDay = TimeUtils.daysBetween(lastWorkoutTime, System.currentTimeMillis());
            // For example, a last workout four days ago gives the by-day text with "4".
            if (exerciseDiffDay >= 3) {
                reminderText = context.getString(R.string.notification_text_by_day, "" + exerciseDiffDay);
            }

        }

        // For English users with a first-use time, this choice overrides the text above. A workout
        // gap of three or more days gives reminder_x_day; otherwise first use exactly two days ago
        // gives the test text; otherwise a random entry is used.
        if (!TextUtils.isEmpty(language) && TextUtils.equals(language.toLowerCase(), "en")) {
            if(firstUseTime>0){
                // This is computed even when lastWorkoutTime is 0, but the lastWorkoutTime > 0
                // check below keeps such a value from being used.
                int exerciseDiffDay = TimeUtils.daysBetween(lastWorkoutTime, System.currentTimeMillis());
                int firstUseDiffDay = TimeUtils.daysBetween(firstUseTime, System.currentTimeMillis());
                Log.e("--reminder--",exerciseDiffDay+"no"+"  first"+firstUseDiffDay);
                if (lastWorkoutTime > 0&&exerciseDiffDay>=3) {
                    reminderText = context.getString(R.string.reminder_x_day, "" + exerciseDiffDay);
                }else if (firstUseDiffDay == 2) {
                    reminderText = context.getString(R.string.notification_text_test);
                }else {
                    reminderText = randomReminderText();
                }
            }
        }
        // Stores the exact text shown under curr_reminder_tip so it can be read back later.
        ThirtyDayPrefs.setString(context, "curr_reminder_tip", reminderText);
        bigTextStyle.bigText(reminderText);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setContentText(reminderText);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        mBuilder.setContentIntent(startActivityIntent);
        // setting / later
        Intent intent = new Intent(context, Receiver.class);
        intent.setAction("ixbelia.sixpackabs.absworkout.reminder.later");
        intent.putExtra("id", 2048);
        // Request code 2048 keeps this broadcast apart from the prompt's code 3. Receiver answers
        // the later action by calling snoozeLater.
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 2048, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent intent2 = new Intent(context, SettingReminder.class);
        intent2.putExtra("id", 2049);
        intent2.putExtra("from_notification", true);
        // The Settings button opens SettingReminder, marked as launched from a notification.
        PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 2049, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.addAction(0, context.getString(R.string.snooze), pendingIntent1);
        mBuilder.addAction(0, context.getString(R.string.setting), pendingIntent2);

        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        // Id 0 replaces any reminder still showing, and cancelReminderNotification and snoozeLater
        // clear the same id.
        mNotifyMgr.notify(0, mBuilder.build());
    }

    private PendingIntent buildStartIntent() {
        Intent intent = new Intent(context, StartActivity.class);
        intent.putExtra(LWIndexActivity.fromDesktopTag, false);
        intent.putExtra("from_notification",true);
        // Uses request code 0 with FLAG_UPDATE_CURRENT, so a later PendingIntent with the same
        // code and target replaces these extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Posts the daily reminder like showReminder, but opens LWIndexActivity and takes its text
     * from getReminderText(type). It skips the show tracking and the last_show_reminder timestamp.
     */
    public void showReminderAt(int type) {
        createChannels();
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(context,"normal");
        Intent intent = new Intent(context, LWIndexActivity.class);
        intent.putExtra(LWIndexActivity.fromDesktopTag, false);
        intent.putExtra("from_notification",true);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        PendingIntent pendingIntent = PendingIntent.getActivity(context,0,intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setSmallIcon(R.drawable.ic_notification);
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        bigTextStyle.setBigContentTitle(context.getString(R.string.app_name));
        String reminderText = getReminderText(type);
        ThirtyDayPrefs.setString(context, "curr_reminder_tip", reminderText);
        bigTextStyle.bigText(reminderText);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setContentText(reminderText);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        mBuilder.setContentIntent(pendingIntent);
        // setting / later
        Intent intent1 = new Intent(context, Receiver.class);
        intent1.setAction("ixbelia.sixpackabs.absworkout.reminder.later");
        intent1.putExtra("id", 2048);
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 2048, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent intent2 = new Intent(context, SettingReminder.class);
        intent2.putExtra("id", 2049);
        intent2.putExtra("from_notification", true);
        PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 2049, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.addAction(0, context.getString(R.string.snooze), pendingIntent1);
        mBuilder.addAction(0, context.getString(R.string.setting), pendingIntent2);

        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mNotifyMgr.notify(0, mBuilder.build());
    }

    public void cancelAllNotifications() {
        try{
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes every notification this app has posted, both the reminder (id 0) and the
            // workout prompt (id 3).
            mNotifyMgr.cancelAll();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void cancelReminderNotification() {
        try{
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void snoozeLater() {

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(0);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Rounds to the whole minute, then adds ten minutes: 09:00:30 becomes 09:10:00.
        calendar.setTimeInMillis(calendar.getTimeInMillis() + 10 * 60 * 1000);
        int reminderRequestCode = 2048;
        int reminderNum = PrefsHelper.getInt(context, "reminders_num", 1);
        // With reminders_num unset, which reads as 1, the code is 2048 + 1 + 1 = 2050, apart from
        // the 2048 used by the Snooze button's broadcast.
        reminderRequestCode += reminderNum + 1;
        // The later_show action makes Receiver post the reminder without the validity and due
        // checks.
        ReminderManager.getInstance().setAlarm(context, calendar.getTimeInMillis(), "ixbelia.sixpackabs.absworkout.reminder.later_show", reminderRequestCode);
    }
    private String randomReminderText() {
        Resources res = context.getResources();
        String[] array = res.getStringArray(R.array.reminder_random);
        // The index comes from AppUtils.randomInt(array.length).
        return array[AppUtils.randomInt(array.length)];
    }

    private String getReminderText(int type){
        Resources res = context.getResources();
        String[] array = res.getStringArray(R.array.reminder_random);
        // A type equal to the array length selects the test text, so valid types run from 0 to the
        // length. For example, with five entries, type 5 gives the test text and types 0 to 4 give
        // array entries.
        if(type==array.length) {
            return context.getString(R.string.notification_text_test);
        }
        return array[type];
    }

}
