/*
 * Backs a list of reminder rows. Each row shows one ReminderItem's time, enabled switch and repeat
 * days, and its controls edit that item in place. The list is the caller's ArrayList, held by
 * reference, so removals and sorting here also change the caller's list. Every edit follows the
 * same order: change the item or list, then saveData writes the whole list as JSON under the
 * reminders key, then notifyDataSetChanged redraws the rows, then
 * ReminderManager.scheduleReminders rebuilds the alarms.
 */
package ixbelia.sixpackabs.absworkout.utils.reminder;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cylalor.thirtydaylib.util.EventLogger;
import com.cylalor.thirtydaylib.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.utils.ReminderComparator;
import ixbelia.sixpackabs.absworkout.utils.ThirtyDayPrefs;
import ixbelia.sixpackabs.absworkout.views.CustomAlertDialog;

public class ReminderAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ReminderItem> items;
    /**
     * Holds the time of the last accepted time-picker confirmation in epoch millis. It starts at
     * 0, so the first confirmation always passes the one-second check.
     */
    private long lastClickTime = 0;

    public ReminderAdapter(Context context, ArrayList<ReminderItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, but getItem and getView index the list directly without
        // this check.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so every field and listener below is set again on each bind; a
            // reused row then keeps nothing from its previous item.
            convertView = LayoutInflater.from(context).inflate(R.layout.reminder_item,null);
        }
        final TextView selectTime = convertView.findViewById(R.id.select_time);
        final SwitchCompat isSelected = convertView.findViewById(R.id.isSelected);
        final TextView selectDay = convertView.findViewById(R.id.select_day);
        View repeat = convertView.findViewById(R.id.repeat_layout);
        ImageView btnDel = convertView.findViewById(R.id.btn_delete);

        final ReminderItem item = items.get(position);
        // Pads single digits with a leading zero; for example, hour 7 and minute 5 give "07:05".
        selectTime.setText((item.hour> 9 ? item.hour : "0" + item.hour)
                + ":" + (item.minute > 9 ? item.minute : "0" + item.minute));
        isSelected.setChecked(item.isSelected);
        String itemDays = "";
        // Day j is looked up as entry j of the week_simple array, so repeat and that array share
        // one index order.
        for (int j = 0; j < item.repeat.length; j ++ ) {
            if (item.repeat[j]) {
                itemDays += (context.getResources().getStringArray(R.array.week_simple)[j])+", ";
            }
        }
        // Strips the trailing ", " left by the loop. With no repeat days the label stays empty.
        if (itemDays.length() > 0) {
            itemDays = itemDays.substring(0, itemDays.length() -2);
        }
        selectDay.setText(itemDays);
        isSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already toggled itself on click, so this puts it back. The item
                // flag is flipped instead, and notifyDataSetChanged redraws the row from that
                // flag.
                isSelected.setChecked(!isSelected.isChecked());
                item.isSelected = !item.isSelected;
                saveData();
                notifyDataSetChanged();
                ReminderManager.getInstance().scheduleReminders(context);
            }
        });
        selectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(selectTime, item);
            }
        });
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRepeatDialog(false, item);
            }
        });
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(item);
            }
        });
        return convertView;
    }

    /**
     * Rewrites the whole list on every call, in its current order, so the stored JSON mirrors
     * items at the moment of the call.
     */
    public void saveData() {
        JSONArray array = new JSONArray();
        for (ReminderItem item : items) {
            array.put(item.toJson());
        }
        PrefsHelper.setString(context, "reminders", array.toString());
        // Marks that the user has edited reminders. Only this method sets the flag, and only to
        // true.
        if(!ThirtyDayPrefs.getBoolean(context,"has_set_reminder_manually",false)){
            ThirtyDayPrefs.setBoolean(context,"has_set_reminder_manually",true);
        }
    }

    /**
     * Called for a reminder just added and saved: on reschedules the alarms from the stored list.
     */
    public void setReminder(boolean on, ReminderItem item) {
        ReminderManager.getInstance().setReminder(context, on);
    }

    private void showTimePicker(final TextView selectTime, final ReminderItem item){
        // Only the initial picker values come from this calendar: the item's hour and minute, with
        // 24-hour display.
        final Calendar calendar=Calendar.getInstance();
        try {
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, item.hour);
            calendar.set(Calendar.MINUTE, item.minute);
            calendar.set(Calendar.SECOND, 0);
        } catch (Exception e) {
            EventLogger.logError(context, "SettingActivity-5", e,false);
            e.printStackTrace();
        }

        TimePickerDialog timepicker = new TimePickerDialog(context,
                R.style.timePicker, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Drops a second confirmation that arrives within one second of the last accepted
                // one, so a double tap edits and reschedules only once.
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
            item.hour = (hourOfDay);
            item.minute = (minute);

                // Saves before sorting, so the stored JSON keeps the unsorted order until the next
                // saveData call, while the on-screen list follows ReminderComparator.
                saveData();
                Collections.sort(items, new ReminderComparator());
            notifyDataSetChanged();
            ReminderManager.getInstance().scheduleReminders(context);

            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        // Cancelling the picker leaves the item unchanged and schedules nothing.
        timepicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        timepicker.show();
    }

    /**
     * When isCancelDelete is true, Cancel removes the item. Checkbox changes write straight into
     * item.repeat, and Cancel puts back the days the dialog opened with.
     */
    public void showRepeatDialog(final boolean isCancelDelete, final ReminderItem item) {
        // The snapshot is needed because the checkbox listener writes straight into item.repeat
        // while the dialog is open.
        final boolean[] oldRepeat = item.repeat.clone();
        CustomAlertDialog.Builder builder =
                new CustomAlertDialog.Builder(context);
        builder.setTitle(R.string.repeat_title_text);
        // The dialog gets item.repeat itself as its checked state, so it opens with the stored
        // days ticked.
        builder.setMultiChoiceItems(R.array.week, item.repeat, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                item.repeat [which] = isChecked;
            }
        });
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveData();
                notifyDataSetChanged();
                ReminderManager.getInstance().scheduleReminders(context);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The item is removed only in delete-on-cancel mode. Either way the old days are
                // restored, the list is saved and the alarms are rescheduled.
                if (isCancelDelete) {
                    items.remove(item);
                }
                item.repeat = oldRepeat;
                saveData();
                notifyDataSetChanged();
                ReminderManager.getInstance().scheduleReminders(context);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showDeleteDialog(final ReminderItem item) {
        CustomAlertDialog.Builder builder =
                new CustomAlertDialog.Builder(context);
        builder.setTitle(R.string.td_tip);
        builder.setMessage(R.string.delete_tip);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ArrayList.remove(Object) matches by equals, and ReminderItem keeps Object's
                // identity equals, so only this exact instance is removed.
                items.remove(item);
                saveData();
                notifyDataSetChanged();
                ReminderManager.getInstance().scheduleReminders(context);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
