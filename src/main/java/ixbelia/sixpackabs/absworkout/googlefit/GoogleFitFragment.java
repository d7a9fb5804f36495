/*
 * Result-page fragment shown after a workout. It shows the finished day, exercise count and
 * duration, reads and saves the body profile, and offers a switch that links or unlinks Google
 * Fit. loadStoredValues copies stored values into base-class fields, and loadData draws them. The
 * Fit switch mirrors the "google_fit_option" preference, which connectGoogleFit and
 * disconnectGoogleFit update together with "google_fit_authed". Each Fit request builds a new
 * GoogleApiClient into fitClient, and startAuthTimeout is what actually connects it on a
 * background thread. Pressing next runs saveResult and calls the OnNextListener only when that
 * returns true.
 */
package ixbelia.sixpackabs.absworkout.googlefit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.ads.NativeAdManager;
import com.cylalor.thirtydaylib.event.ActionEvent;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.EmailUtils;
import com.cylalor.thirtydaylib.util.EventLogger;
import com.cylalor.thirtydaylib.util.MarketHelper;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.TimeUtils;
import com.obrobex.firebase_analytics.FirebaseTracker;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.data.WeightRepository;
import ixbelia.sixpackabs.absworkout.resultpage.fragment.BaseResultFragment;
import ixbelia.sixpackabs.absworkout.resultpage.units.ErrorLogger;
import ixbelia.sixpackabs.absworkout.service.GoogleFitService;
import ixbelia.sixpackabs.absworkout.utils.AppUtils;
import ixbelia.sixpackabs.absworkout.utils.ThirtyDayPrefs;

public class GoogleFitFragment extends BaseResultFragment implements View.OnClickListener {
    private SwitchCompat googleFitSwitch;

    private WorkoutRecord workoutRecord;
    private OnNextListener nextListener;
    private ProgressDialog loadingDialog;
    private RelativeLayout fitInfoLayout;
    private RelativeLayout nextButton;
    /**
     * Holds only the most recently built client, from either the link or the unlink path. The
     * callbacks read this field rather than their own client, so starting a new request changes
     * what earlier callbacks will use.
     */
    private GoogleApiClient fitClient = null;
    private TextView exerciseCountText, durationText;

    /**
     * Must be called before the next button is pressed, because onClick calls the listener without
     * a null check.
     */
    public void setNextListener(OnNextListener nextListener) {
        this.nextListener = nextListener;
    }


    @Override
    protected void loadData() {
        // The header needs only the record, while the figures also use durationSeconds, so
        // loadStoredValues must have run before this.
        loadHeader();
        showWorkoutFigures();
    }

    /**
     * The congratulations card names the day of the plan that was finished.
     */
    private void loadHeader() {
        congratulationsTitle.setText(R.string.rp_congratulations);
        if (workoutRecord != null) {
            // getDay() is shown plus one, so a record with day 0 reads as day 1.
            congratulationsContent.setText(getString(R.string.rp_day_finished, workoutRecord.getDay() + 1));
        }
    }

    /**
     * The figures of the saved workout: the exercises done and the duration (durationSeconds, in
     * seconds). Its kcal follow the stored weight, so the host shows them in updateStats.
     */
    private void showWorkoutFigures() {
        if (workoutRecord != null) {
            exerciseCountText.setText(String.valueOf(workoutRecord.getCurrentExercise()));
            // Minutes and seconds are each padded to two digits: 125 seconds gives 125 / 60 = 2
            // and 125 % 60 = 5, shown as "02:05". 6000 seconds or more prints three minute digits,
            // since %02d only sets a minimum width.
            durationText.setText(String.format(Locale.ENGLISH, "%02d:%02d", durationSeconds / 60, durationSeconds % 60));
        }
    }

    @Override
    protected void loadStoredValues() {
        // When the shared manager has no current record, duration, weight and birth date are not
        // set in this block and the figures are not drawn later.
        workoutRecord = com.cylalor.thirtydaylib.ThirtyDayManager.getInstance(getActivity().getApplicationContext()).getCurrentExercise();
        if (workoutRecord != null) {
            // Integer division by 1000 drops the remainder, so a stored 125900 becomes 125.
            durationSeconds = workoutRecord.getDuration() / 1000;
            weightKg = ThirtyDayPrefs.getLastInputWeight(activity);
            profileDate = ThirtyDayPrefs.getLong(activity, "user_birth_date", 0L);
        }

        ErrorLogger.setTag(EventLogger.tag);
        // This overwrites the weight read above from the last input, so the latest value in the
        // repository wins. The birth date is also read again below for the same reason, whether or
        // not workoutRecord is null.
        weightKg = WeightRepository.getLatestWeight(activity);
        unitIndex = ThirtyDayPrefs.getWeightUnit(activity);
        heightCm = ThirtyDayPrefs.getLastInputHeight(activity);
        heightInputMode = ThirtyDayPrefs.getHeightUnit(activity);
        profileGender = ThirtyDayPrefs.getInt(activity, "user_gender", 1);
        profileDate = ThirtyDayPrefs.getLong(activity, "user_birth_date", 0L);
    }

    @Override
    protected void setupHook() {
        // Three outcomes are possible. Without the Play store the Fit row is hidden. With the
        // store but Play services not returning SUCCESS, the row stays visible but gets no click
        // handler. Only with both is the row wired and the switch synced.
        if (MarketHelper.getInstance().isGooglePlayInstalled(getContext())) {
            int ret = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
            if (ret == ConnectionResult.SUCCESS) {

                fitInfoFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loading dialog is shown before either branch and is closed later by
                        // a connection callback or by startAuthTimeout.
                        showLoadingDialog();

                        // The switch state decides the direction: unchecked means link, checked
                        // means unlink.
                        if (!googleFitSwitch.isChecked()) {
                            // Errors as well as exceptions are caught, so a failure while building
                            // or starting the client does not end the result page.
                            try {
                                boolean isGoogleServiceAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;

                                if (isGoogleServiceAvailable)
                                {
                                    connectGoogleFit();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Error e) {
                                e.printStackTrace();
                            }

                            // The link attempt is logged on every click made while the switch is
                            // unchecked, even when Play services turned out to be unavailable.
                            EventLogger.logEvent(activity, "运动结果输入界面", "点击绑定GOOGLE FIT", "");
                            FirebaseTracker.logAction(activity, "运动结果输入界面-点击绑定GOOGLE FIT");
                        }
                        else {
                            disconnectGoogleFit();
                        }
                    }
                });

                // The switch reflects the stored "google_fit_option" flag and is off when the flag
                // was never written.
                boolean authed = PrefsHelper.getBoolean(activity, "google_fit_option", false);
                if (!authed) {
                    Log.e("--setboolean", "--false--");
                    googleFitSwitch.setChecked(false);
                } else {
                    Log.e("--setboolean", "--true--");
                    googleFitSwitch.setChecked(true);
                }
            }
        } else {
            Log.i("FitLog", "no googlePlay");
            fitInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindViews(View view) {
        // The base class binds its own views first; this fragment then adds the Fit row, its
        // switch and the two figure labels.
        super.bindViews(view);
        fitInfoLayout = view.findViewById(R.id.fit_info_layout);
        googleFitSwitch = view.findViewById(R.id.item_radio);
        nextButton = view.findViewById(R.id.btn_next);
        exerciseCountText = view.findViewById(R.id.tv_exercise_count);
        durationText = view.findViewById(R.id.tv_duration);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the next button is handled, and the listener runs only when saveResult accepted the
        // input.
        if (id == R.id.btn_next) {
            if (saveResult()) {
                nextListener.onNext();
            }
        }
    }

    @Override
    protected String getTrackingName() {
        return null;
    }

    protected void showLoadingDialog() {
        // Any earlier dialog is dismissed first so the field never loses track of a visible one.
        // The new dialog is cancelable so the user can close it while a connection is pending.
        dismissLoadingDialog();
        loadingDialog = ProgressDialog.show(activity,
                null, getString(R.string.loading));
        loadingDialog.setCancelable(true);
    }

    protected void dismissLoadingDialog() {
        // The field is cleared only when a showing dialog was dismissed. Any exception from
        // dismiss is swallowed because this runs from callbacks that may arrive late.
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects to Google Fit with activity and body write scopes and, on success, saves the
     * authorisation, checks the switch and starts GoogleFitService.
     */
    public void connectGoogleFit() {
        // The sessions and history APIs are requested with activity-write and body-write scopes.
        // The client is not connected here but in startAuthTimeout.
        GoogleApiClient.Builder fitBuilder = new GoogleApiClient.Builder(activity);
        fitBuilder.addApi(Fitness.SESSIONS_API);
        fitBuilder.addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"));
        fitBuilder.addApi(Fitness.HISTORY_API);
        fitBuilder.addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"));
        fitBuilder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                // Callbacks can arrive after the fragment was detached, when getString and the
                // views could not be used, so they return early.
                if (!isAdded()) {
                    return;
                }

                // The client is disconnected right after the flags are saved, so this connection
                // only obtains and records the grant. GoogleFitService is then started for the Fit
                // work, and the switch is checked only here or from the stored flag.
                if (fitClient != null && fitClient.isConnected()) {
                    PrefsHelper.setBoolean(activity, "google_fit_authed", true);
                    fitClient.disconnect();
                    PrefsHelper.setBoolean(activity, "google_fit_option", true);
                    googleFitSwitch.setChecked(true);
                    dismissLoadingDialog();

                    Toast.makeText(activity.getApplicationContext(), getString(R.string.connect_to_google_fit_successfully), Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(activity, GoogleFitService.class);
                    activity.startService(intent);
                }
            }

            @Override
            public void onConnectionSuspended(int i) {
                dismissLoadingDialog();
            }
        });
        fitBuilder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                if (!isAdded()) {
                    return;
                }

                // A resolvable failure launches the Play services resolution flow with request
                // code 3, and its result returns to the host activity. Both flags are cleared
                // first, so an abandoned resolution leaves Fit recorded as unlinked.
                if (connectionResult.hasResolution()) {
                    PrefsHelper.setBoolean(activity, "google_fit_authed", false);
                    PrefsHelper.setBoolean(activity, "google_fit_option", false);
                    try {
                        connectionResult.startResolutionForResult(activity,3);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An unresolvable failure only reports and closes the dialog; the stored flags
                    // are left as they were.
                    Toast.makeText(activity.getApplicationContext(), getString(R.string.connect_to_google_fit_failed), Toast.LENGTH_SHORT).show();
                    dismissLoadingDialog();
                }

            }
        });

        fitClient = fitBuilder.build();
        startAuthTimeout(fitClient);

    }

    // 后台等待连接（最长60秒），结束后关闭加载框
    private void startAuthTimeout(final GoogleApiClient client) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This is the only place either client is connected. blockingConnect may not run
                // on the main thread, hence the plain thread. It waits at most 60 seconds, and the
                // dialog is then dismissed on the UI thread whatever the outcome, even when no
                // callback fires.
                client.blockingConnect(60, TimeUnit.SECONDS);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            }
        }).start();
    }

    // 断开Google Fit连接
    private void disconnectGoogleFit() {
        if (!isAdded()) {
            return;
        }

        try {
            // When "has_drive_auth" is true, Fit is not contacted; only the local flags and the
            // switch are reset. Otherwise a CONFIG_API client is built so disableFit can be called
            // once it connects.
            boolean hasDriveAuth = ThirtyDayPrefs.getBoolean(getActivity(), "has_drive_auth", false);
            if (!hasDriveAuth) {
                GoogleApiClient.Builder configBuilder = new GoogleApiClient.Builder(getActivity());
                configBuilder.addApi(Fitness.CONFIG_API);
                configBuilder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        try {
                            // fitClient was reassigned to this config client before connecting, so
                            // disableFit uses the connection that has just succeeded.
                            Fitness.ConfigApi.disableFit(fitClient).setResultCallback(new ResultCallback<Status>() {
                                @Override
                                public void onResult(Status status) {
                                    if (!isAdded()) {
                                        return;
                                    }

                                    dismissLoadingDialog();
                                    // Only a successful disable clears both flags and unchecks the
                                    // switch; on failure the switch stays checked. The client is
                                    // disconnected in both cases.
                                    if (status.isSuccess()) {
                                        PrefsHelper.setBoolean(getActivity(), "google_fit_authed", false);
                                        PrefsHelper.setBoolean(getActivity(), "google_fit_option", false);
                                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.disconnect_to_google_fit_successfully), Toast.LENGTH_SHORT).show();
                                        setSwitchChecked(false);
                                    } else {
                                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.disconnect_to_google_fit_failed), Toast.LENGTH_SHORT).show();
                                    }
                                    fitClient.disconnect();
                                }
                            });
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        dismissLoadingDialog();
                    }
                });
                configBuilder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        if (!isAdded()) {
                            return;
                        }

                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.disconnect_to_google_fit_failed), Toast.LENGTH_SHORT).show();
                        dismissLoadingDialog();
                    }
                });

                fitClient = configBuilder.build();
                startAuthTimeout(fitClient);
            } else {
                dismissLoadingDialog();
                PrefsHelper.setBoolean(getActivity(), "google_fit_authed", false);
                PrefsHelper.setBoolean(getActivity(), "google_fit_option", false);
                Toast.makeText(getActivity(), getString(R.string.disconnect_to_google_fit_successfully), Toast.LENGTH_SHORT).show();
                setSwitchChecked(false);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setSwitchChecked(boolean checked) {
        // The null check lets the unlink callbacks run even if the switch was never bound.
        if (null != googleFitSwitch) {
            googleFitSwitch.setChecked(checked);
        }
    }

    @Override
    public void onWeightUnitChanged(int unitId) {
        super.onWeightUnitChanged(unitId);
        ThirtyDayPrefs.setWeightUnit(activity, unitId);
    }

    @Override
    public void onHeightUnitChanged(int unitId) {
        super.onHeightUnitChanged(unitId);
        ThirtyDayPrefs.setHeightUnit(activity, unitId);
    }

    @Override
    protected void onWeightUnitKg() {
        super.onWeightUnitKg();
        // Kilograms are stored as unit 1 and pounds as 0 (below), the codes loadStoredValues reads
        // into unitIndex. The status timestamp is written only while the fragment is attached,
        // because getActivity needs that.
        ThirtyDayPrefs.setWeightUnit(activity, 1);
        if (!isAdded()) {
            return;
        }
        ThirtyDayPrefs.setLong(getActivity(), "last_update_user_status_time", System.currentTimeMillis());
    }

    @Override
    protected void onWeightUnitLb() {
        super.onWeightUnitLb();
        ThirtyDayPrefs.setWeightUnit(activity, 0);
        if (!isAdded()) {
            return;
        }
        ThirtyDayPrefs.setLong(getActivity(), "last_update_user_status_time", System.currentTimeMillis());
    }

    @Override
    public void onConfirm(double weightKg, double heightCm) {
        super.onConfirm(weightKg, heightCm);
        // Only positive values replace the last inputs, but the repository receives both values as
        // given, dated to the start of today.
        if (Double.compare(weightKg, 0) > 0) {
            ThirtyDayPrefs.setLastInputWeight(activity, (float) weightKg);
        }
        if (Double.compare(heightCm, 0) > 0) {
            ThirtyDayPrefs.setLastInputHeight(activity, (float) heightCm);
        }
        long date = TimeUtils.startOfDay(System.currentTimeMillis());
        WeightRepository.saveWeightWithHeight(activity, date, weightKg, heightCm);
        ThirtyDayPrefs.setLong(activity, "last_update_user_status_time", System.currentTimeMillis());
    }

    @Override
    public void onBirthDateSaved(int gender, long birthDate) {
        ThirtyDayPrefs.setInt(activity, "user_gender", gender);
        // The birth date is normalised to the start of its day before it is stored, and the status
        // timestamp is refreshed with it.
        ThirtyDayPrefs.setLong(activity, "user_birth_date", TimeUtils.startOfDay(birthDate));
        ThirtyDayPrefs.setLong(activity, "last_update_user_status_time", System.currentTimeMillis());
        super.onBirthDateSaved(gender, birthDate);
    }

    @Override
    protected void setupClicks() {
        super.setupClicks();
        if (!isAdded()) {
            return;
        }

        // Registration happens here and unregistration in onDestroy. The early return above skips
        // the listeners and the registration when the fragment is detached.
        EventBus.getDefault().register(this);
        nextLayoutBase.setOnClickListener(this);
        nextLabel.setText(getString(R.string.save_and_exit));
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(activity, getTrackingName(), "点击反馈", "");
                FirebaseTracker.logAction(activity, getTrackingName() + "点击反馈");
                EmailUtils.sendFeedbackEmail(activity);
            }
        });

        // The divider is shown only when an ad was actually placed; onEventMainThread retries the
        // same call.
        if (NativeAdManager.getInstance().showAd(activity, nativeAdLayout)) {
            if (nativeAdDivider != null) {
                nativeAdDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean saveResult() {
        double weightValue = getWeight();

        // A positive weight below 44.09 or above 2200 is rejected with a toast; for example, 30
        // returns false before anything is saved. Zero or a negative value skips this check, and
        // the rest of the save still runs.
        if (Double.compare(weightValue, 0) > 0 && (Double.compare(weightValue, 44.09) < 0 || Double.compare(weightValue, 2200) > 0)) {
            Toast.makeText(activity.getApplicationContext(), R.string.weight_invalid, Toast.LENGTH_SHORT).show();
            return false;
        }

        double heightValue = getHeight();

        if (Double.compare(weightValue, 0) > 0) {
            ThirtyDayPrefs.setLastInputWeight(activity, (float) weightValue);
            // weightKg is read back after the float store, so it holds the float-rounded value
            // rather than the double from getWeight.
            weightKg = ThirtyDayPrefs.getLastInputWeight(activity);
            ThirtyDayPrefs.setLong(getActivity(), "last_update_user_status_time", System.currentTimeMillis());
        }

        long date = TimeUtils.startOfDay(System.currentTimeMillis());
        // The repository save runs even when the weight is not positive, and its result becomes
        // the return value.
        boolean success = WeightRepository.saveWeightWithHeight(activity, date, weightValue, heightValue);

        // A detached fragment returns false even though the data has already been written, so next
        // is not triggered.
        if (!isAdded()) {
            return false;
        }

        // -1 means no mood button is checked. Both branches log the same label built from three
        // AppUtils positions.
        if (feelLevelGroup.getCheckedRadioButtonId() != -1) {
            final int level = feelLevelIndex(feelLevelGroup.getCheckedRadioButtonId());
            EventLogger.logEvent(activity, "运动结果输入界面-心情输入", "选择心情" + level, AppUtils.getZeroValue(getActivity()) + "-" + AppUtils.getLevelPosition(getActivity()) + "-" + AppUtils.getDayPosition(getActivity()));
            FirebaseTracker.logEvent(activity, "运动结果输入界面-心情输入-选择心情" + level, AppUtils.getZeroValue(getActivity()) + "-" + AppUtils.getLevelPosition(getActivity()) + "-" + AppUtils.getDayPosition(getActivity()));
        } else {
            EventLogger.logEvent(activity, "运动结果输入界面-心情输入", "没有选择心情", AppUtils.getZeroValue(getActivity()) + "-" + AppUtils.getLevelPosition(getActivity()) + "-" + AppUtils.getDayPosition(getActivity()));
            FirebaseTracker.logEvent(activity, "运动结果输入界面-心情输入-没有选择心情", AppUtils.getZeroValue(getActivity()) + "-" + AppUtils.getLevelPosition(getActivity()) + "-" + AppUtils.getDayPosition(getActivity()));
        }

        if (!isAdded()) {
            return false;
        }

        return success;
    }

    public interface OnNextListener {
        void onNext();
    }


    @Override
    public void onPause() {
        // The ad manager is paused and resumed along with the fragment's own lifecycle.
        NativeAdManager.getInstance().onPause();
        super.onPause();
    }


    @Override
    public void onResume() {
        NativeAdManager.getInstance().onResume();
        super.onResume();
    }


    @Override
    public void onDestroy() {
        // Pairs with the registration in setupClicks; the native ad is released here as well.
        EventBus.getDefault().unregister(this);
        NativeAdManager.getInstance().destroy(getActivity());
        super.onDestroy();
    }

    @Override
    protected void refreshData()
    {

    }

    @Override
    protected void setupExtra()
    {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ActionEvent event) {
        // Only events of type 2 are handled, by retrying the native ad in the same layout. The
        // null checks cover an event that arrives before the activity or the ad layout is
        // available.
        if (event.type == 2) {
            if (activity == null || nativeAdLayout == null) {
                return;
            }
            if (NativeAdManager.getInstance().showAd(activity, nativeAdLayout)) {
                if (nativeAdDivider != null)
                    nativeAdDivider.setVisibility(View.VISIBLE);
            }
        }
    }
}
