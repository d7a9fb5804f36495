/*
 * Shows a day's exercise list before training starts, or a rest-day screen when the day has no
 * exercises. initData reads the exercise list from the intent and keeps a copy for the workout. It
 * adds a -100 entry only to the list the adapter shows. On a rest day it immediately records
 * progress and switches the layout. The start button leads, through an optional storage-permission
 * request and an optional full-screen ad, to proceedToNext. That either launches
 * LWDoActionActivity with the exercises or returns to LWIndexActivity. The adShowing flag links
 * checkAdAndProceed to onResume, so the next step runs once the user comes back from an ad.
 */
package ixbelia.sixpackabs.absworkout.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.ads.StartPageAdManager;
import com.cylalor.thirtydaylib.activity.LWDoActionActivity;
import com.cylalor.thirtydaylib.activity.MediaPermissionActivity;
import com.cylalor.thirtydaylib.common.DebouncedClickListener;
import com.cylalor.thirtydaylib.config.AppSettings;
import com.cylalor.thirtydaylib.config.ExerciseResources;
import com.cylalor.thirtydaylib.config.WorkoutDao;
import com.cylalor.thirtydaylib.model.IntPair;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.SoundEffects;
import com.cylalor.thirtydaylib.util.EventLogger;
import com.cylalor.thirtydaylib.util.TtsHelper;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;
import com.cylalor.thirtydaylib.util.TimeUtils;
import com.obrobex.firebase_analytics.FirebaseTracker;

import java.util.ArrayList;

import ixbelia.sixpackabs.absworkout.LWIndexActivity;
import ixbelia.sixpackabs.absworkout.R;
import ixbelia.sixpackabs.absworkout.adapter.ExerciseIntroAdapter;
import ixbelia.sixpackabs.absworkout.ads.SplashController;
import ixbelia.sixpackabs.absworkout.utils.AppUtils;
import ixbelia.sixpackabs.absworkout.utils.reminder.ReminderManager;

public class LWActionIntroActivity extends MediaPermissionActivity {

    /**
     * Intent extra key for the serializable list of IntPair exercises read in initData.
     */
    public static String listKey = "list";
    /**
     * Intent extra key for the day name; initActionBar turns a numeric name into the title.
     */
    public static String nameKey = "name";
    public static String showCompleteKey = "show_complete";
    public static String hasCompleteKey = "has_complete";

    /**
     * List given to the intro adapter; it gains the extra -100 entry after the exercises.
     */
    private ArrayList<IntPair> actions = new ArrayList<>();
    /**
     * Exercises only, without the extra entry; an empty list marks a rest day, and this list is
     * what is passed to the workout screen.
     */
    private ArrayList<IntPair> workoutList = new ArrayList<>();
    private ExerciseIntroAdapter introAdapter;

    private RecyclerView recyclerView;
    private ViewGroup restDayLayout;
    private View startButton;
    private TextView startText;
    private ImageView workoutImage;
    private CoordinatorLayout coordinatorLayout;
    private Toolbar restDayToolbar;
    private TextView workoutCountText;
    private ImageView levelImage;
    private LinearLayout reportLayout;
    private boolean restDay;
    /**
     * Request code matched in onActivityResult.
     */
    private final int requestCode = 100;
    /**
     * Set once a workout launch begins so repeated calls to startWorkout do nothing.
     */
    private boolean started = false;
    public boolean destroyed = false;
    /**
     * True once a splash or start-page ad has been shown, so onResume continues to the next step.
     */
    private boolean adShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.listview);
        startButton = findViewById(R.id.btn_start);
        restDayLayout = findViewById(R.id.layout_rest_day);
        startText = findViewById(R.id.text_start);
        workoutImage = findViewById(R.id.image_workout);
        workoutCountText = findViewById(R.id.tv_workouts);
        reportLayout = findViewById(R.id.ly_report);
        restDayToolbar = findViewById(R.id.toolbar_rest_day);
        coordinatorLayout = findViewById(R.id.list_container);
        levelImage = findViewById(R.id.iv_level);
    }

    @Override
    public void initData() {
        // With no list in the intent, the method returns early and the start button gets no
        // listener.
        actions = (ArrayList<IntPair>) getIntent().getSerializableExtra(listKey);
        if (actions == null) {
            return;
        }
        // 复制副本
        workoutList = new ArrayList<>(actions);
        // The marker goes on a copy too, so the intent's list stays as given for a recreated page.
        actions = new ArrayList<>(actions);
        // extra entry after the exercises, marked with -100
        IntPair intPair = new IntPair();
        intPair.first = -100;
        actions.add(intPair);
        // Rest-day path: progress is recorded and saved as soon as the page opens, not when the
        // button is pressed.
        if (workoutList.size() == 0) {
            restDay = true;
            if (ThirtyDayManager.getInstance(this).trainingCallback != null) {
                ThirtyDayManager.getInstance(this).trainingCallback.onTrainingChanged();
            }
            ThirtyDayUtils.updateLastDayPos(this);
            recordDayProgress();
            ThirtyDayManager.getInstance(this).markReady();
            PrefsHelper.setInt(this, "tag_category_last_pos",
                    ThirtyDayUtils.getCurrentLevel(this));
            PrefsHelper.setInt(this, "tag_level_last_pos",
                    ThirtyDayUtils.getLevelPos(this));
            coordinatorLayout.setVisibility(View.GONE);
            setSupportActionBar(restDayToolbar);
            restDayToolbar.setVisibility(View.VISIBLE);
            restDayLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            startText.setText(getResources().getString(R.string.td_finished));

            // Stores progress 100 for the current day at the level's last position, marking the
            // rest day complete.
            ThirtyDayUtils.saveExerciseProgress(this,
                    ThirtyDayUtils.getLevelLastPos(this),
                    ThirtyDayUtils.getDayPos(this), 100);
        } else {
            TtsHelper.refresh(LWActionIntroActivity.this);
            restDayLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            startText.setText(getResources().getString(R.string.start));
        }
        startButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                EventLogger.logEvent(LWActionIntroActivity.this,
                        "LWActionIntroActivity", "点击start",
                        ThirtyDayUtils.getCurrentLevel(LWActionIntroActivity.this)
                                + "-" + ThirtyDayUtils.getLevelPos(LWActionIntroActivity.this)
                                + "-"
                                + (ThirtyDayUtils.getDayPos(LWActionIntroActivity.this) + 1));
                // A rest day needs no media, so it skips the storage permission request; both
                // permission results lead to the same checkAdAndProceed.
                if (restDay) {
                    onPermissionGranted();
                } else {
                    requestStoragePermission(
                            getString(R.string.td_permission_explained_text_tts_needs_media),
                            false);
                }
            }
        });
        showWorkoutInfo();
        SoundEffects.init(this);
    }

    private void showWorkoutInfo() {
        // 课时数
        if (workoutList != null) {
            // Counts exercises from workoutList, so the extra -100 entry is not included.
            workoutCountText.setText(workoutList.size() + "");
        }
        levelImage.setImageResource(
                ExerciseResources.levelIcon(AppUtils.getLevelPosition(this)));
    }

    @Override
    protected void onPause() {
        if (introAdapter != null) {
            introAdapter.pauseAll();
        }
        super.onPause();
    }

    /**
     * Guarded by started so an ad-return in onResume and a button press cannot both open the
     * workout screen.
     */
    private void startWorkout() {
        try {
            if (started) {
                return;
            }
            FirebaseTracker.logEvent(LWActionIntroActivity.this, "开始运动", AppUtils.getZeroValue(LWActionIntroActivity.this)
                    + "-" + AppUtils.getLevelPosition(LWActionIntroActivity.this)
                    + "-"
                    + AppUtils.getDayPosition(LWActionIntroActivity.this));
            started = true;
            // Updates the reminder state, then passes workoutList, without the extra entry, and
            // finishes this page.
            ReminderManager.getInstance().update(this, true);
            Intent intent = new Intent(this, LWDoActionActivity.class);
            intent.putExtra(LWDoActionActivity.LIST_EXTRA, workoutList);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupActionList() {
        try {
            workoutImage.setImageResource(
                    ExerciseResources.levelCoverImage(
                            AppUtils.getLevelPosition(this)));

            // Built from actions, so the adapter also sees the trailing -100 entry; Throwable is
            // caught so a failure here leaves the page open without a list.
            introAdapter = new ExerciseIntroAdapter(this, actions);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(introAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                EventLogger.logEvent(LWActionIntroActivity.this,
                        "LWActionIntroActivity", "点击返回", "左上角");
                goHome();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            // A 301 result from the launched screen is passed back to this page's caller and the
            // page finishes.
            if (resultCode == 301) {
                setResult(301);
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        if (introAdapter != null) {
            // Adapter resources are released whenever the page stops; onResume rebuilds the
            // adapter.
            introAdapter.releaseAll();
        }
        super.onStop();
    }

    @Override
    public void setupActionBar() {
        String dayName = getIntent().getStringExtra(nameKey);
        if (dayName == null) {
            return;
        }
        int day = 0;
        // A numeric name is 1-based and converted to 0-based, so "5" gives day index 4; a
        // non-numeric name uses day 0.
        if (!TextUtils.isEmpty(dayName) && TextUtils.isDigitsOnly(dayName)) {
            day = Integer.parseInt(dayName);
            day = day - 1;
        }
        String title = ThirtyDayUtils.getDayText(LWActionIntroActivity.this, day);
        if (workoutList != null) {
            // An empty exercise list replaces the day title with the rest-day title.
            if (workoutList.size() == 0) {
                title = getString(R.string.td_rest_day);
            }
        }
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    protected void onDestroy() {
        // Clears the splash controller's listener so it no longer refers to this finished page.
        destroyed = true;
        recyclerView = null;
        SplashController.getInstance().setListener(null);
        if (introAdapter != null) {
            introAdapter.releaseAll();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // The back key is logged and consumed; returning true keeps the superclass from also
            // handling it.
            EventLogger.logEvent(LWActionIntroActivity.this,
                    "LWActionIntroActivity", "点击返回", "硬件返回");
            goHome();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Opens the index page with a slide-from-left animation and finishes this page.
     */
    private void goHome() {
        Intent intent = new Intent(this, LWIndexActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right);
        finish();
    }

    @Override
    protected void onResume() {
        // Returning from a shown ad continues to the workout or home page before the list is
        // rebuilt.
        if (adShowing) {
            proceedToNext();
        }
        // The adapter is released and recreated on every resume, paired with the release in
        // onStop.
        if (introAdapter != null) {
            introAdapter.releaseAll();
        }
        setupActionList();
        super.onResume();
    }

    private void checkAdAndProceed() {
        // When this settings flag is set, no ad is attempted and the flow continues immediately.
        if (AppSettings.getInstance().currentActivity) {
            proceedToNext();
            return;
        }
        if (ThirtyDayManager.getInstance(LWActionIntroActivity.this).fullScreenEnabled
                && ThirtyDayManager.enabled && !adShowing) {

            // Tries the splash ad first, then the start-page ad. If neither shows, the flow
            // continues now; if one shows, adShowing defers it to onResume. Example: splash
            // returns false and start page returns true, so adShowing becomes true and
            // proceedToNext waits.
            if (!SplashController.getInstance().showAd(this)) {
                if (!StartPageAdManager.getInstance().tryShow(this)) {
                    proceedToNext();
                } else {
                    adShowing = true;
                    Log.e("----full ad---", "--startpage--");
                }
            } else {
                adShowing = true;
                Log.e("----full ad---", "--splash--");
            }

        } else {
            proceedToNext();
        }
        // Runs on every path, so the shared enabled flag is left true whichever branch was taken.
        ThirtyDayManager.enabled = true;
    }

    private void proceedToNext() {
        try {
            // A non-empty list starts the workout. An empty list is a rest day, which saves the
            // current day position under the level's last-day key and returns home. A null list
            // does nothing.
            if (workoutList != null && workoutList.size() > 0) {
                startWorkout();
            } else if (workoutList != null && workoutList.size() == 0) {
                PrefsHelper.setInt(LWActionIntroActivity.this,
                        ThirtyDayUtils.getCurrentLastDayKey(LWActionIntroActivity.this),
                        ThirtyDayUtils.getDayPos(LWActionIntroActivity.this));
                goHome();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void recordDayProgress() {
        // The record uses today's date value, TimeUtils.now() and the current level, level
        // position and day position, with its remaining numeric fields zero.
        long dayTs = TimeUtils.startOfDay(System.currentTimeMillis());
        long nowElapse = TimeUtils.now();
        WorkoutRecord workoutRecord = new WorkoutRecord(dayTs, nowElapse, 0L,
                ThirtyDayUtils.getCurrentLevel(LWActionIntroActivity.this),
                        ThirtyDayUtils.getLevelPos(LWActionIntroActivity.this),
                        ThirtyDayUtils.getDayPos(LWActionIntroActivity.this), 0, 0,
                        "0");
        // 保存今天运动进度
        WorkoutDao.saveWorkout(LWActionIntroActivity.this, workoutRecord);
        // Resets the stored last timestamp and current index to 0 and updates the last-notify
        // timestamp after saving the rest-day record.
        PrefsHelper.setLastTimestamp(LWActionIntroActivity.this, 0L);
        PrefsHelper.updateLastNotifyTimestamp(LWActionIntroActivity.this);
        PrefsHelper.setCurrentIndex(LWActionIntroActivity.this, 0);
    }

    @Override
    protected void onPermissionGranted() {
        checkAdAndProceed();
    }

    @Override
    protected void onPermissionDenied() {
        checkAdAndProceed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.lw_activity_action_intro;
    }

    @Override
    public String getActivityName() {
        return "运动开始页面";
    }
}
