/*
 * Dialog for entering a body weight for one day, with a pounds/kilograms toggle and a date picker
 * that shows either a whole month with previous/next arrows or only the current week. The selected
 * day lives in currentDate and the unit in unit; both are shared by the picker listeners, the unit
 * toggles and the save path. Picking a day loads that day's stored weight, treated as pounds and
 * converted when kilograms are shown. Saving trims and parses the text, range-checks it in the
 * current unit, converts pound input to kilograms, dismisses, and hands the listener a UserStatus
 * stamped with the start of the chosen day.
 */
package ixbelia.sixpackabs.absworkout.views.weightsetdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import com.cylalor.thirtydaylib.util.TimeUtils;
import com.obrobex.firebase_analytics.FirebaseTracker;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.data.WeightRepository;
import ixbelia.sixpackabs.absworkout.model.UserStatus;
import ixbelia.sixpackabs.absworkout.resultpage.units.ErrorLogger;
import ixbelia.sixpackabs.absworkout.resultpage.units.UnitConverter;
import ixbelia.sixpackabs.absworkout.utils.ThirtyDayPrefs;

public class WeightSetDialog extends BaseDialog {

    /**
     * Context given to the constructor; preferences, the weight repository, unit label strings and
     * analytics events all go through it.
     */
    private final Context appContext;
    private HorizontalDatePicker datePicker;
    private TextView monthText;

    /**
     * Chooses the date picker mode: true shows the month row with arrows, false limits the picker
     * to the current week.
     */
    private boolean monthView = false;

    private Button saveButton;
    
    /**
     * Weight last written into the field by a unit toggle, in the unit selected at that moment and
     * before formatting. Together with lastFormattedText it lets a second toggle reuse the full
     * value instead of the rounded text.
     */
    private double convertedWeight;
    private WeightDialogListener listener;
    private int unit;                       // 0 = lb, 1 = kg
    /**
     * Navigation bounds set in setupDatePicker; the month arrows refuse any step that would land
     * outside them.
     */
    private LocalDate minDate, maxDate;

    private boolean isFirstLoad = true;
    private DateTimeFormatter dayFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");
    private DateTimeFormatter monthFormatter = DateTimeFormat.forPattern("MMM, yyyy");

    private EditText inputWeight;
    private ImageView preMonthButton;
    private ImageView nextMonthButton;

    private RelativeLayout kgLayout;
    private RelativeLayout lbLayout;
    private TextView unitKg;
    private TextView unitLb;
    private TextView tvWeightUnit;
    /**
     * Text a unit toggle last wrote into the field; if the field still equals it, the user has not
     * typed since, so convertedWeight is used.
     */
    private String lastFormattedText = "";
    private TextInputLayout inputLayout;

    /**
     * Receives the dialog's results and events; every call site checks it for null first.
     */
    public interface WeightDialogListener {
        void onWeightSaved(UserStatus weight);

        void onCancel();

        void onUnitChanged(int unit);

        void onDateSelected(LocalDate date);

        void onDialogClosed();
    }


    /**
     * Selected day. It starts as today, comes from DateStrings.today() parsed as yyyy-MM-dd, and
     * is changed by setSelectedDate, the month arrows and the picker listener.
     */
    private LocalDate currentDate;
    private SaveCallback saveCallback;

    /**
     * Only sets the context; the public constructor adds the mode, the listener and the stored
     * unit.
     */
    private WeightSetDialog(Context context) {
        super(context);
        this.appContext = context;
    }

    public WeightSetDialog(Context context, boolean monthView, WeightDialogListener listener) {
        this(context);
        this.monthView = monthView;
        unit = ThirtyDayPrefs.getWeightUnit(context);
        this.listener = listener;
        this.currentDate = LocalDate.parse(DateStrings.today(), dayFormatter);
    }

    /**
     * Only stores the date; the picker and weight field show it once setupDatePicker runs or
     * refreshWeightDisplay is called.
     */
    public void setSelectedDate(LocalDate date) {
        currentDate = date;
    }

    private boolean isPoundsUnit() {
        return unit == 0;
    }

    public void setSaveCallback(SaveCallback callback) {
        this.saveCallback = callback;
    }

    @Override
    void initViews() {
        // Input views must exist first, because the date picker's change listener refreshes the
        // weight field as soon as a date is selected. The dialog's buttons exist once it is built,
        // so the weight check can already enable or disable Save.
        saveButton = findDialogButton(DialogInterface.BUTTON_POSITIVE);
        // setupUnitAndInput also loads the weight for currentDate, so the field is filled before
        // the picker exists.
        setupUnitAndInput();
        setupDatePicker();
    }

    /**
     * Both modes set minDate and maxDate, pass a range to the picker, cap it with today from the
     * system clock, and select currentDate.
     */
    private void setupDatePicker() {
        LinearLayout monthLayout = findViewById(R.id.month_layout);
        datePicker = findViewById(R.id.weight_date_picker);

        if (monthView) {
            monthLayout.setVisibility(View.VISIBLE);
            datePicker.setVisibility(View.VISIBLE);
            preMonthButton = findViewById(R.id.pre_month_btn);
            nextMonthButton = findViewById(R.id.next_month_btn);
            monthText = findViewById(R.id.month_text);

            preMonthButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // minDate is the first day of the year two years before today's year, so
                    // stepping back stops at that January.
                    if (currentDate.minusMonths(1).isBefore(minDate)) {
                        return;
                    }
                    currentDate = currentDate.minusMonths(1);
                    datePicker.setSelectedDate(currentDate);
                    updateMonthLabel();
                }
            });

            nextMonthButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // maxDate is today plus four days, so a step forward is refused once the same
                    // day next month passes that.
                    if (currentDate.plusMonths(1).isAfter(maxDate)) {
                        return;
                    }
                    currentDate = currentDate.plusMonths(1);
                    datePicker.setSelectedDate(currentDate);
                    updateMonthLabel();
                }
            });

            datePicker.setSelectedDateChangeListener(new DateSelector.DateChangeListener() {
                @Override
                public void onSelectedDateChanged(LocalDate previousDate, LocalDate newDate) {
                    // This compares object identity, so any new LocalDate instance counts as a
                    // change, even one equal to currentDate; the label and weight field are then
                    // reloaded.
                    if (currentDate != newDate) {
                        currentDate = newDate;
                        updateMonthLabel();
                        refreshWeightDisplay();
                    }
                }
            });

            // Runs before minDate and maxDate are assigned; it only needs currentDate and the
            // views found above.
            updateMonthLabel();

            LocalDate today = LocalDate.parse(DateStrings.today(), dayFormatter);
            minDate = today.minusYears(2).withDayOfYear(1);
            maxDate = today.plusDays(4);
            datePicker.setDateRange(today.minusYears(2).withDayOfYear(1), today.plusDays(4));
            datePicker.setMaxDate(new LocalDate());
            datePicker.setSelectedDate(currentDate);
        } else {
            monthLayout.setVisibility(View.GONE);
            datePicker.setVisibility(View.VISIBLE);

            LocalDate today = LocalDate.parse(DateStrings.today(), dayFormatter);
            // Joda's ISO day of week runs from Monday = 1 to Sunday = 7. For a Wednesday (3) the
            // range runs from three days back, the previous Sunday, to four days ahead, the next
            // Sunday. On a Sunday (7) it runs from the Sunday a week earlier up to today.
            int dayOfWeek = today.dayOfWeek().get();
            minDate = today.minusDays(dayOfWeek);
            maxDate = today.plusDays(7 - dayOfWeek);
            datePicker.setDateRange(minDate, maxDate);
            datePicker.setMaxDate(new LocalDate());
            datePicker.setSelectedDate(currentDate);
        }
    }

    /**
     * Sets the month text and enables or disables the next arrow from currentDate.
     */
    private void updateMonthLabel() {
        String monthLabel = monthFormatter.print(currentDate);

        try {
            // Joda prints the month in its default locale. That text is parsed with English month
            // names and reformatted in the device configuration locale. If parsing fails, the Joda
            // text stays as the label.
            Date date = new SimpleDateFormat("MMM, yyyy", Locale.ENGLISH).parse(monthFormatter.print(currentDate));
            SimpleDateFormat origFormat = new SimpleDateFormat("MMM, yyyy", getContext().getResources().getConfiguration().locale);
            monthLabel = origFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        monthText.setText(monthLabel);

        LocalDate now = new LocalDate();
        // The day before the same date next month is compared with today. When currentDate is
        // today or any later day, that date is always in the future, so the next arrow is
        // disabled.
        if (currentDate.plusMonths(1).minusDays(1).isAfter(now)) {
            nextMonthButton.setEnabled(false);
        } else {
            nextMonthButton.setEnabled(true);
        }
    }

    /**
     * Public entry for callers that changed currentDate, for example through setSelectedDate.
     */
    public void refreshWeightDisplay() {
        updateWeightField();
    }

    /**
     * Looks up the weight stored at the start of currentDate's day and writes it into the field.
     * Setting the text fires the TextWatcher, which revalidates and may enable or disable Save.
     */
    private void updateWeightField() {
        long dayStart = TimeUtils.startOfDay(currentDate.toDate().getTime());
        // The stored value is treated as pounds: it is shown unchanged in lb mode and converted
        // only for kg.
        double weight = WeightRepository.getWeightOn(appContext, dayStart);
        
        if (!isPoundsUnit()) {
            weight = WeightUnitConverter.poundsToKilograms(weight);
        }
        
        String weightStr = WeightFormatter.format(weight + "");
        inputWeight.setText(weightStr);
    }

    /**
     * Finds the unit and input views, fills the field, and wires the toggles, the unit label and
     * the input validation.
     */
    private void setupUnitAndInput() {
        kgLayout = findViewById(R.id.weight_unit_kg_layout);
        unitKg = findViewById(R.id.weight_unit_kg);

        lbLayout = findViewById(R.id.weight_unit_lb_layout);
        unitLb = findViewById(R.id.weight_unit_lb);
        inputLayout = findViewById(R.id.weight_input_layout);
        inputWeight = inputLayout.getEditText();
        tvWeightUnit = findViewById(R.id.weightUnit);

        double lastWeight = ThirtyDayPrefs.getLastInputWeight(appContext);
        // The last typed weight is shown first, then replaced right away by the weight stored for
        // currentDate.
        inputWeight.setText(WeightFormatter.format(lastWeight + ""));
        updateWeightField();
        updateUnitButtons();

        kgLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Read the field as pounds before unit changes, because currentWeightValue
                // converts using the old unit. Then save and report the new unit, convert into it,
                // and record the raw and formatted values so a later toggle can skip the rounding.
                if (unit != 1) {
                    double value = currentWeightValue();
                    unit = 1;
                    ThirtyDayPrefs.setWeightUnit(appContext, unit);

                    if (listener != null) listener.onUnitChanged(unit);

                    convertedWeight = UnitConverter.fromPounds(value, unit);
                    
                    String weightStr = WeightFormatter.format(convertedWeight + "");
                    inputWeight.setText(weightStr);
                    lastFormattedText = weightStr;

                    updateUnitButtons();
                }
                // Both analytics events are logged on every tap, even when kilograms were already
                // selected.
                ErrorLogger.logEvent(appContext, "WeightSetDialog", "\u5207\u6362\u4f53\u91cd\u5355\u4f4d", "KG");
                FirebaseTracker.logEvent(appContext, "WeightSetDialog", "\u5207\u6362\u4f53\u91cd\u5355\u4f4d-KG");
            }
        });

        lbLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Mirror of the kilogram toggle: the value is read as pounds under the old unit,
                // then converted back with unit set to 0.
                if (unit != 0) {
                    double value = currentWeightValue();
                    unit = 0;
                    ThirtyDayPrefs.setWeightUnit(appContext, unit);

                    if (listener != null) listener.onUnitChanged(unit);

                    convertedWeight = UnitConverter.fromPounds(value, unit);
                    
                    String weightStr = WeightFormatter.format(convertedWeight + "");
                    inputWeight.setText(weightStr);
                    lastFormattedText = weightStr;

                    updateUnitButtons();
                }
                ErrorLogger.logEvent(appContext, "WeightSetDialog", "\u5207\u6362\u4f53\u91cd\u5355\u4f4d", "LB");
                FirebaseTracker.logEvent(appContext, "WeightSetDialog", "\u5207\u6362\u4f53\u91cd\u5355\u4f4d-LB");
            }
        });

        // Tapping the unit label closes the dialog without saving and gives the listener the
        // selected day.
        tvWeightUnit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveInputSilently();
                dismiss();
                if (listener != null) listener.onDateSelected(currentDate);
            }
        });

        TextWatcher inputWatcher = new TextWatcher() {
            public void afterTextChanged(Editable editable) { }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            // Empty text or "0" shows the invalid-number error and disables Save. Any other text
            // first enables Save, then is checked in the current unit by validateWeight.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inputLayout.setError("");
                if (!s.toString().trim().equals("") && !s.toString().trim().equals("0")) {
                    if (saveButton != null) saveButton.setEnabled(true);
                    String text = s.toString().trim();

                    if (!text.equals("")) {
                        // A leading or trailing dot removes every dot: "72." becomes "72", ".5"
                        // becomes "5", and "1.5." becomes "15".
                        if (text.indexOf(".") != -1 && (text.endsWith(".") || text.startsWith("."))) {
                            text = text.replace(".", "");
                            if (text == "") return;
                        }

                        double value;
                        try {
                            value = Double.valueOf(text);
                        } catch (Exception e) {
                            // Text that does not parse is checked as 0.0, which is below both
                            // minimums, so the error shows and Save is disabled.
                            validateWeight(0.0d);
                            return;
                        }

                        if (isPoundsUnit()) {
                            WeightUnitConverter.poundsToKilograms(value);
                        }

                        validateWeight(value);
                        return;
                    }
                    return;
                }
                inputLayout.setError(getContext().getString(R.string.number_invalid));
                if (saveButton != null) saveButton.setEnabled(false);
            }
        };

        inputWeight.addTextChangedListener(inputWatcher);
    }

    @Override
    void setupButtons() {
        // onSave runs after saveWeight whether or not the input passed; saveWeight dismisses only
        // when the value is valid.
        addDialogButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                saveInputSilently();
                hideKeyboard();
                saveWeight();
                if (saveCallback != null) saveCallback.onSave();
            }
        });

        addDialogButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                hideKeyboard();
                if (listener != null) listener.onCancel();
            }
        });

        // Looks the positive button up again once the dialog is showing; validateWeight uses
        // saveButton without a null check.
        setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                // initViews already looked the button up; this takes it again once shown.
                saveButton = findDialogButton(DialogInterface.BUTTON_POSITIVE);
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) listener.onDialogClosed();
            }
        });

        // Hides the keyboard now. The listener's onCancel is posted to the current thread's
        // looper, so it runs after this cancel dispatch finishes.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                hideKeyboard();
                new Handler().post(new Runnable() {
                    public void run() {
                        if (listener != null) listener.onCancel();
                    }
                });
            }
        });
    }

    @Override
    int getLayoutResId() {
        return R.layout.weight_dialog;
    }

    /**
     * getCurrentFocus can be null when no view has focus. The catch swallows that and any other
     * failure, so closing never throws here.
     */
    private void hideKeyboard() {
        try {
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) { }
    }

    /**
     * Applies the same trimming and dot rules as the TextWatcher. Empty text gives a toast; text
     * that fails to parse or is out of range gives the field error and focus, and the dialog stays
     * open.
     */
    private void saveWeight() {
        String inputText = inputWeight.getText().toString().trim();
        if (!inputText.equals("")) {
            if (inputText.indexOf(".") != -1 && (inputText.endsWith(".") || inputText.startsWith("."))) {
                inputText = inputText.replace(".", "");
                if (inputText == "") {
                    inputLayout.setError(getContext().getString(R.string.number_invalid));
                    inputWeight.requestFocus();
                    return;
                }
            }
            double value;
            try {
                value = Double.valueOf(inputText);
            } catch (Exception e) {
                inputLayout.setError(getContext().getString(R.string.number_invalid));
                inputWeight.requestFocus();
                return;
            }
            // Range is checked in the unit the user typed, before any conversion.
            if (!validateWeight(value)) return;

            // The value handed on is always in kilograms: pound input is converted, kilogram input
            // passes through.
            if (isPoundsUnit()) value = WeightUnitConverter.poundsToKilograms(value);

            dismiss();

            if (listener != null) {
                LocalDate currentDate = this.currentDate;
                long dayStart = TimeUtils.startOfDay(currentDate.toDate().getTime());
                listener.onWeightSaved(new UserStatus(0.0, value, dayStart));
            }
        } else {
            Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.weightnotnull), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows or clears the field error and enables Save to match; returns true when the value is
     * within range.
     */
    private boolean validateWeight(double value) {
        if (isOutOfRange(value)) {
            inputLayout.setError(getContext().getString(R.string.number_invalid));
            inputWeight.requestFocus();
            saveButton.setEnabled(false);
            return false;
        }
        inputLayout.setError("");
        saveButton.setEnabled(true);
        return true;
    }

    /**
     * Limits are inclusive: 44.09 to 2200 in pounds, 20 to 997.9 in kilograms. For example, 30
     * passes as kilograms but fails as pounds, and 0.0 fails in both.
     */
    private boolean isOutOfRange(double value) {
        if (isPoundsUnit()) {
            if (value > 2200.0d || value < 44.09d) return true;
        } else if (value > 997.9d || value < 20.0d) return true;
        return false;
    }

    /**
     * Runs the same trimming, dot stripping, parsing and range check as saveWeight, but returns
     * without writing any field or showing an error.
     */
    private void saveInputSilently() {
        String inputText = inputWeight.getText().toString().trim();
        dayFormatter.print(currentDate);
        
        if (!inputText.equals("")) {
            if (inputText.indexOf(".") != -1 && (inputText.endsWith(".") || inputText.startsWith("."))) {
                inputText = inputText.replace(".", "");
                if (inputText == "") return;
            }
            double value;
            try {
                value = Double.valueOf(inputText);
            } catch (Exception e) {
                return;
            }
            if (isPoundsUnit()) {
                WeightUnitConverter.poundsToKilograms(value);
            }
            if (isOutOfRange(value)) return;
        }
    }

    /**
     * Returns the field's weight in pounds, using the unrounded convertedWeight when the text is
     * still what the last toggle wrote.
     */
    private double currentWeightValue() {
        double result = 0.0d;
        String inputStr = inputWeight.getText().toString().trim();
        if (lastFormattedText.compareTo(inputStr) == 0) {
            return UnitConverter.toPounds(convertedWeight, unit);
        }
        result = parseInputWeight(inputStr);
        return result;
    }

    /**
     * Removes the localized kg and lb labels before parsing. Empty text or a lone dot counts as 0,
     * and text that still will not parse returns 0.0. The number is converted to pounds from the
     * current unit.
     */
    private double parseInputWeight(String inputStr) {
        try {
            String cleanStr = inputStr.replace(appContext.getString(R.string.rp_kg), "")
                    .replace(appContext.getString(R.string.rp_lb), "").trim();
            
            if (cleanStr.equals("") || cleanStr.equals(".")) {
                cleanStr = "0";
            }
            
            return UnitConverter.toPounds(Double.parseDouble(cleanStr), unit);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0.0d;
        }
    }

    /**
     * Highlights the selected unit and greys the other; any unit other than 0 or 1 leaves both as
     * they were.
     */
    private void updateUnitButtons() {
        switch (unit) {
            case 0:
                unitLb.setTextColor(Color.parseColor("#FFFFFF"));
                unitLb.setBackgroundResource(R.drawable.rp_bg_unit_selected);
                unitKg.setTextColor(Color.parseColor("#979797"));
                unitKg.setBackgroundResource(R.drawable.rp_bg_unit_un_selected);
                break;
            case 1:
                unitKg.setTextColor(Color.parseColor("#FFFFFF"));
                unitKg.setBackgroundResource(R.drawable.rp_bg_unit_selected);
                unitLb.setTextColor(Color.parseColor("#979797"));
                unitLb.setBackgroundResource(R.drawable.rp_bg_unit_un_selected);
                break;
        }
    }

    /**
     * Called after every press of Save, separately from WeightDialogListener.
     */
    public interface SaveCallback {
        void onSave();
    }
}
