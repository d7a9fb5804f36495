/*
 * Supplies an AlertDialog builder that always applies the app's v7_alert_dialog_theme style, so
 * dialogs built through it share one look.
 */
package ixbelia.sixpackabs.absworkout.views;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import ixbelia.sixpackabs.absworkout.R;

public class CustomAlertDialog extends AlertDialog {
    protected CustomAlertDialog() {
        super(null, 0);
    }

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context, R.style.v7_alert_dialog_theme);
        }
    }
}
