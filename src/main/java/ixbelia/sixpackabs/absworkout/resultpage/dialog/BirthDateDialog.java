/*
 * Shows a dialog where the user picks a gender and a birth date, and reports one of three outcomes
 * (save, previous or cancel) to an OnBirthDateListener. The caller passes the starting gender,
 * birth date and listener through setParams before the dialog is built; a recreated dialog takes
 * the first two from its saved state and the listener through setListener. onCreateDialog inflates
 * the layout, binds the picker and the two gender labels, seeds them from those fields, and
 * attaches the three button handlers. Tapping a gender label rewrites the gender field and
 * restyles both labels. Save reads the picker back into epoch milliseconds at local midnight.
 * Every user action is logged to ErrorLogger and FirebaseTracker before the listener is called.
 */
package ixbelia.sixpackabs.absworkout.resultpage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.resultpage.units.DatePickerHelper;
import ixbelia.sixpackabs.absworkout.resultpage.units.ErrorLogger;
import com.obrobex.firebase_analytics.FirebaseTracker;

public class BirthDateDialog extends DialogFragment {
    // 1 = male, 2 = female
    private int gender;
    /**
     * Starting birth date in epoch milliseconds; 0 is taken to mean no date is set, and
     * initDatePicker then uses its default instead.
     */
    private long birthMillis;
    /**
     * May be null; every callback site checks for null, so the dialog still works without a
     * listener and just reports nothing.
     */
    OnBirthDateListener listener;
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Must be called before the dialog is created, because onCreateDialog reads gender and
     * birthMillis once to seed the picker and the gender labels.
     */
    public void setParams(int gender, long birthMillis, OnBirthDateListener listener) {
        this.gender = gender;
        this.birthMillis = birthMillis;
        this.listener = listener;
    }

    /**
     * Gives a dialog brought back with its screen the listener that setParams gave the first one.
     */
    public void setListener(OnBirthDateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("gender", gender);
        outState.putLong("birthMillis", birthMillis);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated dialog gets no setParams call, so its gender and birth date come back from
        // the saved state.
        if (savedInstanceState != null) {
            gender = savedInstanceState.getInt("gender", gender);
            birthMillis = savedInstanceState.getLong("birthMillis", birthMillis);
        }
        // Re-read here so the button handlers and date-picker styling use the host activity even
        // if onAttach was not the last place it was set.
        activity = getActivity();
        View rootView = LayoutInflater.from(activity).inflate(R.layout.rp_dialog_profile, null);
        // Must run before initDialog, which dereferences datePicker, maleView and femaleView
        // without null checks.
        bindViews(rootView);

        emptyHook();

        initDialog();

        return new AlertDialog.Builder(
                activity, R.style.rp_profile_dialog_theme)
                .setView(rootView).setPositiveButton(R.string.rp_save, new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int which) {
                        ErrorLogger.logEvent(activity,
                                "性别出生年月输入对话框", "点击SAVE", "");
                        FirebaseTracker.logEvent(activity,
                                "性别出生年月输入对话框", "点击SAVE");
                        if (listener != null) {
                            // Only the date comes from the picker, and the time is zeroed. For
                            // example, a year of 2000, month 4 (zero-based, so May) and day 15
                            // yields local midnight of 15 May 2000.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, datePicker.getYear());
                            calendar.set(Calendar.MONTH, datePicker.getMonth());
                            calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);

                            long milli = calendar.getTimeInMillis();

                            // The gender sent is whatever the field holds now: the value from
                            // setParams, unless a gender label was tapped since.
                            listener.onBirthDateSaved(gender, milli);
                        }

                        dismissSafely();
                    }
                })
                .setNegativeButton(R.string.rp_CANCEL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        ErrorLogger.logEvent(activity,
                                "性别出生年月输入对话框", "点击CANCEL", "");
                        FirebaseTracker.logEvent(activity,
                                "性别出生年月输入对话框", "点击CANCEL");
                        if (listener != null) {
                            listener.onCancelled();
                        }
                        dismissSafely();
                    }
                })
                .setNeutralButton(R.string.rp_previous, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int i) {
                        ErrorLogger.logEvent(activity,
                                "性别出生年月输入对话框", "点击PREVIOUS", "");
                        FirebaseTracker.logEvent(activity,
                                "性别出生年月输入对话框", "点击PREVIOUS");
                        if (listener != null) {
                            listener.onPrevious();
                        }
                        dismissSafely();
                    }
                })
                .create();
    }

    private void bindViews(View rootView) {
        datePicker = rootView.findViewById(R.id.date_pick);
        maleView = rootView.findViewById(R.id.gender_male);
        femaleView = rootView.findViewById(R.id.gender_female);
    }

    private void initDialog() {
        initDatePicker();
        setClickListeners();
    }

    private DatePicker datePicker;

    private void initDatePicker() {
        // Stops the picker from restoring its own saved state through its parent. Without it, a
        // restored state could overwrite the date passed to init below.
        if (Build.VERSION.SDK_INT > 10) {
            datePicker.setSaveFromParentEnabled(false);
        }
        // Default to 1990-01-01 when no birth date is set
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 1990);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // setTimeInMillis replaces every field set above, so the 1990-01-01 default only takes
        // effect when birthMillis is 0.
        calendar.setTimeInMillis(birthMillis == 0 ? calendar.getTimeInMillis() : birthMillis);
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {

                    }
                });

        // The helper styling is applied only from API 11 upward; older devices keep the picker's
        // default look.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            DatePickerHelper.applyStyle(activity, datePicker);
            DatePickerHelper.adjustLayout(datePicker);
        }

    }

    private void dismissSafely() {
        // Any exception from dismiss() is printed and swallowed, so it cannot escape from the
        // button click handlers that call this method.
        try {
            dismiss();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    private TextView maleView;
    private TextView femaleView;

    private void setClickListeners() {
        maleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorLogger.logEvent(activity,
                        "性别出生年月输入对话框", "点击性别", "MALE");
                FirebaseTracker.logEvent(activity,
                        "性别出生年月输入对话框", "点击性别-MALE");
                gender = 1;
                updateGenderViews();
            }
        });

        femaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorLogger.logEvent(activity,
                        "性别出生年月输入对话框", "点击性别", "FEMALE");
                FirebaseTracker.logEvent(activity,
                        "性别出生年月输入对话框", "点击性别-FEMALE");
                gender = 2;
                updateGenderViews();
            }
        });

        // Paints the labels once for the starting gender, before the user taps anything.
        updateGenderViews();
    }

    private void updateGenderViews() {
        // Only 1 counts as male. Any other value, including 0 when setParams was never called,
        // highlights the female label.
        if (gender == 1) {
            maleView.setTextColor(Color.parseColor("#FFFFFF"));
            maleView.setBackgroundResource(R.drawable.rp_icon_gender_on);
            femaleView.setTextColor(Color.parseColor("#979797"));
            femaleView.setBackgroundResource(R.drawable.rp_icon_gender_off);
        } else {
            femaleView.setTextColor(Color.parseColor("#FFFFFF"));
            femaleView.setBackgroundResource(R.drawable.rp_icon_gender_on);
            maleView.setTextColor(Color.parseColor("#979797"));
            maleView.setBackgroundResource(R.drawable.rp_icon_gender_off);
        }
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancelled();
        }
    }

    private void emptyHook() {
    }

    /**
     * Save, PREVIOUS and CANCEL each call exactly one of these methods. A dismissal without a
     * button goes to onCancelled.
     */
    public interface OnBirthDateListener {
        void onBirthDateSaved(int gender, long birthMillis);

        void onPrevious();

        void onCancelled();
    }
}
