/*
 * Shows the stored reminders in a sorted list and lets the user add new ones through a time
 * picker. On create, reminders are read from the "reminders" preference as a JSON array, sorted
 * with ReminderComparator and handed to a ReminderAdapter that is given the same list object.
 * Adding a reminder appends to that list, re-sorts it, refreshes and saves through the adapter,
 * and then calls setReminder for the new entry. When the activity is opened with the
 * from_notification extra, an event is logged on create, and leaving by back or up starts
 * LWIndexActivity first if it is not already running.
 */
package ixbelia.sixpackabs.absworkout.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.util.EventLogger;
import com.cylalor.thirtydaylib.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

import ixbelia.sixpackabs.absworkout.LWIndexActivity;
import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.utils.AppUtils;
import ixbelia.sixpackabs.absworkout.utils.ReminderComparator;
import ixbelia.sixpackabs.absworkout.utils.ThirtyDayPrefs;
import ixbelia.sixpackabs.absworkout.utils.reminder.ReminderAdapter;
import ixbelia.sixpackabs.absworkout.utils.reminder.ReminderItem;
import ixbelia.sixpackabs.absworkout.utils.reminder.ReminderManager;
import ixbelia.sixpackabs.absworkout.utils.reminder.ReminderNotifier;

public class SettingReminder extends BaseActivity {
    private ListView reminderList;
    private TextView emptyView;
    private FloatingActionButton addButton;

    /**
     * The same list object is passed to the adapter in loadReminders, so items added here reach
     * the adapter without building a new one.
     */
    ArrayList<ReminderItem> reminders = null;
    private ReminderAdapter adapter;

    /**
     * Reminder being built by the add button; it only joins the list once a time is confirmed in
     * the picker.
     */
    private ReminderItem pendingReminder;
    /**
     * Wall-clock time of the last accepted time pick, used to drop a second confirm that comes
     * within 1000 ms.
     */
    private long lastSetTime = 0;
    /**
     * True when the launching intent carries from_notification; it decides both the event logging
     * in onCreate and whether leaving reopens LWIndexActivity.
     */
    private boolean fromNotification = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fromNotification = getIntent().getBooleanExtra("from_notification", false);
        bindViews();
        loadReminders();
        new ReminderNotifier(this).refresh();

        if (fromNotification){
            try {
                // Any failure while reading the locale, the stored tip or logging is caught, so it
                // cannot stop the screen from opening.
                String lang = getResources().getConfiguration().locale.getLanguage();
                String reminderTip = ThirtyDayPrefs.getString(SettingReminder.this,"curr_reminder_tip","");
                EventLogger.logEvent(this, "新提醒", "点击setting"+lang,reminderTip);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void bindViews() {
        addButton = findViewById(R.id.btn_add);
        reminderList = findViewById(R.id.reminder_list);
        emptyView = findViewById(R.id.tv_empty);
    }

    private void loadReminders() {
        // An empty or malformed preference leaves the list empty: text without "[" skips parsing
        // entirely, and a JSONException stops the loop while keeping the items already read.
        String js = PrefsHelper.getString(this, "reminders", "");
        Log.e("--reminder-", js);
        reminders = new ArrayList<>();
        if (js.contains("[")) {
            try {
                JSONArray jsonArray = new JSONArray(js);
                for (int i = 0; i < jsonArray.length(); i++) {
                    reminders.add(new ReminderItem(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Sorting happens before the adapter is built, so the first render is already in order.
        Collections.sort(reminders, new ReminderComparator());
        // A blank footer view 100 dp high adds space after the last row of the list.
        View footer = new View(this);
        footer.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 100)));
        reminderList.addFooterView(footer);
        adapter = new ReminderAdapter(this, reminders);
        reminderList.setAdapter(adapter);
        reminderList.setEmptyView(emptyView);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new reminder starts with all seven repeat days on and marked selected; its
                // hour and minute are set only by the picker.
                pendingReminder = new ReminderItem();
                pendingReminder.repeat[0] = true;
                pendingReminder.repeat[1] = true;
                pendingReminder.repeat[2] = true;
                pendingReminder.repeat[3] = true;
                pendingReminder.repeat[4] = true;
                pendingReminder.repeat[5] = true;
                pendingReminder.repeat[6] = true;
                pendingReminder.isSelected = true;
                showTimePicker(pendingReminder);
            }
        });
    }

    /**
     * Opens a 24-hour picker preset to the current time. Confirming fills in rem's time, inserts
     * it into the shared list, re-sorts, refreshes the list, saves, and calls setReminder with
     * true for that item. Cancelling does nothing, so a rem that was never confirmed is simply
     * dropped.
     */
    private void showTimePicker(final ReminderItem rem) {
        Calendar cal = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.timePicker,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        //一秒内重复点击ok时忽略，避免重复添加提醒
                        if (System.currentTimeMillis() - SettingReminder.this.lastSetTime < 1000) {
                            return;
                        }
                        SettingReminder.this.lastSetTime = System.currentTimeMillis();

                        rem.hour = hour;
                        rem.minute = minute;

                        SettingReminder.this.reminders.add(rem);
                        Collections.sort(SettingReminder.this.reminders, new ReminderComparator());
                        SettingReminder.this.adapter.notifyDataSetChanged();

                        // The whole list is saved first, and only then is setReminder called with
                        // true for the new item alone.
                        SettingReminder.this.adapter.saveData();

                        SettingReminder.this.adapter.setReminder(true, rem);
                    }
                }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        timePickerDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_remind_time_setting;
    }

    @Override
    public String getActivityName() {
        return "定时设定页面";
    }

    @Override
    public void findViews() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void setupActionBar() {
        getSupportActionBar().setTitle(getString(R.string.remind_time_setting));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // LWIndexActivity is started only when this screen came from a notification and
            // LWIndexActivity.isRunning is false; in every case this screen then finishes.
            if (fromNotification && !LWIndexActivity.isRunning) {
                Intent it = new Intent(this, LWIndexActivity.class);
                it.putExtra(LWIndexActivity.EXTRA_FROM_DESKTOP, false);
                startActivity(it);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back follows the same path as the up button and is consumed, so the default back
        // handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromNotification && !LWIndexActivity.isRunning) {
                Intent it = new Intent(this, LWIndexActivity.class);
                it.putExtra(LWIndexActivity.EXTRA_FROM_DESKTOP, false);
                startActivity(it);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The ReminderManager singleton is released with this activity as the argument, before
        // super.onDestroy.
        ReminderManager.getInstance().release(this);
        super.onDestroy();
    }
}
