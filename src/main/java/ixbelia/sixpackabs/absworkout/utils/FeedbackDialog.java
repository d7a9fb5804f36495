/*
 * Shows a dialog where the user types feedback. Send emails the text and moves the rating counter
 * so the rating prompt stops; either button closes the dialog and logs the choice.
 */
package ixbelia.sixpackabs.absworkout.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylalor.thirtydaylib.util.EmailUtils;
import com.cylalor.thirtydaylib.util.EventLogger;
import com.cylalor.thirtydaylib.util.RateUtils;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.views.CustomAlertDialog;

public class FeedbackDialog{

    public static void showFeedbackDialog(final Context context){
        try {
            EventLogger.logEvent(context, "AppRate", "Show", "");
            // Declared final so the click listeners below can dismiss it; the view is attached
            // only after the listeners are set.
            final AlertDialog dialog = new CustomAlertDialog
                    .Builder(context)
                    .create();

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.dialog_feedback, null);

            final EditText editText = view.findViewById(R.id.edit_text);
            TextView submitTv = view.findViewById(R.id.rate_3_send);
            TextView cancelTv = view.findViewById(R.id.rate_3_cancle);
            // Button labels are upper-cased using the default locale.
            submitTv.setText(context.getString(R.string.send_review).toUpperCase());
            cancelTv.setText(context.getString(R.string.cancel).toUpperCase());

            submitTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EmailUtils.sendFeedbackEmailWithText(context, editText.getText().toString());
                    // Setting the counter to 10 takes it past RateHelper's prompt counts of 4 and
                    // 9. One more increment there moves it to 11, beyond its counting limit, so no
                    // prompt shows again.
                    new RateUtils(context).setCount(10);
                    dialog.dismiss();
                    EventLogger.logEvent(context, "反馈对话框", "FeedBack-send", "");
                }
            });

            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    EventLogger.logEvent(context, "反馈对话框", "FeedBack-cancle", "");
                }
            });

            dialog.setView(view);
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
