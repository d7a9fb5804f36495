/*
 * Offers a one-time reminder-time dialog on the result page. The constructor builds a fixed list
 * of whole-hour times from 8:00 to 23:00 and 0:00, followed by one entry without a time that
 * stands for turning reminders off. showIfNeeded shows the dialog only when no reminder was set
 * manually, the dialog was never offered before and the stored reminders still equal the built-in
 * default string. Inside the dialog one item is selected at a time, and the done button replaces
 * the reminders with the chosen time or clears them.
 */
package ixbelia.sixpackabs.absworkout.reminder;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obrobex.firebase_analytics.FirebaseTracker;
import com.cylalor.thirtydaylib.ui.adapter.CommonAdapter;
import com.cylalor.thirtydaylib.ui.adapter.ViewHolder;
import com.cylalor.thirtydaylib.util.PrefsHelper;

import java.util.ArrayList;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.model.ReminderTime;
import ixbelia.sixpackabs.absworkout.resultpage.units.ErrorLogger;
import ixbelia.sixpackabs.absworkout.utils.ThirtyDayPrefs;
import ixbelia.sixpackabs.absworkout.utils.reminder.ReminderManager;
import ixbelia.sixpackabs.absworkout.views.CustomAlertDialog;

/**
 * 结果页提醒弹窗辅助类
 */
public class ReminderHelper {
    /**
     * Order matters here: the adapter and the done handler both treat the last position as the
     * no-reminder entry, so new times must be added before it.
     */
    private ArrayList<ReminderTime> reminderItems;

    public ReminderHelper() {
        reminderItems = new ArrayList<>();
        reminderItems.add(new ReminderTime(8,0));
        reminderItems.add(new ReminderTime(9,0));
        reminderItems.add(new ReminderTime(10,0));
        reminderItems.add(new ReminderTime(11,0));
        reminderItems.add(new ReminderTime(12,0));
        reminderItems.add(new ReminderTime(13,0));
        reminderItems.add(new ReminderTime(14,0));
        reminderItems.add(new ReminderTime(15,0));
        reminderItems.add(new ReminderTime(16,0));
        reminderItems.add(new ReminderTime(17,0));
        reminderItems.add(new ReminderTime(18,0));
        reminderItems.add(new ReminderTime(19,0));
        reminderItems.add(new ReminderTime(20,0,true));
        reminderItems.add(new ReminderTime(21,0));
        reminderItems.add(new ReminderTime(22,0));
        reminderItems.add(new ReminderTime(23,0));
        reminderItems.add(new ReminderTime(0,0));
        reminderItems.add(new ReminderTime());
    }

    /**
     * 显示提醒提示框
     */
    public void showIfNeeded(final Context context) {
        // 是否已经在其它地方手动设置过提醒
        boolean hasSetReminder = ThirtyDayPrefs.getBoolean(context, "has_set_reminder_manually", false);
        if (hasSetReminder) {
            return;
        }

        // 设置过提醒提示框则不显示了
        boolean hasShowDialog = ThirtyDayPrefs.getBoolean(context,"has_show_reminder_dialog",false);
        if (hasShowDialog) {
            return;
        }
        // The flag is written before hasCustomReminder is checked, so the dialog is never offered
        // again, even when a custom reminder kept it from showing this time.
        ThirtyDayPrefs.setBoolean(context,"has_show_reminder_dialog",true);

        if (!hasCustomReminder(context)) {
            showReminderDialog(context);
        }
    }

    private void clearSelections() {
        // Resets every item, so the next tap leaves exactly one item selected.
        for (ReminderTime item : reminderItems) {
            item.selected = false;
        }
    }

    public boolean hasCustomReminder(final Context context){
        // 只要不是默认初始值，都会进入
        String raw = PrefsHelper.getString(context, "reminders", "");
        // Any stored value other than this exact string counts as custom, including a missing
        // value, since the fallback differs from it. A list holding a 7:00 entry, for example,
        // returns true and keeps the dialog from showing.
        if (!TextUtils.equals(raw, "[{\"hour\":20,\"minute\":30,\"isSelected\":true,\"repeat\":[true,true,true,true,true,true,true]}]")) {
            return true;
        }
        return false;
    }

    public void showReminderDialog(final Context context){
        final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.alert_reminder, null);
        builder.setView(view);
        final android.support.v7.app.AlertDialog dialog = builder.create();

        ListView listView = view.findViewById(R.id.list);
        Button doneButton = view.findViewById(R.id.btn_done);
        final TextView titleView = view.findViewById(R.id.tv_title);

        // The title's line count is only known after layout, so the check runs 200 ms later. A
        // one-line title gets its parent centred vertically, and a parent that is not a
        // LinearLayout only logs the cast failure.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(titleView != null) {
                    if (titleView.getLineCount() == 1){
                        try {
                            ((LinearLayout) titleView.getParent()).setGravity(Gravity.CENTER_VERTICAL);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, 200);

        final CommonAdapter<ReminderTime> adapter = new CommonAdapter<ReminderTime>(context, reminderItems, R.layout.item_alert_reminder) {
            @Override
            public void convert(ViewHolder holder, ReminderTime item, int position) {
                RadioButton radioButton = holder.getView(R.id.rb);
                radioButton.setChecked(item.selected);

                // The last position shows the btn_reminder_alert label instead of a time.
                if (position!=reminderItems.size()-1){
                    holder.setText(R.id.tv_time, item.formatTime(false));
                }else {
                    holder.setText(R.id.tv_time, context.getString(R.string.btn_reminder_alert));
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing before marking gives single-choice behaviour across the whole list.
                clearSelections();
                reminderItems.get(position).selected = true;
                adapter.notifyDataSetChanged();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every selected item is acted on, and each one clears the reminders first. With
                // one item selected, the result is exactly that reminder, or none when the last
                // item is chosen. With nothing selected, the reminders are left unchanged.
                for (int i = 0;i<reminderItems.size();i++) {
                    if (reminderItems.get(i).selected == true) {
                        ErrorLogger.logEvent(context, "结果页提醒弹窗", "提醒设置数", "");
                        FirebaseTracker.logEvent(context, "结果页提醒弹窗", "提醒设置数");
                        if (i==reminderItems.size()-1){
                            ErrorLogger.logEvent(context, "结果页", "提醒弹窗", "点击不再提醒");
                            FirebaseTracker.logEvent(context, "结果页提醒弹窗", "点击不再提醒");
                            ReminderManager.getInstance().clearReminders(context);
                        } else {
                            String timeString = reminderItems.get(i).formatTime(true);
                            ReminderManager.getInstance().clearReminders(context);
                            ReminderManager.getInstance().addReminder(context,timeString);
                            ErrorLogger.logEvent(context, "结果页", "提醒弹窗", "点击" + timeString);
                            FirebaseTracker.logEvent(context, "结果页提醒弹窗", "点击" + timeString);
                        }
                    }
                }
                dialog.dismiss();
            }
        });
        // This runs on any dismissal, including back, so ReminderManager refreshes whether or not
        // done was pressed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ReminderManager.updateReminders(context);
            }
        });
        // show is wrapped so that a context which can no longer host a dialog only logs the
        // exception.
        try {
            ErrorLogger.logEvent(context, "结果页", "弹出提醒弹窗","");
            FirebaseTracker.logEvent(context, "结果页提醒弹窗", "弹出提醒弹窗");
            dialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
