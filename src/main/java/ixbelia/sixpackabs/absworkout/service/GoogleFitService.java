/*
 * Uploads finished workouts to Google Fit as sessions carrying a calories data set, then stops
 * itself. onCreate checks the network and builds a GoogleApiClient. Once it connects, a worker
 * thread inserts each record newer than the stored high-water end time, one blocking call at a
 * time. The thread reports the outcome to the handler, which logs it, disconnects the client and
 * stops the service on the main thread. The stored "google_fit_authed" flag gates startIfEnabled;
 * it is set on connect and cleared when a connection failure needs user resolution.
 */
package ixbelia.sixpackabs.absworkout.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.EventLogger;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.obrobex.baseadlib.util.NetworkUtils;
import com.obrobex.firebase_analytics.FirebaseTracker;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ixbelia.sixpackabs.absworkout.R;

public class GoogleFitService extends Service {
    /**
     * Fallback label, replaced by the app_name resource in onCreate; used as the session name,
     * description and data stream name.
     */
    private String appName = "Six Pack in 30 Days";

    public GoogleFitService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appName = getString(R.string.app_name);
        // Without a network the service stops at once and never builds a client.
        if (NetworkUtils.isNetworkAvailable(this)) {
            connectGoogleFit();
        } else {
            EventLogger.logEvent(this, "GoogleFitService", "结束", "没有网络");
            FirebaseTracker.logEvent(GoogleFitService.this, "GoogleFitService", "结束-没有网络");
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Built in connectGoogleFit and read by both the sync thread and the handler; null until then.
     */
    private GoogleApiClient fitClient = null;
    /**
     * Message codes sent to handler by the sync thread and the connection callbacks.
     */
    private final int msgSyncSuccess = 1;
    private final int msgSyncFailed = 2;
    private final int msgNoData = 3;
    private final int msgConnectFailed = 4;
    /**
     * Created when the service is constructed on the main thread, so messages posted from the sync
     * thread are handled there, which is where the Toast must be shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgNoData:
                    EventLogger.logEvent(GoogleFitService.this, "GoogleFitService", "结束", "没有数据需要同步");
                    FirebaseTracker.logEvent(GoogleFitService.this, "GoogleFitService", "结束-没有数据需要同步");
                    break;
                case msgSyncSuccess:
                    EventLogger.logEvent(GoogleFitService.this, "GoogleFitService", "同步成功", "");
                    FirebaseTracker.logEvent(GoogleFitService.this, "GoogleFitService", "同步成功");
                    Toast.makeText(GoogleFitService.this, getString(R.string.sync_success), Toast.LENGTH_LONG).show();
                    break;
                case msgConnectFailed:
                case msgSyncFailed:
                    if (msg.what == msgSyncFailed) {
                        EventLogger.logEvent(GoogleFitService.this, "GoogleFitService", "同步失败", "");
                        FirebaseTracker.logEvent(GoogleFitService.this, "GoogleFitService", "同步失败");
                    } else if (msg.what == msgConnectFailed) {
                        EventLogger.logEvent(GoogleFitService.this, "GoogleFitService", "连接失败", "");
                        FirebaseTracker.logEvent(GoogleFitService.this, "GoogleFitService", "连接失败");
                    }
                    break;
            }
            // Disconnect from the Fitness API.
            if (fitClient != null && fitClient.isConnected()) {
                fitClient.disconnect();
            }
            stopSelf();
        }
    };

    /**
     * Requests the sessions and history APIs with write scopes for activity and body data;
     * connect() is asynchronous and the result arrives in one of the callbacks below.
     */
    private void connectGoogleFit() {
        GoogleApiClient.Builder apiBuilder = new GoogleApiClient.Builder(this);
        apiBuilder.addApi(Fitness.SESSIONS_API);
        apiBuilder.addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"));
        apiBuilder.addApi(Fitness.HISTORY_API);
        apiBuilder.addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"));
        apiBuilder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                // A successful connection marks the account as authorized, which startIfEnabled
                // requires later.
                PrefsHelper.setBoolean(GoogleFitService.this, "google_fit_authed", true);
                syncFitnessData();
            }

            @Override
            public void onConnectionSuspended(int i) {
                handler.sendEmptyMessage(msgConnectFailed);
            }
        });
        apiBuilder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                // A resolvable failure needs user action, so the authorized flag is cleared and
                // startIfEnabled won't start the service until it is set true again; failures
                // without a resolution leave the flag unchanged.
                if (connectionResult.hasResolution()) {
                    PrefsHelper.setBoolean(GoogleFitService.this, "google_fit_authed", false);
                }
                handler.sendEmptyMessage(msgConnectFailed);
            }
        });
        fitClient = apiBuilder.build();
        fitClient.connect();
    }

    private void syncFitnessData(){
        // insertSession is awaited synchronously below, which must not happen on the main thread,
        // so the upload runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (fitClient != null && fitClient.isConnected()) {
                        // End time of the last record Google Fit accepted; it is 0 on the first
                        // run, so every record qualifies.
                        long lastUpdateTime = PrefsHelper.getLong(GoogleFitService.this, "google_fit_last_update_time", 0L);
                        List<WorkoutRecord> totalList = ThirtyDayManager.getInstance(getApplicationContext()).getExercises(true);
                        boolean hasData = false;
                        boolean success = true;
                        for (WorkoutRecord item : totalList) {
                            // A record is sent only if it ended after the stored time and its end
                            // is after its elapsed value, which serves as the start time. Example:
                            // stored 1000, end 1500 and elapsed 1200 is sent; end 900, or elapsed
                            // 1500, is skipped. Because the stored time advances inside the loop,
                            // a later record whose end is not above one just sent is skipped this
                            // pass.
                            if (item.getEndTime() > lastUpdateTime && item.getEndTime() > item.getElapsed()) {
                                hasData = true;
                                Session.Builder sessionBuilder = new Session.Builder();
                                sessionBuilder.setActivity("calisthenics");
                                sessionBuilder.setDescription(appName);
                                sessionBuilder.setStartTime(item.getElapsed(), TimeUnit.MILLISECONDS);
                                sessionBuilder.setName(appName);
                                // The end time doubles as the session identifier.
                                sessionBuilder.setIdentifier(item.getEndTime() + "");
                                sessionBuilder.setEndTime(item.getEndTime(), TimeUnit.MILLISECONDS);
                                Session session = sessionBuilder.build();

                                DataSet dataSet = DataSet.create(new DataSource.Builder()
                                        .setAppPackageName(getPackageName())
                                        .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                                        .setStreamName(appName)
                                        .setType(DataSource.TYPE_RAW)
                                        .build());
                                DataPoint point = dataSet.createDataPoint();
                                point.setTimestamp(item.getEndTime(), TimeUnit.MILLISECONDS);
                                point.setTimeInterval(item.getElapsed(), item.getEndTime(), TimeUnit.MILLISECONDS);
                                // One raw calories point spans the whole workout, from elapsed to
                                // end time.
                                point.getValue(Field.FIELD_CALORIES).setFloat((float)item.calculateCalories(GoogleFitService.this));
                                dataSet.add(point);

                                SessionInsertRequest.Builder requestBuilder = new SessionInsertRequest.Builder();
                                requestBuilder.setSession(session);
                                requestBuilder.addDataSet(dataSet);
                                SessionInsertRequest request = requestBuilder.build();

                                // Blocks this thread for up to one minute; a timeout comes back as
                                // a non-success status.
                                Status status = Fitness.SessionsApi.insertSession(fitClient, request).await(1L, TimeUnit.MINUTES);
                                if (status.isSuccess()) {
                                    // Persisting after each success means a later run resumes
                                    // after the last uploaded record even if this pass fails
                                    // midway.
                                    lastUpdateTime = item.getEndTime();
                                    PrefsHelper.setLong(GoogleFitService.this, "google_fit_last_update_time", lastUpdateTime);
                                } else {
                                    // The first rejected insert stops the loop, so the remaining
                                    // records wait for a later run.
                                    success = false;
                                    break;
                                }
                            }
                        }
                        // If no record qualified, no data is reported instead of success, so no
                        // Toast is shown.
                        if(!hasData){
                            handler.sendEmptyMessage(msgNoData);
                        }else if (success) {
                            handler.sendEmptyMessage(msgSyncSuccess);
                        } else {
                            handler.sendEmptyMessage(msgSyncFailed);
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    EventLogger.logError(GoogleFitService.this, "Exception-insertFitnessData", e, false);
                    // Any exception during the upload is logged and reported as a sync failure,
                    // which also stops the service.
                    handler.sendEmptyMessage(msgSyncFailed);
                } catch (Error error) {
                    error.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Starts the sync only when the user has switched the option on, Google Play services report
     * SUCCESS and an earlier connection stored the authorized flag; any throwable is caught and
     * printed.
     */
    public static void startIfEnabled(Activity context) {
        try {
            if (PrefsHelper.getBoolean(context, "google_fit_option", false)
                    && GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
                    && PrefsHelper.getBoolean(context, "google_fit_authed", false)) {
                context.startService(new Intent(context, GoogleFitService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }
}
