// Stand-in for the rate-us library com.rateus.lib (not served here): told which button of the rate
// dialog was pressed, as DialogInterface.BUTTON_POSITIVE (rate), BUTTON_NEUTRAL (later) or BUTTON_NEGATIVE (no).
package com.rateus.lib.listener;

public interface OnButtonClickListener {
    void onButtonClick(int which);
}
