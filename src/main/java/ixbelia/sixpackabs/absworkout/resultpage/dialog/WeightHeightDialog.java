/*
 * Collects a body weight and height in a dialog, lets the user switch weight between lb and kg and
 * height between cm and a feet-plus-inches pair, and hands the checked values back through
 * InputCallback. The caller runs setup or setupWithButtonText, and optionally setMode, before the
 * dialog is shown. onCreateView then binds the views, fills them, attaches the listeners and
 * focuses a field chosen by mode. Each field shows formatted text with a unit label: touching a
 * field strips the label for editing, and losing focus puts it back. weightText and heightText
 * remember the last text written, so currentWeight and currentHeight can reuse the stored numbers
 * instead of re-parsing rounded text. Next checks both ranges before calling onConfirm and
 * dismissing, and both cancel paths report onCancelled.
 */
package ixbelia.sixpackabs.absworkout.resultpage.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrobex.firebase_analytics.FirebaseTracker;
import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.resultpage.units.ErrorLogger;
import ixbelia.sixpackabs.absworkout.resultpage.units.UnitConverter;

public class WeightHeightDialog extends DialogFragment {
    private EditText weightEdit;
    private InputCallback callback;
    private Activity activity;
    private Button cancelButton;
    private Button nextButton;
    /**
     * Chooses the field focused in onCreateView: 0 selects the weight text, and 1 selects the feet
     * field in feet/inch mode or the cm field otherwise. Any other value focuses nothing.
     */
    private int mode;
    private RelativeLayout kgLayout;
    private TextView kgText;
    private RelativeLayout lbLayout;
    private TextView lbText;
    private LinearLayout cmHeightLayout;
    private LinearLayout inchHeightLayout;
    private EditText feetEdit;
    private EditText heightEdit;
    private EditText inchEdit;
    private RelativeLayout cmLayout;
    private TextView cmText;
    private RelativeLayout inchLayout;
    private TextView inchText;
    /**
     * Set by setup and rewritten on each weight-unit switch. While the field text still equals
     * weightText, currentWeight passes this value through toPounds instead of parsing the field.
     */
    private double weight;
    /**
     * Height unit code. 3 shows the feet/inch fields, and any other code shows the cm field.
     * refreshUnits highlights the cm toggle for 0 or 2 and the inch toggle for 1 or 3.
     */
    private int heightUnit = 3;
    /**
     * Weight unit code. unitLabel shows the lb label for 0 and the kg label for any other value,
     * and the two toggles set 1 for kg and 0 for lb.
     */
    private int weightUnit = 0;
    /**
     * Stored after UnitConverter.toBaseUnit with the height unit in force at the time.
     * currentHeight turns it back with fromBaseUnit while the fields still match heightText.
     */
    private double height;
    /**
     * Stays empty until the first weight-unit switch. Before that, currentWeight reuses the stored
     * weight only if the field is empty.
     */
    private String weightText = "";
    /**
     * Written by showHeight to match the exact text it puts in the fields. In feet/inch mode it is
     * the feet label followed directly by the inch label, which is how currentHeight joins the two
     * fields.
     */
    private String heightText = "";
    /**
     * Replaces the next button's text only when non-empty.
     */
    private String nextText = "";

    /**
     * Must run before the dialog is shown, because onCreateView reads these fields. Height is
     * converted with toBaseUnit using the given unit before it is stored, while weight is stored
     * exactly as passed.
     */
    public void setup(int weightUnit, double weight, int height_unit, double height, InputCallback callback) {
        this.weightUnit = weightUnit;
        this.weight = weight;
        this.heightUnit = height_unit;
        this.height = UnitConverter.toBaseUnit(height,this.heightUnit);
        this.callback = callback;
    }

    /**
     * Same as setup, and also sets a label for the next button. An empty or null label keeps the
     * layout's text.
     */
    public void setupWithButtonText(int weightUnit, double weight, int height_unit, double height, InputCallback callback, String nextText) {
        this.weightUnit = weightUnit;
        this.weight = weight;
        this.heightUnit = height_unit;
        this.height = UnitConverter.toBaseUnit(height, this.heightUnit);
        this.callback = callback;
        this.nextText = nextText;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before setupViews, since setupViews dereferences every bound field.
        View view = inflater.inflate(R.layout.rp_dialog_input_weight_height, null);
        bindViews(view);
        initData();
        setupViews();
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rp_dialog_material_background_light);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Focus is requested only after setupViews, because setupViews ends with refreshUnits,
        // which clears focus from all four fields and would undo an earlier request. Selecting the
        // whole text lets the first keystroke replace the value.
        try {
            if (this.mode == 0) {
                if (this.weightEdit != null) {
                    this.weightEdit.setSelection(0, this.weightEdit.getText().length());
                    this.weightEdit.requestFocus();
                }
            } else if (this.mode == 1) {
                if (this.heightUnit == 3) {
                    if (this.feetEdit != null) {
                        this.feetEdit.setSelection(0, this.feetEdit.getText().length());
                        this.feetEdit.requestFocus();
                    }
                } else if (this.heightEdit != null) {
                    this.heightEdit.setSelection(0, this.heightEdit.getText().length());
                    this.heightEdit.requestFocus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is created from it.
        setStyle(STYLE_NO_TITLE, R.style.rp_v7_alert_dialog_theme);
    }

    private void bindViews(View view) {
        this.cancelButton = view.findViewById(R.id.btn_cancel);
        this.nextButton = view.findViewById(R.id.btn_next);
        this.weightEdit = view.findViewById(R.id.weight);
        this.kgLayout = view.findViewById(R.id.weight_unit_kg_layout);
        this.kgText = view.findViewById(R.id.weight_unit_kg);
        this.lbLayout = view.findViewById(R.id.weight_unit_lb_layout);
        this.lbText = view.findViewById(R.id.weight_unit_lb);
        this.cmHeightLayout = view.findViewById(R.id.height_cm_layout);
        this.heightEdit = view.findViewById(R.id.height);
        this.inchHeightLayout = view.findViewById(R.id.height_in_layout);
        this.feetEdit = view.findViewById(R.id.ft);
        this.inchEdit = view.findViewById(R.id.in);
        this.cmLayout = view.findViewById(R.id.height_unit_cm_layout);
        this.cmText = view.findViewById(R.id.height_unit_cm);
        this.inchLayout = view.findViewById(R.id.height_unit_in_layout);
        this.inchText = view.findViewById(R.id.height_unit_in);
    }

    private void initData() {
    }

    private void setupViews() {
        if (!TextUtils.isEmpty(this.nextText)) {
            this.nextButton.setText(this.nextText);
        }
        // The initial weight text is the stored weight passed through fromPounds with the current
        // unit, formatted to two decimals, then a space and the unit label.
        this.weightEdit.setText(UnitConverter.formatDecimal(2,UnitConverter.fromPounds(this.weight, this.weightUnit)) + " " + unitLabel(this.weightUnit));
        showHeight(UnitConverter.fromBaseUnit(this.height, this.heightUnit));
        this.weightEdit.setSelection(0, this.weightEdit.getText().length());
        // Asks for the soft keyboard to be visible, but only when both the dialog and its window
        // exist.
        if (!(getDialog() == null || getDialog().getWindow() == null)) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // Touching replaces the labeled text with the bare number so the user edits digits only,
        // and a value of zero empties the field. Returning false lets the EditText handle the
        // touch as usual.
        this.weightEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WeightHeightDialog.this.weightEdit.requestFocus();
                double weightInput = WeightHeightDialog.this.readWeight();
                if (weightInput == 0.0d) {
                    WeightHeightDialog.this.weightEdit.setText("");
                } else {
                    WeightHeightDialog.this.weightEdit.setText(UnitConverter.formatDecimal(2,UnitConverter.fromPounds(weightInput, WeightHeightDialog.this.weightUnit)));
                }
                ((InputMethodManager) WeightHeightDialog.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(WeightHeightDialog.this.weightEdit, 0);
                return false;
            }
        });
        // On losing focus, whatever was typed is re-read and rewritten with two decimals and the
        // unit label, so the field goes back to its labeled form.
        this.weightEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    WeightHeightDialog.this.weightEdit.setText(UnitConverter.formatDecimal(2,UnitConverter.fromPounds(WeightHeightDialog.this.readWeight(), WeightHeightDialog.this.weightUnit)) + " " + WeightHeightDialog.this.unitLabel(WeightHeightDialog.this.weightUnit));
                }
            }
        });
        // The current weight is read under the old unit before weightUnit changes, since both
        // currentWeight and fromPounds depend on the unit. The callback learns the new unit before
        // the value is converted. Clicking the unit already selected changes nothing but still
        // logs the event.
        this.kgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String label;
                if (WeightHeightDialog.this.weightUnit != 1) {
                    double current = WeightHeightDialog.this.currentWeight();
                    WeightHeightDialog.this.weightUnit = 1;
                    if (WeightHeightDialog.this.callback != null) {
                        WeightHeightDialog.this.callback.onWeightUnitChanged(WeightHeightDialog.this.weightUnit);
                    }
                    WeightHeightDialog.this.weight = UnitConverter.fromPounds(current, WeightHeightDialog.this.weightUnit);
                    label = UnitConverter.formatDecimal(2,WeightHeightDialog.this.weight) + " " + WeightHeightDialog.this.unitLabel(WeightHeightDialog.this.weightUnit);
                    WeightHeightDialog.this.weightEdit.setText(label);
                    // weightText records the exact label now shown. currentWeight can then reuse the
                    // stored weight instead of re-parsing rounded text.
                    WeightHeightDialog.this.weightText = label;
                    // refreshUnits also clears focus, so a field that was still focused runs its
                    // focus-loss formatter under the new unit.
                    WeightHeightDialog.this.refreshUnits();
                }
                ErrorLogger.logEvent(WeightHeightDialog.this.activity, "身高体重输入对话框", "切换体重单位", "KG");
                FirebaseTracker.logEvent(WeightHeightDialog.this.activity, "身高体重输入对话框", "切换体重单位-KG");
            }
        });
        // Mirrors the kg handler, using unit code 0.
        this.lbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String label;
                if (WeightHeightDialog.this.weightUnit != 0) {
                    double current = WeightHeightDialog.this.currentWeight();
                    WeightHeightDialog.this.weightUnit = 0;
                    if (WeightHeightDialog.this.callback != null) {
                        WeightHeightDialog.this.callback.onWeightUnitChanged(WeightHeightDialog.this.weightUnit);
                    }
                    WeightHeightDialog.this.weight = UnitConverter.fromPounds(current, WeightHeightDialog.this.weightUnit);
                    label = UnitConverter.formatDecimal(2,WeightHeightDialog.this.weight) + " " + WeightHeightDialog.this.unitLabel(WeightHeightDialog.this.weightUnit);
                    WeightHeightDialog.this.weightEdit.setText(label);
                    WeightHeightDialog.this.weightText = label;
                    WeightHeightDialog.this.refreshUnits();
                }
                ErrorLogger.logEvent(WeightHeightDialog.this.activity, "身高体重输入对话框", "切换体重单位", "LB");
                FirebaseTracker.logEvent(WeightHeightDialog.this.activity, "身高体重输入对话框", "切换体重单位-LB");
            }
        });
        // readHeight returns the value after fromBaseUnit, and String.valueOf shows it with no
        // label, so 170 appears as 170.0. The cursor is then moved to the end of the text.
        this.heightEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WeightHeightDialog.this.heightEdit.requestFocus();
                double heightValue = WeightHeightDialog.this.readHeight();
                if (heightValue == 0.0d) {
                    WeightHeightDialog.this.heightEdit.setText("");
                } else {
                    WeightHeightDialog.this.heightEdit.setText(String.valueOf(heightValue));
                }
                WeightHeightDialog.this.heightEdit.setSelection(WeightHeightDialog.this.heightEdit.getText().toString().length());
                return false;
            }
        });
        this.heightEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // On losing focus, the readHeight value is passed back through toBaseUnit,
                    // formatted to one decimal and given the cm label.
                    WeightHeightDialog.this.heightEdit.setText(UnitConverter.formatDecimal(1,UnitConverter.toBaseUnit(WeightHeightDialog.this.readHeight(), WeightHeightDialog.this.heightUnit)) + " " + WeightHeightDialog.this.getString(R.string.rp_cm));
                }
            }
        });
        // Strips the ft label and parses the rest as an integer, so "5 ft" becomes "5" and zero
        // empties the field. Text that is not an integer, such as "5.5", throws
        // NumberFormatException, which is printed, and the text is left as typed.
        this.feetEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WeightHeightDialog.this.feetEdit.requestFocus();
                if (WeightHeightDialog.this.feetEdit.getText() != null) {
                    String feetText = WeightHeightDialog.this.feetEdit.getText().toString().trim().replace(WeightHeightDialog.this.getString(R.string.rp_ft), "").trim();
                    if (!(feetText.equals("") || feetText.equals("."))) {
                        try {
                            Integer feet = Integer.valueOf(Integer.parseInt(feetText));
                            if (feet.intValue() == 0) {
                                WeightHeightDialog.this.feetEdit.setText("");
                            } else {
                                WeightHeightDialog.this.feetEdit.setText(String.valueOf(feet));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    WeightHeightDialog.this.feetEdit.setSelection(WeightHeightDialog.this.feetEdit.getText().toString().length());
                }
                return false;
            }
        });
        // An empty field becomes "0". A space and the ft label are added unless the text already
        // ends with that label, so "5" becomes "5 ft" while "5 ft" is left unchanged.
        this.feetEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String text = WeightHeightDialog.this.feetEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        text = "0";
                    }
                    String suffix = WeightHeightDialog.this.getString(R.string.rp_ft);
                    if (!text.endsWith(suffix)) {
                        WeightHeightDialog.this.feetEdit.setText(text + " " + suffix);
                    }
                }
            }
        });
        // Works like the feet handler but parses a double, so "7 in" is shown as "7.0".
        this.inchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WeightHeightDialog.this.inchEdit.requestFocus();
                if (WeightHeightDialog.this.inchEdit.getText() != null) {
                    String inchText = WeightHeightDialog.this.inchEdit.getText().toString().trim().replace(WeightHeightDialog.this.getString(R.string.rp_in), "").trim();
                    if (!(inchText.equals("") || inchText.equals("."))) {
                        try {
                            Double inches = Double.valueOf(Double.parseDouble(inchText));
                            if (inches.doubleValue() == 0.0d) {
                                WeightHeightDialog.this.inchEdit.setText("");
                            } else {
                                WeightHeightDialog.this.inchEdit.setText(String.valueOf(inches));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    WeightHeightDialog.this.inchEdit.setSelection(WeightHeightDialog.this.inchEdit.getText().toString().length());
                }
                return false;
            }
        });
        // Applies the same empty-to-zero and label-appending rule as the feet field, using the in
        // label.
        this.inchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String text = WeightHeightDialog.this.inchEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        text = "0";
                    }
                    String suffix = WeightHeightDialog.this.getString(R.string.rp_in);
                    if (!text.endsWith(suffix)) {
                        WeightHeightDialog.this.inchEdit.setText(text + " " + suffix);
                    }
                }
            }
        });
        // The height is read under the old unit first. heightUnit is set before refreshUnits and
        // showHeight, because showHeight picks its layout and conversion by heightUnit. The stored
        // height is updated from the value just shown, so currentHeight can reuse it while the
        // fields still match.
        this.cmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("----unit---", "" + WeightHeightDialog.this.heightUnit);
                if (WeightHeightDialog.this.heightUnit != 0) {
                    double heightValue = WeightHeightDialog.this.currentHeight();
                    WeightHeightDialog.this.heightUnit = 0;
                    if (WeightHeightDialog.this.callback != null) {
                        WeightHeightDialog.this.callback.onHeightUnitChanged(WeightHeightDialog.this.heightUnit);
                    }
                    WeightHeightDialog.this.refreshUnits();
                    WeightHeightDialog.this.showHeight(heightValue);
                    WeightHeightDialog.this.height = UnitConverter.toBaseUnit(heightValue, WeightHeightDialog.this.heightUnit);
                }
                ErrorLogger.logEvent(WeightHeightDialog.this.activity, "身高体重输入对话框", "切换身高单位", "CM");
                FirebaseTracker.logEvent(WeightHeightDialog.this.activity, "身高体重输入对话框", "切换身高单位-CM");
            }
        });
        // Mirrors the cm handler, using code 3 to switch to the feet/inch fields.
        this.inchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("----unit---", "" + WeightHeightDialog.this.heightUnit);
                if (WeightHeightDialog.this.heightUnit != 3) {
                    double heightValue = WeightHeightDialog.this.currentHeight();
                    WeightHeightDialog.this.heightUnit = 3;
                    if (WeightHeightDialog.this.callback != null) {
                        WeightHeightDialog.this.callback.onHeightUnitChanged(WeightHeightDialog.this.heightUnit);
                    }
                    WeightHeightDialog.this.refreshUnits();
                    WeightHeightDialog.this.showHeight(heightValue);
                    WeightHeightDialog.this.height = UnitConverter.toBaseUnit(heightValue, WeightHeightDialog.this.heightUnit);
                }
                ErrorLogger.logEvent(WeightHeightDialog.this.activity, "身高体重输入对话框", "切换身高单位", "IN");
                FirebaseTracker.logEvent(WeightHeightDialog.this.activity, "身高体重输入对话框", "切换身高单位-IN");
            }
        });
        // onCancelled is reported before dismissing, and the event is logged whether or not a
        // callback is set.
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WeightHeightDialog.this.callback != null) {
                    WeightHeightDialog.this.callback.onCancelled();
                }
                ErrorLogger.logEvent(WeightHeightDialog.this.activity, "身高体重输入对话框", "点击CANCEL", "");
                FirebaseTracker.logEvent(WeightHeightDialog.this.activity, "身高体重输入对话框", "点击CANCEL");
                WeightHeightDialog.this.dismissSafely();
            }
        });
        // Weight is always re-parsed from the field, while height goes through currentHeight, so
        // an untouched height reuses the stored value instead of its rounded display.
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double weightValue = WeightHeightDialog.this.readWeight();
                // A weight from 44.09 to 2200 inclusive passes this check, and so do values below
                // zero. For example, 44.08 fails and shows the weight toast.
                if (Double.compare(weightValue, 0.0d) < 0 || (Double.compare(weightValue, 44.09d) >= 0 && Double.compare(weightValue, 2200.0d) <= 0)) {
                    double heightValue = WeightHeightDialog.this.currentHeight();
                    // Height uses the same pattern with the range 20 to 400 inclusive. For
                    // example, 19.9 shows the height toast, and the dialog stays open.
                    if (Double.compare(heightValue, 0.0d) < 0 || (Double.compare(heightValue, 20.0d) >= 0 && Double.compare(heightValue, 400.0d) <= 0)) {
                        ErrorLogger.logEvent(WeightHeightDialog.this.activity, "身高体重输入对话框", "点击NEXT", "成功");
                        FirebaseTracker.logEvent(WeightHeightDialog.this.activity, "身高体重输入对话框", "点击NEXT-成功");
                        if (WeightHeightDialog.this.callback != null) {
                            WeightHeightDialog.this.callback.onConfirm(weightValue, heightValue);
                        }
                        // onConfirm runs before dismissing, while callback is still set, since
                        // onDestroyView clears it.
                        WeightHeightDialog.this.dismissSafely();
                        return;
                    }
                    // The dialog stays open so the input can be corrected.
                    Toast.makeText(WeightHeightDialog.this.activity.getApplicationContext(), R.string.rp_height_invalid, Toast.LENGTH_SHORT).show();
                    ErrorLogger.logEvent(WeightHeightDialog.this.activity, "身高体重输入对话框", "点击NEXT", "失败-身高输入不合法");
                    FirebaseTracker.logEvent(WeightHeightDialog.this.activity, "身高体重输入对话框", "点击NEXT-失败-身高输入不合法");
                    return;
                }
                // Weight failed, so height is never checked on this click.
                Toast.makeText(WeightHeightDialog.this.activity.getApplicationContext(), R.string.rp_weight_invalid, Toast.LENGTH_SHORT).show();
                ErrorLogger.logEvent(WeightHeightDialog.this.activity, "身高体重输入对话框", "点击NEXT", "失败-体重输入不合法");
                FirebaseTracker.logEvent(WeightHeightDialog.this.activity, "身高体重输入对话框", "点击NEXT-失败-体重输入不合法");
            }
        });
        refreshUnits();
    }

    /**
     * Both buttons close the dialog through here. Any exception thrown by dismiss is printed
     * rather than propagated.
     */
    private void dismissSafely() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives a value in the form fromBaseUnit produces, converts it with toBaseUnit under the
     * current unit, writes it into the visible fields and records the exact text in heightText.
     */
    private void showHeight(double height) {
        // The cm layout is the default and is swapped out for feet/inch mode.
        this.cmHeightLayout.setVisibility(View.VISIBLE);
        this.inchHeightLayout.setVisibility(View.GONE);
        if (this.heightUnit == 3) {
            this.cmHeightLayout.setVisibility(View.GONE);
            this.inchHeightLayout.setVisibility(View.VISIBLE);
            // toFeetInches returns a Pair whose first element is cast to Integer feet and whose
            // second is cast to Double inches.
            Pair feetInches = UnitConverter.toFeetInches(UnitConverter.toBaseUnit(height, this.heightUnit));
            int feet = (Integer) feetInches.first;
            double inches = (Double) feetInches.second;
            String feetLabel = String.valueOf(feet) + " " + getString(R.string.rp_ft);
            String inchLabel = String.valueOf(inches) + " " + getString(R.string.rp_in);
            // The two labels are joined with no separator, matching currentHeight's joining of the
            // trimmed feet and inch fields. For example, "5 ft" and "7.0 in" give "5 ft7.0 in",
            // using the ft and in resource labels.
            this.heightText = feetLabel + inchLabel;
            this.feetEdit.setText(feetLabel);
            this.inchEdit.setText(inchLabel);
            return;
        }
        // The cm text uses one decimal place, so small differences disappear from the display but
        // not from the stored height.
        String cmLabel = UnitConverter.formatDecimal(1,UnitConverter.toBaseUnit(height, this.heightUnit)) + " " + getString(R.string.rp_cm);
        this.heightEdit.setText(cmLabel);
        this.heightText = cmLabel;
    }

    private double readWeight() {
        return parseWeight(this.weightEdit.getText().toString().trim());
    }

    /**
     * Strips both the kg and lb labels, so text with either label parses. Empty text or a lone dot
     * counts as 0, and any other unparsable text is printed and yields 0. The parsed number goes
     * through toPounds with the current weightUnit.
     */
    private double parseWeight(String value) {
        double pounds;
        try {
            String number = value.replace(getString(R.string.rp_kg), "").replace(getString(R.string.rp_lb), "").trim();
            if (number.equals("") || number.equals(".")) {
                number = "0";
            }
            pounds = UnitConverter.toPounds(Double.parseDouble(number), this.weightUnit);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            pounds = 0.0d;
        }
        return pounds;
    }

    // Reuses the stored weight while the field still shows the last formatted text
    private double currentWeight() {
        String text = this.weightEdit.getText().toString().trim();
        // compareTo returns 0 only for identical strings, so any edit to the field falls back to
        // parsing its text.
        if (this.weightText.compareTo(text) == 0) {
            return UnitConverter.toPounds(this.weight, this.weightUnit);
        }
        return parseWeight(text);
    }

    private String unitLabel(int unit) {
        return getString(unit == 0 ? R.string.rp_lb : R.string.rp_kg);
    }

    /**
     * Hides the keyboard and clears focus from every field, which fires the focus-loss formatter
     * of whichever field had focus. It then colors the selected unit toggles. A weight unit other
     * than 0 or 1 leaves the weight toggles unchanged, and a height code outside 0 to 3 leaves the
     * height toggles unchanged.
     */
    private void refreshUnits() {
        ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.weightEdit.getWindowToken(), 0);
        this.feetEdit.clearFocus();
        this.inchEdit.clearFocus();
        this.heightEdit.clearFocus();
        this.weightEdit.clearFocus();
        switch (this.weightUnit) {
            case 0:
                this.lbText.setTextColor(this.activity.getResources().getColor(R.color.rp_text_color));
                this.lbText.setBackgroundResource(R.drawable.rp_bg_unit_selected);
                this.kgText.setTextColor(Color.parseColor("#979797"));
                this.kgText.setBackgroundResource(R.drawable.rp_bg_unit_un_selected);
                break;
            case 1:
                this.kgText.setTextColor(this.activity.getResources().getColor(R.color.rp_text_color));
                this.kgText.setBackgroundResource(R.drawable.rp_bg_unit_selected);
                this.lbText.setTextColor(Color.parseColor("#979797"));
                this.lbText.setBackgroundResource(R.drawable.rp_bg_unit_un_selected);
                break;
        }
        switch (this.heightUnit) {
            case 0:
            case 2:
                this.cmText.setTextColor(this.activity.getResources().getColor(R.color.rp_text_color));
                this.cmText.setBackgroundResource(R.drawable.rp_bg_unit_selected);
                this.inchText.setTextColor(Color.parseColor("#979797"));
                this.inchText.setBackgroundResource(R.drawable.rp_bg_unit_un_selected);
                return;
            case 1:
            case 3:
                this.inchText.setTextColor(this.activity.getResources().getColor(R.color.rp_text_color));
                this.inchText.setBackgroundResource(R.drawable.rp_bg_unit_selected);
                this.cmText.setTextColor(Color.parseColor("#979797"));
                this.cmText.setBackgroundResource(R.drawable.rp_bg_unit_un_selected);
                return;
            default:
                return;
        }
    }

    /**
     * In feet/inch mode the total is feet times 12 plus inches, so "5 ft" and "7.5 in" give 67.5.
     * In cm mode only the cm field is parsed. Either result goes through fromBaseUnit with the
     * current heightUnit.
     */
    private double readHeight() {
        double height;
        try {
            if (this.heightUnit == 3) {
                String text = this.feetEdit.getText().toString().trim().replace(getString(R.string.rp_ft), "").trim();
                // Feet must be an integer. "5.5" throws NumberFormatException, and the catch turns
                // the whole height into 0.
                int feet = Integer.parseInt((text.equals("") || text.equals(".")) ? "0" : text);
                text = this.inchEdit.getText().toString().trim().replace(getString(R.string.rp_in), "").trim();
                if (text.equals("") || text.equals(".")) {
                    text = "0";
                }
                height = ((double) (feet * 12)) + Double.parseDouble(text);
            } else {
                String text = this.heightEdit.getText().toString().trim().replace(getString(R.string.rp_cm), "").trim();
                if (text.equals("") || text.equals(".")) {
                    text = "0";
                }
                height = Double.parseDouble(text);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            height = 0.0d;
        }
        return UnitConverter.fromBaseUnit(height, this.heightUnit);
    }

    /**
     * Builds the text the same way showHeight built heightText. If nothing has changed, it returns
     * the stored height through fromBaseUnit, which avoids the rounding in the displayed text;
     * otherwise it re-parses through readHeight.
     */
    private double currentHeight() {
        String text;
        if (this.heightUnit == 3) {
            text = this.feetEdit.getText().toString().trim();
            text = text + this.inchEdit.getText().toString().trim();
        } else {
            text = this.heightEdit.getText().toString().trim();
        }
        if (this.heightText.compareTo(text) == 0) {
            return UnitConverter.fromBaseUnit(this.height, this.heightUnit);
        }
        return readHeight();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (this.callback != null) {
            this.callback.onCancelled();
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the callback when the view is torn down means later events no longer reach the
        // caller.
        if (this.callback != null) {
            this.callback = null;
        }
        super.onDestroyView();
    }

    /**
     * onConfirm receives the readWeight and currentHeight values that passed the range checks. The
     * unit-change methods receive the new code as soon as a toggle switches units, before the
     * shown value is converted.
     */
    public interface InputCallback {
        void onCancelled();

        void onConfirm(double weight, double height);

        void onHeightUnitChanged(int unit);

        void onWeightUnitChanged(int unit);
    }
}
