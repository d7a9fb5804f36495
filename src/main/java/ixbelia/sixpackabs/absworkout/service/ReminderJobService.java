/*
 * Turns a fired scheduled job into a broadcast to the reminder Receiver and logs the event. The
 * broadcast carries the job's action, id and set time.
 */
package ixbelia.sixpackabs.absworkout.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.PersistableBundle;
import android.util.Log;

import com.cylalor.thirtydaylib.util.EventLogger;

import ixbelia.sixpackabs.absworkout.utils.reminder.Receiver;

@TargetApi(21)
public class ReminderJobService extends JobService {

    public ReminderJobService() {
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.e("-job-", "-job success-" + params.getJobId());
        try {
            PersistableBundle persistableBundle = params.getExtras();
            if(persistableBundle != null) {
                // getLong yields 0 when the extras hold no setTime, and getString yields null for
                // a missing action.
                long timeInMillis = persistableBundle.getLong("setTime");
                String action = persistableBundle.getString("action");
                Intent i = new Intent(this, Receiver.class);
                i.setAction(action);
                i.putExtra("id", params.getJobId());
                i.putExtra("setTime", timeInMillis);
                i.putExtra("type", "JOB");
                // The "JOB" type extra tells the receiver where the broadcast came from.
                sendBroadcast(i);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        EventLogger.logEventWithValue(this, "JOB", "JOB提醒成功", "", 1000);
        // Returning false tells the scheduler the job is finished, since all work was done before
        // returning; the success event is logged even if building or sending the broadcast threw.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A job stopped early is not rescheduled.
        return false;
    }
}
