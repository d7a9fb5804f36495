/*
 * Drives a workout result screen: a weight field with a lb/kg toggle, a BMI panel, a five-level
 * feel rating, and dialogs for weight, height and birth date, while subclasses supply stored
 * values, data loading and extra setup. onCreateView binds views, then calls loadStoredValues so
 * that weightKg, heightCm and unitIndex are set before setupWeightInput displays them, and then
 * runs loadData, setupClicks, setupExtra and refreshData. Weight is held internally in pounds and
 * converted to the selected unit only for display. BMI is recomputed from the field text on every
 * text change. Dialog results come back through the InputCallback and OnBirthDateListener methods,
 * and the host activity is asked to refresh its stats after them.
 */
package ixbelia.sixpackabs.absworkout.resultpage.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrobex.firebase_analytics.FirebaseTracker;
import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.activity.ExerciseResultActivity;
import ixbelia.sixpackabs.absworkout.resultpage.dialog.BirthDateDialog;
import ixbelia.sixpackabs.absworkout.resultpage.dialog.WeightHeightDialog;
import ixbelia.sixpackabs.absworkout.resultpage.units.BmiPrefs;
import ixbelia.sixpackabs.absworkout.resultpage.units.ErrorLogger;
import ixbelia.sixpackabs.absworkout.resultpage.units.UnitConverter;
import ixbelia.sixpackabs.absworkout.resultpage.view.BMIView;

public abstract class BaseResultFragment extends Fragment implements WeightHeightDialog.InputCallback, BirthDateDialog.OnBirthDateListener {
    /**
     * Modes passed to WeightHeightDialog.setMode. Mode 0 comes from the BMI edit control and opens
     * the dialog for weight; mode 1 comes from the height hint and opens it for height.
     */
    private static final int PARTIAL_MODE_WEIGHT = 0;
    private static final int PARTIAL_MODE_HEIGHT = 1;

    /**
     * Set in onAttach and again in onCreateView. Used for strings, system services and logging,
     * and as the host for the dialogs.
     */
    protected Activity activity;
    private View rootView;
    public LinearLayout adsLayout;
    public NestedScrollView resultScroll;
    private EditText weightEdit;
    private RelativeLayout weightKgLayout,weightLbLayout;
    private TextView weightKgText, weightLbText;

    private TextView bmiSwitchText;
    private LinearLayout bmiViewLayout;
    private BMIView bmiView;

    private View bmiEditView;
    private TextView heightHintText;

    /**
     * Holds the checked RadioButton's view ID, not a 0–4 position, and -1 when nothing is checked.
     * feelLevelIndex maps such an ID to its position.
     */
    private int selectedFeelIndex = -1;
    /**
     * Last computed BMI, or 0 when weight or height is not positive. setupWeightInput also reads
     * it to hide values outside 15–40.
     */
    private double bmi;



    /**
     * The user's wish to see the BMI panel. Every tap on the switch text writes it to BmiPrefs.
     */
    private boolean bmiVisible = true;
    /**
     * Text written into the field by the last lb/kg toggle tap. convertedWeight holds the
     * unrounded number behind it, and getCurrentWeight compares against this text to avoid
     * re-parsing a rounded display.
     */
    private String lastWeightText = "";
    private double convertedWeight;
    // tapping the already checked feel level again clears the selection
    private View.OnClickListener feelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The group checks the tapped button before this click runs. So the IDs match only
            // when the already checked button was tapped again. After clearCheck the group reports
            // -1, and that is what gets stored.
            if (selectedFeelIndex == feelLevelGroup.getCheckedRadioButtonId()) {
                feelLevelGroup.clearCheck();
            }
            selectedFeelIndex = feelLevelGroup.getCheckedRadioButtonId();
        }
    };
    protected Button tryAgainButton;
    protected View fitInfoFrame;
    protected RelativeLayout nextLayoutBase;
    protected TextView nextLabel;
    protected TextView congratulationsTitle,congratulationsContent;
    protected RadioGroup feelLevelGroup;
    private RadioButton feelLevel0Button,feelLevel1Button,feelLevel2Button,feelLevel3Button,feelLevel4Button;

    protected Button shareButton,feedbackButton;


    protected FrameLayout nativeAdLayout;
    protected View nativeAdDivider;
    protected long durationSeconds = 0;
    protected int spareCounter = 0;
    protected int pendingValue = 0;
    /**
     * 0 shows pounds and 1 shows kilograms, as unitLabel shows. The value picks the UnitConverter
     * conversion and which toggle is highlighted.
     */
    protected int unitIndex = 0;

    /**
     * Despite the name, this holds pounds: it is filled from getWeight, which converts to pounds,
     * and from onConfirm's weightLb.
     */
    protected double weightKg = 0; //calibrated value, not inputted value
    /**
     * Centimetres; calculateBmi divides by 100 to get metres.
     */
    protected double heightCm = 0; //calibrated value, not inputted value

    /**
     * Height unit last chosen in the dialog. It is handed back to the dialog on the next opening
     * and is not otherwise interpreted here.
     */
    protected int heightInputMode = 0;

    protected View congratulationsLayout;

    protected View userStatsLayout;
    protected View caloriesLayout;
    protected View workoutInfoLayout;
    protected View bmiLayout;
    protected View fitInfoLayout;
    protected View feelLayout;

    protected SwitchCompat unitSwitch;
    protected ViewStub syncStub;
    protected View resultView;

    /**
     * Gender and birth date reported by BirthDateDialog and passed back into it the next time it
     * opens; profileDate stays 0 until one is saved.
     */
    protected int profileGender;
    protected long profileDate = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(getLayoutId(), null);
        bindViews(rootView);
        setupInputs();
        loadData();
        setupClicks();
        setupExtra();
        // refreshData runs here and again in onResume, so on first display it runs twice.
        refreshData();
        // A profile dialog brought back with the screen reports to this fragment again.
        Fragment profileDialog = getFragmentManager().findFragmentByTag("ProfileDialog");
        if (profileDialog instanceof BirthDateDialog) {
            ((BirthDateDialog) profileDialog).setListener(this);
        }
        return rootView;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * A subclass may return another layout, but that layout must contain every ID bindViews looks
     * up. findViewById returns null for an absent ID, and the setup code then uses the field
     * directly.
     */
    protected int getLayoutId() {
        return R.layout.rp_fragment_result;
    }

    protected void bindViews(View rootView) {
        adsLayout = rootView.findViewById(R.id.ly_alone_self_ads);
        resultScroll = rootView.findViewById(R.id.result_view);
        nextLabel = rootView.findViewById(R.id.tv_btn_next);
        // fitInfoFrame and fitInfoLayout use the same ID, as do resultScroll and resultView, so
        // each pair refers to one view.
        fitInfoFrame =  rootView.findViewById(R.id.fit_info_layout);
        tryAgainButton = rootView.findViewById(R.id.button_try_it_again );
        weightEdit = rootView.findViewById(R.id.weight);
        weightKgLayout = rootView.findViewById(R.id.weight_unit_kg_layout);
        weightKgText = rootView.findViewById(R.id.weight_unit_kg);
        weightLbLayout = rootView.findViewById(R.id.weight_unit_lb_layout);
        weightLbText = rootView.findViewById(R.id.weight_unit_lb);
        bmiSwitchText = rootView.findViewById(R.id.bmi_switch);
        bmiViewLayout = rootView.findViewById(R.id.bmi_view_layout);
        // The BMI gauge is created in code and placed in its container; showBmi and hideBmi set
        // both of their visibilities together.
        bmiView = new BMIView(activity);
        bmiViewLayout.addView(bmiView);
        nativeAdLayout = rootView.findViewById(R.id.native_ad_layout);
        nativeAdDivider = rootView.findViewById(R.id.native_ad_div);
        shareButton = rootView.findViewById(R.id.button_share);
        feedbackButton = rootView.findViewById(R.id.button_feedback);
        feelLevelGroup = rootView.findViewById(R.id.feel_level);
        feelLevel0Button = rootView.findViewById(R.id.feel_level0);
        feelLevel1Button = rootView.findViewById(R.id.feel_level1);
        feelLevel2Button = rootView.findViewById(R.id.feel_level2);
        feelLevel3Button = rootView.findViewById(R.id.feel_level3);
        feelLevel4Button = rootView.findViewById(R.id.feel_level4);
        bmiEditView =  rootView.findViewById(R.id.bmi_edit);
        heightHintText = rootView.findViewById(R.id.input_height_hint);
        nextLayoutBase = rootView.findViewById(R.id.btn_next);


        congratulationsLayout = rootView.findViewById(R.id.congratulations_layout);
        userStatsLayout = rootView.findViewById(R.id.user_stats_layout);
        caloriesLayout = rootView.findViewById(R.id.calories_layout);
        workoutInfoLayout = rootView.findViewById(R.id.workout_info_layout);
        bmiLayout = rootView.findViewById(R.id.bmi_layout);
        fitInfoLayout =  rootView.findViewById(R.id.fit_info_layout);
        feelLayout = rootView.findViewById(R.id.feel_layout);

        congratulationsTitle = rootView.findViewById(R.id.congratulations_title);
        congratulationsContent = rootView.findViewById(R.id.congratulations_content);
        resultView = rootView.findViewById(R.id.result_view);
        unitSwitch = rootView.findViewById(R.id.item_radio);
        syncStub = rootView.findViewById(R.id.stub_sync_data);

    }

    /**
     * loadStoredValues must run first, because setupWeightInput at once shows weightKg in
     * unitIndex's unit and computes BMI from heightCm.
     */
    private void setupInputs() {
        loadStoredValues();
        setupWeightInput();
    }

    protected abstract void loadStoredValues();

    protected void setupClicks() {
        // Keeps the keyboard closed when the screen opens; the weight field raises it only when
        // touched.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setupViews();
        updateUnitColors();
        bmiEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorLogger.logEvent(activity,getTrackingName(),"点击BMI EDIT", "");
                FirebaseTracker.logEvent(activity,getTrackingName()+"点击BMI EDIT");
                showWeightDialog();
            }
        });
        // The hint resource is parsed as HTML, so its markup is shown as styled text.
        heightHintText.setText(Html.fromHtml(activity.getString(R.string.rp_input_height_hint)));
        heightHintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ErrorLogger.logEvent(activity,getTrackingName(),"点击输入身高", "");
                FirebaseTracker.logEvent(activity,getTrackingName()+"点击输入身高");
                showWeightHeightDialog(PARTIAL_MODE_HEIGHT);
            }
        });
        // All five buttons share one listener, so tapping any checked level again behaves the same
        // way.
        feelLevel0Button.setOnClickListener(feelClickListener);
        feelLevel1Button.setOnClickListener(feelClickListener);
        feelLevel2Button.setOnClickListener(feelClickListener);
        feelLevel3Button.setOnClickListener(feelClickListener);
        feelLevel4Button.setOnClickListener(feelClickListener);
    }

    /**
     * Subclass hook point inside setupClicks. It runs before the unit colours are set and before
     * the shared listeners below are attached.
     */
    private void setupViews() {
        setupHookDummy();
        setupHook();
    }

    protected abstract void setupHook();
    protected abstract void setupExtra();
    private void setupHookDummy() {
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    protected abstract void refreshData();
    protected abstract String getTrackingName();


    /**
     * Maps a feel button's view ID to a level from 0 to 4. Any other ID, including -1 from an
     * empty group, gives -1. Example: R.id.feel_level2 gives 2.
     */
    protected int feelLevelIndex(int resId) {
        if (resId == R.id.feel_level0) {
            return 0;
        } else if (resId == R.id.feel_level1) {
            return 1;
        } else if (resId == R.id.feel_level2) {
            return 2;
        } else if (resId == R.id.feel_level3) {
            return 3;
        } else if (resId == R.id.feel_level4) {
            return 4;
        }
        return -1;
    }

    protected abstract void loadData();

    public void setupWeightInput(){
        // The text is set before the watcher is attached, so this first display neither updates
        // BMI nor notifies the host; updateBmi is called explicitly at the end instead.
        showWeight(weightKg);
        weightEdit.addTextChangedListener(new WeightTextWatcher());
        weightEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                weightEdit.requestFocus();
                // On touch the unit label is dropped and only the number is shown for editing,
                // with an empty field for a zero weight. setText fires the watcher, which
                // recomputes BMI.
                double w = getWeight();
                if (w == 0) {
                    weightEdit.setText("");
                } else {
                    weightEdit.setText(UnitConverter.formatDecimal(2, UnitConverter.fromPounds(w, unitIndex)));
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(weightEdit, 0);
                // Returning false lets the EditText handle the touch itself, so focus and cursor
                // placement still work.
                return false;
            }
        });
        weightEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field re-parses what was typed and rewrites it with two decimals and
                // the unit label. Text that cannot be parsed becomes 0 through parseWeight.
                if (!hasFocus) {
                    double w = getWeight();
                    weightEdit.setText(UnitConverter.formatDecimal(2, UnitConverter.fromPounds(w, unitIndex)) + " " + unitLabel(unitIndex));
                }
            }
        });
        weightKgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a real change of unit converts anything; tapping the active unit just logs
                // the tap. The weight is read while unitIndex still holds the old unit, because
                // parseWeight reads the text in the current unit.
                if (unitIndex != 1) {
                    double weight = getCurrentWeight();
                    unitIndex = 1;
                    // convertedWeight keeps the full-precision value, so a later toggle can
                    // convert from it rather than from the two-decimal text.
                    convertedWeight = UnitConverter.fromPounds(weight, unitIndex);
                    String text = UnitConverter.formatDecimal(2, convertedWeight) + " " + unitLabel(unitIndex);
                    weightEdit.setText(text);
                    lastWeightText = text;
                    updateUnitColors();
                    onWeightUnitKg();
                }
                ErrorLogger.logEvent(activity,getTrackingName(),"体重单位切换", "KG");
                FirebaseTracker.logEvent(activity,getTrackingName()+"体重单位切换-KG");
            }
        });
        weightLbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unitIndex != 0) {
                    double weight = getCurrentWeight();
                    unitIndex = 0;
                    convertedWeight = UnitConverter.fromPounds(weight, unitIndex);
                    String text = UnitConverter.formatDecimal(2, convertedWeight) + " " + unitLabel(unitIndex);
                    weightEdit.setText(text);
                    lastWeightText = text;
                    updateUnitColors();
                    onWeightUnitLb();
                }
                ErrorLogger.logEvent(activity,getTrackingName(),"体重单位切换", "LB");
                FirebaseTracker.logEvent(activity,getTrackingName()+"体重单位切换-LB");
            }
        });
        bmiVisible = BmiPrefs.isBmiShown(activity);
        // The panel is hidden when the user turned BMI off, or when a nonzero BMI lies below 15 or
        // above 40. Here bmi comes from an earlier calculation, if any; while it is 0, only the
        // preference applies.
        if (!bmiVisible || (bmi != 0 && (bmi < 15 || bmi > 40))) {
            hideBmi();
        } else {
            showBmi();
        }
        bmiSwitchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the choice and saves it. showBmi itself decides between showing the gauge
                // and showing the height hint.
                if (bmiVisible) {
                    bmiVisible = false;
                    hideBmi();
                    ErrorLogger.logEvent(activity,getTrackingName(),"点击BMI标题", "隐藏BMI");
                    FirebaseTracker.logEvent(activity,getTrackingName()+"点击BMI标题-隐藏BMI");
                } else {
                    bmiVisible = true;
                    showBmi();
                    ErrorLogger.logEvent(activity,getTrackingName(),"点击BMI标题", "显示BMI");
                    FirebaseTracker.logEvent(activity,getTrackingName()+"点击BMI标题-显示BMI");
                }
                BmiPrefs.setBmiShown(activity,bmiVisible);
            }
        });
        // "#00000000" is fully transparent in ARGB, so the gauge draws over the card's own
        // background and its unit text is invisible.
        bmiView.setViewBackGroundColor("#00000000");
        bmiView.setUnitTextColor("#00000000");

        updateBmi();
        updateBmiVisibility();
    }

    private void updateBmiVisibility() {
        // Without a height, the height hint is the way in, so the edit control is hidden. It
        // appears once onConfirm stores a height.
        if (isHeightMissing()) {
            bmiEditView.setVisibility(View.GONE);
        } else {
            bmiEditView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parameter is in pounds. It is converted to the active unit and the unit label is
     * appended.
     */
    private void showWeight(double weightLb) {
        double w = UnitConverter.fromPounds(weightLb, unitIndex);
        weightEdit.setText(UnitConverter.formatDecimal(2, w) + " " + unitLabel(unitIndex));
    }

    /**
     * Strips both unit labels whatever the unit, trims, and treats "" or "." as 0. It then parses
     * the number and converts it from the active unit to pounds. Text that still fails, such as
     * "1.2.3", is printed and yields 0. Example: "70.5 kg" with unitIndex 1 becomes "70.5", then
     * toPounds(70.5, 1).
     */
    private double parseWeight(String inputValue) {
        double poundWeight = 0;
        try {
            inputValue = inputValue.replace(activity.getString(R.string.rp_kg), "");
            inputValue = inputValue.replace(activity.getString(R.string.rp_lb), "");
            inputValue = inputValue.trim();
            double value = 0;
            if (inputValue.equals("") || inputValue.equals(".")) {
                inputValue = "0";
            }
            value = Double.parseDouble(inputValue);
            poundWeight = UnitConverter.toPounds(value, unitIndex);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return poundWeight;
    }

    /**
     * Pounds parsed from the field's current text, read in the active unit; 0 for empty or
     * unparseable input.
     */
    public double getWeight() {
        String inputValue = weightEdit.getText().toString().trim();
        return parseWeight(inputValue);
    }

    private double getCurrentWeight() {
        String text = weightEdit.getText().toString().trim();
        // If the field still shows exactly what the last toggle wrote, the unrounded
        // convertedWeight is converted back instead of the two-decimal text. So switching lb→kg→lb
        // repeatedly does not pile up rounding. Any edited text is parsed as typed.
        if (lastWeightText.compareTo(text) == 0) {
            return UnitConverter.toPounds(this.convertedWeight, unitIndex);
        } else {
            return parseWeight(text);
        }
    }

    private void showBmi() {
        bmiSwitchText.setText(activity.getString(R.string.rp_hide));
        // With a height, the gauge is shown; without one, the hint asking for height takes its
        // place.
        if(isHeightMissing()) {
            heightHintText.setVisibility(View.VISIBLE);
            bmiViewLayout.setVisibility(View.GONE);
            bmiView.setVisibility(View.GONE);
        } else {
            heightHintText.setVisibility(View.GONE);
            bmiViewLayout.setVisibility(View.VISIBLE);
            bmiView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isHeightMissing() {
        // Heights below 0.001 cm, including 0 and negative values, count as missing.
        return Double.compare(getHeight(), 0.001) < 0;
    }

    /**
     * The hint is hidden as well, so a hidden panel shows only the switch text.
     */
    private void hideBmi() {
        bmiViewLayout.setVisibility(View.GONE);
        bmiView.setVisibility(View.GONE);
        bmiSwitchText.setText(activity.getString(R.string.rp_show));
        heightHintText.setVisibility(View.GONE);
    }

    /**
     * Overridable source of height in centimetres, used for BMI and for the missing-height test.
     */
    protected double getHeight() {
        return heightCm;
    }

    protected void onHookU() {
    }

    protected void onHookV() {
    }

    /**
     * These hooks run only when a tap on the unit toggle actually changed the unit, after the
     * field and colours are updated. onWeightUnitChanged does not call them.
     */
    protected void onWeightUnitKg() {
    }

    protected void onWeightUnitLb() {
    }

    /**
     * 0 gives the lb label; any other index gives the kg label.
     */
    private String unitLabel(int unitIndex) {
        return unitIndex == 0 ? activity.getString(R.string.rp_lb) : activity.getString(R.string.rp_kg);
    }

    /**
     * Asks the host to refresh its stats. If the host is not an ExerciseResultActivity, or is
     * gone, the exception is printed and ignored. Through the watcher this runs on every text
     * change.
     */
    private void notifyActivityResult() {
        try {
            ExerciseResultActivity exerciseActivity = (ExerciseResultActivity) getActivity();
            exerciseActivity.updateStats();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class WeightTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before,
                                  int count) {
            // Every text change recomputes BMI and notifies the host, including setText calls from
            // toggles, touch, focus loss and dialogs.
            updateBmi();
            notifyActivityResult();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    private void updateBmi() {
        // The parsed field weight, in pounds, replaces the stored weight, so the field is the
        // source of truth whenever its text changes.
        weightKg = getWeight();
        double height = getHeight();
        calculateBmi(weightKg, height);
    }

    /**
     * Converts pounds to kilograms with KILO_TO_POUNDS_RATIO and centimetres to metres, then BMI =
     * kg / m². Example: 70 kg and 175 cm give 1.75 m, and 70 / 3.0625 ≈ 22.86. A non-positive
     * input sets BMI to 0 and leaves visibility as it is.
     */
    private void calculateBmi(double weightLb, double height) {
        if (weightLb <= 0 || height <= 0) {
            bmi = 0;
            bmiView.setBMIValue(bmi);
        } else {
            double weightKg = weightLb / UnitConverter.KILO_TO_POUNDS_RATIO;
            double heightM = height / 100.0;
            if (heightM != 0) {
                bmi = weightKg / (heightM * heightM);
                bmiView.setBMIValue(bmi);
            }
            // Calling showBmi here also brings the gauge up once a height first becomes available.
            if (bmiVisible) {
                showBmi();
            }
        }
    }

    private void updateUnitColors() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Clearing focus after the keyboard is hidden fires the focus listener, which rewrites the
        // field with two decimals and the unit label.
        imm.hideSoftInputFromWindow(weightEdit.getWindowToken(), 0);
        weightEdit.clearFocus();

        // The active unit gets the main blue background and the other unit grey; both keep white
        // text. Any index other than 0 or 1 leaves the colours unchanged.
        switch (unitIndex) {
            case 0:
                weightLbText.setTextColor(Color.parseColor("#FFFFFF"));
                weightLbText.setBackgroundColor(getResources().getColor(R.color.td_main_blue));
                weightKgText.setTextColor(Color.parseColor("#FFFFFF"));
                weightKgText.setBackgroundColor(0xffb6b6b5);
                break;
            case 1:
                weightKgText.setTextColor(Color.parseColor("#FFFFFF"));
                weightKgText.setBackgroundColor(getResources().getColor(R.color.td_main_blue));
                weightLbText.setTextColor(Color.parseColor("#FFFFFF"));
                weightLbText.setBackgroundColor(0xffb6b6b5);
                break;
        }
    }

    @Override
    public void onConfirm(double weightLb, double heightCm) {
        // A zero or negative value from the dialog means no change, so the previous weight or
        // height is kept.
        if (Double.compare(weightLb, 0) > 0) {
            weightKg = weightLb;
        }
        if (Double.compare(heightCm, 0) > 0) {
            this.heightCm = heightCm;
        }
        updateUnitColors();
        // Setting the text fires the watcher, which recomputes BMI from the field. The direct call
        // after it then uses the kept weight and height.
        showWeight(weightKg);
        calculateBmi(weightKg, this.heightCm);
        // Once weight and height are confirmed, the birth-date dialog follows. Its tag
        // "ProfileDialog" is what onCreateView looks up to reconnect it.
        showProfileDialog();

        updateBmiVisibility();
        notifyActivityResult();
    }

    /**
     * An IllegalStateException from showing a dialog after the activity saved its state is caught
     * and printed, and the dialog is skipped. The host must be an AppCompatActivity for the cast
     * to work.
     */
    private void showProfileDialog() {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(weightEdit.getWindowToken(), 0);
            AppCompatActivity mainActivity = (AppCompatActivity) activity;
            BirthDateDialog dialog = new BirthDateDialog();
            dialog.setParams(profileGender, profileDate, this);
            dialog.show(mainActivity.getSupportFragmentManager(), "ProfileDialog");
        } catch (IllegalStateException ess) {
            ess.printStackTrace();
        }
    }

    @Override
    public void onWeightUnitChanged(int weightUnitIndex) {
        // The current weight is read before unitIndex changes, so the text is read in the old
        // unit. Unlike the toggle taps, this does not update lastWeightText or convertedWeight and
        // does not call the unit hooks. Indices other than 0 and 1 are ignored.
        if (unitIndex == weightUnitIndex) return;

        if (weightUnitIndex == 0) {
            double weight = getWeight();
            unitIndex = 0;
            weightEdit.setText(UnitConverter.formatDecimal(2, UnitConverter.fromPounds(weight, unitIndex)) + " " + unitLabel(unitIndex));
            updateUnitColors();
        } else if (weightUnitIndex == 1) {
            double weight = getWeight();
            unitIndex = 1;
            weightEdit.setText(UnitConverter.formatDecimal(2, UnitConverter.fromPounds(weight, unitIndex)) + " " + unitLabel(unitIndex));
            updateUnitColors();
        }
    }

    @Override
    public void onHeightUnitChanged(int heightUnitIndex) {
        // Only stored, for the next time the dialog opens.
        heightInputMode = heightUnitIndex;
    }

    public void showWeightDialog() {
        showWeightHeightDialog(PARTIAL_MODE_WEIGHT);
    }

    /**
     * partialMode selects weight or height as the PARTIAL_MODE constants define. The dialog
     * receives the current unit, the field weight in pounds, the height mode and the height in
     * centimetres, and reports back to this fragment. A late show is caught as in
     * showProfileDialog.
     */
    public void showWeightHeightDialog(int partialMode) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(weightEdit.getWindowToken(), 0);
            AppCompatActivity mainActivity = (AppCompatActivity) activity;
            WeightHeightDialog dialog = new WeightHeightDialog();
            dialog.setMode(partialMode);
            dialog.setup(unitIndex, getWeight(), heightInputMode, heightCm, this);
            dialog.show(mainActivity.getSupportFragmentManager(), "InputWeightHeightDialog");
        } catch (IllegalStateException ess) {
            ess.printStackTrace();
        }
    }

    @Override
    public void onBirthDateSaved(int gender, long date) {
        // Kept so the next BirthDateDialog opens with these values filled in.
        profileGender = gender;
        profileDate = date;
        notifyActivityResult();
    }

    @Override
    public void onPrevious() {
        // Going back from the later step reopens the dialog in weight mode.
        showWeightDialog();
    }

    @Override
    public void onCancelled() {
        // Nothing changes here on cancel, but the host is still asked to refresh.
        notifyActivityResult();
    }
}
