package com.obrobex.baseadlib;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the ad library's privacy-policy screen (com.obrobex.baseadlib). No policy page can be fetched
 * here, so it shows a plain dialog with the title and the contact address.
 */
public class PrivacyPolicyHelper {

    public static void show(Activity activity, String title, int color, String email) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(email)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
    }
}
