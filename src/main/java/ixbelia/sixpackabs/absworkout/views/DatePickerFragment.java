/*
 * Shows a date picker dialog that starts at a given time and reports the chosen day as the epoch
 * millis of that day's local midnight. The caller sets the start time and the listener before the
 * view is created, because bindViews reads dateMillis when it initialises the picker. Set reports
 * through the listener and closes the dialog; Cancel only closes it.
 */
package ixbelia.sixpackabs.absworkout.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.resultpage.units.DatePickerHelper;

public class DatePickerFragment extends DialogFragment {
    /**
     * Start time for the picker; 0 means the current time.
     */
    private long dateMillis;
    private OnDateSetListener listener;
    /**
     * Kept from onAttach for DatePickerHelper.
     */
    private Activity activity;
    private DatePicker datePicker;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity = context;
    }

    /**
     * Read only in bindViews, so it takes effect only if called before the view is created; it is
     * not written to saved state.
     */
    public void setDateMillis(long dateMillis) {
        this.dateMillis = dateMillis;
    }

    public void setListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.date_picker, null);
        bindViews(view);
        getDialog()
                .getWindow()
                .setBackgroundDrawableResource(R.drawable.dialog_material_background_light);
        getDialog().getWindow().requestFeature(
                Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the dialog is built, so the theme and no-title style apply to it.
        setStyle(STYLE_NO_TITLE, R.style.v7_alert_dialog_theme);
    }

    @SuppressLint("NewApi")
    private void bindViews(View view) {
        datePicker = view.findViewById(R.id.date_pick);
        Button cancelBtn = view.findViewById(R.id.btn_cancel);
        Button setBtn = view.findViewById(R.id.btn_set);
        // With the picker's own state saving turned off, a restored hierarchy cannot override the
        // date that init sets below.
        if (android.os.Build.VERSION.SDK_INT > 10) {
            datePicker.setSaveFromParentEnabled(false);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateMillis == 0L ? System.currentTimeMillis() : dateMillis);
        // The change listener does nothing; the date is read from the picker only when Set is
        // tapped.
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view,
                                              int year, int monthOfYear,
                                              int dayOfMonth) {
                    }
                });

        if (Build.VERSION.SDK_INT >= 11) {
            DatePickerHelper.applyStyle(activity, datePicker);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSafely();
            }
        });

        setBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Calendar and DatePicker both count months from zero, so the value is copied
                    // unchanged; clearing the time fields makes the result the start of the chosen
                    // day in the default time zone.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR, datePicker.getYear());
                    calendar.set(Calendar.MONTH, datePicker.getMonth());
                    calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    listener.onDateSet(calendar.getTimeInMillis());
                }
                // Closes even when no listener is set, in which case the choice is dropped.
                dismissSafely();
            }
        });
    }

    /**
     * Any exception from dismissing is printed instead of rethrown.
     */
    private void dismissSafely() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnDateSetListener {
        void onDateSet(long millis);
    }
}
