/*
 * Receives the googlefit broadcast and alternates on a stored retry flag, so only every other such
 * broadcast starts GoogleFitService.
 */
package ixbelia.sixpackabs.absworkout.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylalor.thirtydaylib.util.PrefsHelper;

public class ClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("ixbelia.sixpackabs.absworkout.googlefit")){
             // The flag defaults to true, so the first broadcast clears it and starts the service;
             // the next broadcast only sets it back to true.
             if(PrefsHelper.getBoolean(context, "google_fit_retry_tag", true)){
                 PrefsHelper.setBoolean(context, "google_fit_retry_tag", false);
                 Intent service = new Intent(context, GoogleFitService.class);
                 context.startService(service);
             }else {
                 PrefsHelper.setBoolean(context, "google_fit_retry_tag", true);
             }
        }
    }
}
