package ixbelia.sixpackabs.absworkout.resultpage.units;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

/**
 * Fits the birth-date picker into the profile dialog: spinners only, no keyboard, full width.
 */
public class DatePickerHelper {

    public static void applyStyle(Activity activity, DatePicker datePicker) {
        datePicker.setCalendarViewShown(false);
        datePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    public static void adjustLayout(DatePicker datePicker) {
        datePicker.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
