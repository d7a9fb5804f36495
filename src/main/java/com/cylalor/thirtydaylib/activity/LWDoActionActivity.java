/*
 * Runs a workout session: a list of (action, value) pairs arrives in the intent, and the screen
 * swaps between ready, exercise and rest fragments as fragments report positions through
 * onPositionSelected. The inner WorkoutState holds the session data. That data covers the resumed
 * action index, cached action and info lookups, the spoken tips and asset images, and counters for
 * completed actions and duration. initData must run after onCreate has built state, because it
 * loads that state from the intent before any fragment is shown. Leaving the screen goes through
 * an exit dialog, and a finish call in a non-debug run saves a workout record.
 */
package com.cylalor.thirtydaylib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zj.lib.guidetips.ExerciseInfo;
import com.zj.lib.guidetips.GuideTip;
import com.zj.lib.tts.SynthesizeAllTtsSoundsService;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.ads.BannerAdManager;
import com.cylalor.thirtydaylib.ads.FullScreenAdManager;
import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.config.AppSettings;
import com.cylalor.thirtydaylib.config.ExerciseResources;
import com.cylalor.thirtydaylib.config.WorkoutDao;
import com.cylalor.thirtydaylib.fragment.BasePauseFragment;
import com.cylalor.thirtydaylib.fragment.ExerciseActionFragment;
import com.cylalor.thirtydaylib.fragment.PauseFragment;
import com.cylalor.thirtydaylib.fragment.ReadyFragment;
import com.cylalor.thirtydaylib.fragment.RestFragment;
import com.cylalor.thirtydaylib.model.IntPair;
import com.cylalor.thirtydaylib.model.LevelProgress;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.model.WorkoutRecord;
import com.cylalor.thirtydaylib.util.FeatureFlags;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;
import com.cylalor.thirtydaylib.util.TimeUtils;
import com.cylalor.thirtydaylib.views.ExitDialog;
import com.obrobex.firebase_analytics.FirebaseTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LWDoActionActivity extends BaseActivity implements BasePauseFragment.PositionListener {

    /**
     * Intent extra key for the serializable ArrayList of IntPair actions; loadFromIntent replaces
     * a missing list with an empty one.
     */
    public static String LIST_EXTRA = "list";
    /**
     * Intent extra key for a flag that, when true, skips saving stats and skips opening the result
     * or start screens on leaving.
     */
    public static String IS_DEBUG_EXTRA = "isDebug";
    private int initialStep = 0;
    /**
     * Value handed by showStageFragment to the chosen fragment: the seek position for the action
     * fragment, or a seconds value for the rest and ready fragments.
     */
    public int actionIndex;
    /**
     * Selects the fragment showStageFragment displays: 0 action, 1 rest, 2 ready, and any other
     * value the action fragment without a seek.
     */
    private int stage = 0;
    /**
     * Bound to the thread that builds the activity, so posted work runs there after the current
     * message, as initData does for the full-screen ad load.
     */
    private Handler handler = new Handler();
    /**
     * The fragment on screen, kept so onPause and onResume can stop and restart its animation.
     */
    private BasePauseFragment currentFragment;
    private ExerciseActionFragment actionFragment;
    private RestFragment restFragment;
    private ReadyFragment readyFragment;
    private PauseFragment finishFragment;
    private FrameLayout fragmentContainer;
    private PowerManager.WakeLock wakeLock;
    /**
     * Set by the exit dialog's exit or snooze choices; once true, the next back press leaves
     * instead of showing the dialog again.
     */
    private boolean exitConfirmed = false;
    /**
     * Marks that onPause ran, so onResume only resumes animation after a real pause, not on the
     * first resume.
     */
    private boolean wasPaused = false;
    private boolean isDebug = false;

    public WorkoutState state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ThirtyDayUtils.setFullScreenFlags(this, false, false);

        PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Screen-bright lock keeps the display on during the workout; it is acquired in each
        // onResume and released in onPause, and ON_AFTER_RELEASE keeps the screen lit a little
        // longer after release.
        this.wakeLock = manager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Exercise");

        // Built before super.onCreate, so state already exists whenever initData runs and calls
        // state.loadFromIntent.
        this.state = new WorkoutState();

        super.onCreate(savedInstanceState);


    }

    @Override
    public int getLayoutId() {
        return R.layout.td_activity_lw_doaction;
    }

    @Override
    public void initViews() {
        fragmentContainer = (FrameLayout) findViewById(R.id.ly_fragment);
    }

    @Override
    public void initData() {
        // Runs before any fragment is made, so the action list, resume index and first tips are
        // already in place.
        this.state.loadFromIntent();

        this.actionFragment = new ExerciseActionFragment();
        actionFragment.setPositionListener(this);

        this.restFragment = new RestFragment();
        restFragment.setPositionListener(this);

        this.readyFragment = new ReadyFragment();
        readyFragment.setPositionListener(this);

        this.finishFragment = new PauseFragment();

        // The session opens on the ready fragment, recorded as current so pause and resume reach
        // its animation.
        currentFragment = readyFragment;
        replaceFragment(readyFragment, "RestFragment");

        BannerAdManager.getInstance().loadAd(this);
        // Posted rather than called inline, so the full-screen ad load starts only after initData
        // and the current message finish.
        handler.post(new Runnable() {
            @Override
            public void run() {
                FullScreenAdManager.getInstance().loadAd(LWDoActionActivity.this);
            }
        });
    }

    @Override
    public void initListeners() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        this.wakeLock.acquire();

        if (currentFragment != null && wasPaused) {
            wasPaused = false;
            currentFragment.resumeAnimation();
        }

        // reminderOn is true only while this screen is in the foreground; onPause clears it again.
        AppSettings.getInstance().reminderOn = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            // Releasing a lock that is not held throws, so the exception is caught and printed
            // rather than breaking the pause.
            this.wakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        wasPaused = true;

        if (currentFragment != null) {
            currentFragment.pauseAnimation();
        }

        AppSettings.getInstance().reminderOn = false;

        super.onPause();
    }

    /**
     * Passes actionIndex to the fragment picked by stage, then shows it. Example: stage 1 with
     * actionIndex 30 calls restFragment.setRemainingSeconds(30) and shows the rest fragment.
     */
    public void showStageFragment() {
        String fragmentTag = "ActionFragment";

        switch (stage) {
            case 0:
                actionFragment.seekTo(actionIndex);
                currentFragment = actionFragment;
                fragmentTag = "ActionFragment";
                break;
            case 1:
                restFragment.setRemainingSeconds(actionIndex);
                currentFragment = restFragment;
                fragmentTag = "RestFragment";
                break;
            case 2:
                readyFragment.setRestSeconds(actionIndex);
                currentFragment = readyFragment;
                fragmentTag = "ReadyFragment";
                break;
            default:
                currentFragment = actionFragment;
                fragmentTag = "ActionFragment";
                break;
        }

        replaceFragment(currentFragment, fragmentTag);
    }

    /**
     * Puts the given fragment in the container under the given tag. A commit after the activity
     * state is saved throws IllegalStateException, which is caught here, so the swap is dropped
     * and the old fragment stays.
     */
    public void replaceFragment(Fragment fragment, String fragmentName) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.replace(R.id.ly_fragment, fragment, fragmentName);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fragments call this to move the session on: 0 shows the exercise, 1 means an action was
     * finished, and 2 shows the rest screen; other values do nothing.
     */
    @Override
    public void onPositionSelected(int position) {

        switch (position) {
            case 0:
                currentFragment = actionFragment;
                replaceFragment(actionFragment, "ActionFragment");
                break;
            case 1:

                // Counted before the end check, so the last action is included in the stats that
                // finish saves.
                state.completedActions++;

                // The run ends when index equals the list size; index itself is not advanced here.
                // With 8 actions, index 8 ends the run and index 7 goes to rest.
                if (state.index == state.actions.size()) {
                    finish();
                    if (!isDebug) {
                        // Opened after finish, whose override has already saved the workout
                        // record.
                        startActivity(new Intent(this, ThirtyDayManager.getInstance(this).resultClass));
                    }
                } else {
                    currentFragment = restFragment;
                    // Picks and queues the tips for the current index before the rest screen
                    // appears.
                    state.speakTips();
                    replaceFragment(restFragment, "RestFragment");
                }

                // Runs whether or not the run just ended, and preloads a banner at indexes 2, 5, 8
                // and so on.
                if (state.index % 3 == 2) {
                    BannerAdManager.getInstance().preloadAd(this);
                }

                break;
            case 2:
                currentFragment = restFragment;
                replaceFragment(restFragment, "RestFragment");
                break;
        }
    }

    /**
     * Session data kept on the activity's public state field. Action, info and image paths are
     * cached after the first read and re-read only through reload or a refresh flag, so changing
     * index alone does not change what the getters return.
     */
    public class WorkoutState {
        public ThirtyDayManager manager;
        public IntPair currentAction;
        public ActionInfo currentInfo ;
        public int index;

        public ArrayList<String> ttsTips = new ArrayList<>();
        public ArrayList<GuideTip> coachTips = new ArrayList<>();

        /**
         * Planned actions in order: first is the key for info, tips and video, and second is
         * summed into the saved calorie figure.
         */
        public ArrayList<IntPair> actions = new ArrayList<>();
        public long startTimestamp;

        /**
         * Coach tip and rest tip picked by the last speakTips call; either is empty when none was
         * chosen.
         */
        public String tipToSpeak = "", nextTipToSpeak = "";

        /**
         * Tips per action, keyed by the action's first value; loadFromIntent replaces this map
         * with the manager's exercise tips when it has exercises.
         */
        public Map<Integer, List<GuideTip>> tipsByActionId = new HashMap<>();
        /**
         * Coach tips already picked this session, keyed by tip id, so each one is spoken at most
         * once.
         */
        public HashMap<Integer, GuideTip> shownTips = new HashMap<>();
        public HashMap<Integer, ActionInfo> infoById = new HashMap<>();

        public ArrayList<String> imagePaths = new ArrayList<>();
        /**
         * Decoded images by asset path; getBitmap and recycleBitmaps are both synchronized on this
         * object while they touch it.
         */
        private HashMap<String, Bitmap> bitmapCache = new HashMap<>();

        public boolean resumed = false;
        /**
         * Seconds of exercise time; saveWorkoutStats converts it to milliseconds.
         */
        public long durationSeconds = 0;
        /**
         * Raised in onPositionSelected each time position 1 arrives.
         */
        public int completedActions = 0;
        public int currentTime;
        public boolean resting;

        /**
         * "s" as the info's unit marks an action timed in seconds. The check goes through
         * getCurrentInfo, so it never sees null.
         */
        public boolean isTimedAction() {
            ActionInfo info = getCurrentInfo();
            return TextUtils.equals("s", info.unit);
        }

        /**
         * Sets up the session. Inside this class, state is the activity's field, which is this
         * same object because initData calls loadFromIntent on it.
         */
        public void loadFromIntent() {
            this.manager = ThirtyDayManager.getInstance(LWDoActionActivity.this);
            startTimestamp = TimeUtils.now();

            if (manager.hasExercises()) {
                state.tipsByActionId = manager.exerciseTips;
            }

            state.actions = (ArrayList<IntPair>) getIntent().getSerializableExtra(LIST_EXTRA);
            isDebug = getIntent().getBooleanExtra(IS_DEBUG_EXTRA, false);
            if (state.actions == null) state.actions = new ArrayList<>();

            // Resume from the saved progress of the current level and day
            Map<String, LevelProgress> progressMap = ThirtyDayUtils.loadExerciseProgress(LWDoActionActivity.this);
            LevelProgress levelProgress = progressMap.get(ThirtyDayUtils.getLevelPos(LWDoActionActivity.this) + "-" + ThirtyDayUtils.getDayPos(LWDoActionActivity.this));
            if (levelProgress != null && levelProgress.progress < 100) {
                // Turns the saved percentage into an action index, and Math.rint rounds halves to
                // even. For example, 12 actions at 50% give 6, 10 actions at 25% give 2.5 and so
                // 2, and 12 at 99% give 12, which the next line clamps to 11. An empty list gives
                // index -1.
                int resumeIndex = (int) Math.rint((double) state.actions.size() * levelProgress.progress / 100.0);
                state.index = resumeIndex > state.actions.size() - 1 ? (state.actions.size() - 1) : resumeIndex;
                state.resumed = true;
            } else {
                state.index = 0;
                state.resumed = false;
            }

            // Runs after index is set, so the first action lookup caches the resumed action rather
            // than action 0.
            state.speakTips();

            ThirtyDayManager manager = ThirtyDayManager.getInstance(LWDoActionActivity.this);
            manager.initialized = false;

            // Loaded after speakTips; tip selection is keyed by the action, not by its info, so it
            // does not need this map.
            state.infoById = ThirtyDayManager.getInstance(getApplicationContext()).loadActionInfos();
        }

        /**
         * Reads the currentInfo field directly instead of getCurrentInfo, so it returns false
         * until info has been loaded; tips are looked up by the info's index.
         */
        public boolean hasGuideTip(Context context) {
            if (state.currentInfo != null) {
                int actionId = state.currentInfo.index;
                ExerciseInfo tips = ExerciseResources.getGuideTips(context).get(actionId);
                return (tips != null && tips.hasTips());
            }

            return false;
        }

        /**
         * No coach tip is spoken before the first action or in a run resumed from saved progress.
         */
        public boolean shouldSkipTips() {
            return state.index == 0 || resumed;
        }

        /** True until the first action is done: the run opens on the 10 s ready countdown. */
        public boolean isReadyStage() {
            return completedActions == 0;
        }

        /** A quick rest is a short (10 s or less) rest of the current category. */
        public boolean isQuickRest(Context context) {
            return manager.categories.get(ThirtyDayUtils.getCurrentLevel(context)).restSeconds <= 10;
        }

        public boolean isSoundOn() {
            return PrefsHelper.isSoundOn(LWDoActionActivity.this);
        }

        public boolean isCoachTipEnabled() {
            return PrefsHelper.getBoolean(LWDoActionActivity.this, "enable_coach_tip", true);
        }

        //action
        public IntPair loadAction(boolean refresh) {
            try {
                if (currentAction == null || refresh) {
                    if (actions != null && index < actions.size()) {
                        currentAction = actions.get(index);
                    }
                    if (currentAction == null) {
                        currentAction = new IntPair();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return currentAction;
        }

        public IntPair getCurrentAction() {
            return loadAction(false);
        }

        //settings/info
        public ActionInfo loadInfo(boolean refresh) {
            // The info lookup is keyed by the action's first field. A missing entry gives an empty
            // ActionInfo instead of null.
            if (infoById != null && (currentInfo == null  || refresh)) {

                currentInfo = infoById.get(getCurrentAction().first);

            }

            if (currentInfo == null) {
                currentInfo = new ActionInfo();
            }

            return currentInfo;
        }

        public ActionInfo getCurrentInfo() {
            return loadInfo(false);
        }

        //tips
        private void loadTips() {
            try {
                ttsTips.clear();
                coachTips.clear();

                IntPair action = getCurrentAction();

                if (ThirtyDayManager.getInstance(LWDoActionActivity.this).hasExercises()) {
                    List<GuideTip> gTips = tipsByActionId.get(action.first);
                    for (GuideTip t : gTips) {
                        if (GuideTip.isCoachTip(t.getId())) {
                            coachTips.add(t);
                        } else {
                            ttsTips.add(t.getText());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A random coach tip is drawn once; if that tip was already spoken, no other is tried and
         * tipToSpeak stays empty. Both strings are queued for speech synthesis even when empty.
         */
        private void speakTips() {
            loadTips();
            tipToSpeak = "";
            nextTipToSpeak = "";

            if (!shouldSkipTips()) {
                // coach tip
                if (coachTips.size() > 0) {
                    int randomIndex = ThirtyDayUtils.randomInt(coachTips.size());
                    GuideTip tip = coachTips.get(randomIndex);
                    if (tip != null && shownTips.get(tip.getId()) == null) {
                        tipToSpeak = tip.getText();
                        shownTips.put(tip.getId(), tip);
                    }
                }
            }

            if (ttsTips.size() > 0) {
                nextTipToSpeak = nextRestTip();
            }

            SynthesizeAllTtsSoundsService.enqueueText(LWDoActionActivity.this, tipToSpeak);
            SynthesizeAllTtsSoundsService.enqueueText(LWDoActionActivity.this, nextTipToSpeak);
        }

        /**
         * Rotates through the rest tips per action position, keeping the last choice in the
         * manager's actionIdMap keyed by index. The first visit picks at random, and later visits
         * take the next tip with wrap-around: with 3 tips and 2 stored, 3 wraps to 0. Any
         * exception is printed and gives an empty tip.
         */
        public String nextRestTip() {
            String tip = "";
            try {
                int tipIndex;

                if (manager.actionIdMap.containsKey(index)) {
                    tipIndex = manager.actionIdMap.get(index) + 1;
                    if (tipIndex >= ttsTips.size()) {
                        tipIndex = 0;
                    }
                } else {
                    tipIndex = ThirtyDayUtils.randomInt(ttsTips.size());
                }

                manager.actionIdMap.put(index, tipIndex);
                tip = ttsTips.get(tipIndex).trim();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return tip;
        }

        //image
        public ArrayList<String> getImagePaths(Context context) {
            return loadImagePaths(context, false);
        }

        /**
         * The image folder name is the current info's index; the list is cached and re-read on
         * refresh or when it is empty.
         */
        public ArrayList<String> loadImagePaths(Context context, boolean refresh) {
            if (refresh || imagePaths == null || imagePaths.size() == 0) {
                imagePaths = ThirtyDayUtils.listAssetImages(context, getCurrentInfo().index + "");
            }

            return imagePaths;
        }

        /**
         * The index parameter is an image position, not the action index. A missing or recycled
         * bitmap is decoded again from assets and replaces the cache entry.
         */
        public synchronized Bitmap getBitmap(Context context, int index) {
            String imagePath = imagePaths.get(index);

            Bitmap bitmap = bitmapCache.get(imagePath);
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = ThirtyDayUtils.loadAssetBitmap(context, imagePath);
                bitmapCache.put(imagePath, bitmap);
            }

            return bitmap;
        }

        public String getVideoUrl(Context context) {
            return ThirtyDayUtils.getExerciseVideoUrl(context, getCurrentAction().first);
        }

        /**
         * The order matters: the info is keyed by the refreshed action, and the image paths by the
         * refreshed info.
         */
        public void reload(Context context) {
            loadAction(true);
            loadInfo(true);
            loadImagePaths(context, true);
        }

        /**
         * Recycles every cached bitmap and empties the cache, so any later getBitmap call decodes
         * the image again.
         */
        private synchronized void recycleBitmaps() {
            try {
                Iterator<String> iterator = bitmapCache.keySet().iterator();
                while (iterator.hasNext()) {
                    String path = iterator.next();
                    Bitmap bitmap = bitmapCache.get(path);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
                bitmapCache.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first back press shows the exit dialog. Exit or snooze sets exitConfirmed and calls back
     * in, and that second pass goes to exitToNextScreen; cancel leaves the workout running.
     */
    @Override
    public void onBackPressed() {
        if (!exitConfirmed) {
            try {

                new ExitDialog(new ExitDialog.ExitDialogListener() {
                    @Override
                    public void onExit() {
                        exitConfirmed = true;
                        LWDoActionActivity.this.onBackPressed();
                        // The tracked label joins current level, level position and day position
                        // with dashes.
                        FirebaseTracker.trackExit(LWDoActionActivity.this, ThirtyDayUtils.getCurrentLevel(LWDoActionActivity.this) + "-" + ThirtyDayUtils.getLevelPos(LWDoActionActivity.this) + "-" + ThirtyDayUtils.getDayPos(LWDoActionActivity.this));
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSnooze() {
                        if (ThirtyDayManager.getInstance(LWDoActionActivity.this).getAdCallback() != null) {
                            ThirtyDayManager.getInstance(LWDoActionActivity.this).getAdCallback().onAdEvent();
                        }

                        Toast.makeText(LWDoActionActivity.this, getString(R.string.snooze_reminder), Toast.LENGTH_LONG).show();
                        exitConfirmed = true;
                        LWDoActionActivity.this.onBackPressed();
                        FirebaseTracker.trackSnooze(LWDoActionActivity.this, ThirtyDayUtils.getCurrentLevel(LWDoActionActivity.this) + "-" + ThirtyDayUtils.getLevelPos(LWDoActionActivity.this) + "-" + ThirtyDayUtils.getDayPos(LWDoActionActivity.this));

                    }
                }).show(getSupportFragmentManager(), "DialogExit");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            exitToNextScreen();
        }
    }

    public void exitToNextScreen() {
        // Debug runs were started without the normal flow, so they just close instead of opening
        // the first screen.
        if (isDebug) {
            finish();
            return;
        }

        Class<?> cls = ThirtyDayManager.getInstance(LWDoActionActivity.this).beginClass;
        Intent intent = new Intent(LWDoActionActivity.this, cls);
        startActivity(intent);

        // For exit animation
        overridePendingTransition(R.anim.td_slide_in_left, R.anim.td_slide_out_right);
        finish();

        // Tried after finish, whose override has already saved the stats, and only when the
        // feature flag allows it.
        if (FeatureFlags.showExitExerciseAd(this)) {
            FullScreenAdManager.getInstance().tryShow(LWDoActionActivity.this);
        }

    }

    @Override
    protected void onDestroy() {
        // Frees the session's decoded images and Glide's memory cache, then destroys the banner
        // for this activity.
        state.recycleBitmaps();
        Glide.get(this).clearMemory();
        BannerAdManager.getInstance().destroy(this);
        super.onDestroy();
    }

    /**
     * Builds one record from state. Duration is durationSeconds in milliseconds, the end time is
     * the start timestamp plus that duration, and the calorie figure sums the second value of
     * every planned action, done or not. Example: second values 20, 30 and 15 give 65, stored in
     * the record as "65" and passed to saveTotal.
     */
    private void saveWorkoutStats() {
        if (state == null || state.actions == null) return;

        long today = TimeUtils.startOfDay(System.currentTimeMillis());
        long finish = TimeUtils.now();
        int completedActions = state.completedActions;
        long duration = state.durationSeconds * 1000;
        long end = state.startTimestamp + duration;
        int calories = 0;
        for (IntPair action : state.actions) {
            calories += action.second;
        }

        WorkoutRecord record = new WorkoutRecord(
                today,
                finish,
                duration,
                ThirtyDayUtils.getCurrentLevel(this),
                ThirtyDayUtils.getLevelPos(this),
                ThirtyDayUtils.getDayPos(this),
                state.index,
                completedActions,
                calories + ""
        );

        WorkoutDao.saveWorkout(LWDoActionActivity.this, record);

        PrefsHelper.saveEndTime(LWDoActionActivity.this, end);
        PrefsHelper.saveTotal(LWDoActionActivity.this, calories);
    }

    @Override
    public void finish() {
        // Every path out of the activity goes through finish, so the stats are saved exactly once
        // per finish call. A debug run saves none.
        if (!isDebug) saveWorkoutStats();
        super.finish();
    }

    @Override
    public String getActivityName() {
        return "LWDoActionActivity";
    }
}
