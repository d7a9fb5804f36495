/*
 * Runs one exercise screen of a workout. On each resume it reads the current action from
 * actionData, fills the views, starts a frame animation and a one-second Timer, and queues a
 * spoken introduction. A Handler carries three message codes: MSG_PROGRESS redraws the countdown,
 * MSG_IMAGE shows the next frame and reschedules itself, and MSG_FINISH moves on to the next
 * action. The Timer thread sends these while it counts seconds, and the fields state and paused,
 * shared by both, halt the counting. Leaving an action adds its seconds to the workout total,
 * moves actionData.index, saves progress, records the finished day once the index passes the last
 * action, and stops the loops before notifying the listener.
 */
package com.cylalor.thirtydaylib.fragment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zj.lib.tts.callbacks.ResultCallback;
import com.zj.lib.tts.TtsItem;
import com.zj.lib.tts.TtsManager;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.ads.NativeAdManager;
import com.cylalor.thirtydaylib.common.DebouncedClickListener;
import com.cylalor.thirtydaylib.common.ResourceIds;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.util.SoundEffects;
import com.cylalor.thirtydaylib.util.EventLogger;
import com.cylalor.thirtydaylib.util.FeatureFlags;
import com.cylalor.thirtydaylib.util.LocaleHelper;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;
import com.cylalor.thirtydaylib.views.SoundDialog;
import com.obrobex.firebase_analytics.FirebaseTracker;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * actionData, isDataReady, showPauseScreen, setCurrentPosition and listener are not declared in
 * this class, so they come from BasePauseFragment or its ancestors.
 */
public class ExerciseActionFragment extends BasePauseFragment {

    /**
     * These codes are the msg.what values that handleMessage compares and that removeMessages
     * cancels by, so the three must stay distinct.
     */
    private final int MSG_PROGRESS = 0;
    private final int MSG_IMAGE = 1;
    private final int MSG_FINISH = 2;
    /**
     * Set to true when speech is queued and cleared by the speech callbacks; while it is true the
     * Timer task plays no tick sound.
     */
    private boolean isSpeaking;
    private int savedPosition;
    /**
     * Counts every Timer tick spent on the current action, for both kinds of action. seekTo can
     * preset it, and moveToExercise adds it to actionData.durationSeconds.
     */
    public int elapsedSeconds;
    /**
     * Value shown on actionProgressBar. For timed actions it rises by one per tick; for count
     * actions only seekTo changes it.
     */
    private int progressCount;
    private TextView currentTimeText;
    private TextView countText;
    private TextView infoText;
    private ImageView exerciseImage;

    private ImageView pauseButton;
    private LinearLayout exerciseInfoLayout;

    private LinearLayout imageLayout;
    private LinearLayout actionLayout;
    private ImageView videoButton;
    /**
     * Both stay 0 until updateImageSize measures the layout; a zero width tells onResume and
     * refreshViews that no size is known yet.
     */
    private int imageWidth;
    private int imageHeight;
    private RelativeLayout bottomLayout;
    private RelativeLayout fabLayout;
    private FloatingActionButton finishButton;
    private FloatingActionButton debugFinishButton;
    private ProgressBar actionProgressBar;

    private ProgressBar totalProgressBar;
    private ImageView infoImage;

    /**
     * Replaced on each refreshViews; its size decides when the frame index wraps back to the first
     * frame.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    private LinearLayout progressBgLayout;

    /**
     * Two values for the state field. STATE_PAUSED is checked by the Timer task and both Handler
     * branches, apart from the paused flag.
     */
    private final int STATE_RUNNING = 10;
    private final int STATE_PAUSED = 11;

    private ImageButton backButton;

    private ImageView prevButton;
    private ImageView nextButton;

    // 设置初始状态为进行中
    private int state = STATE_RUNNING;

    /**
     * Separate from state: pauseAnimation and stopExercise set it and resumeAnimation and onResume
     * clear it. The Timer task counts only while it is false and state is running.
     */
    private boolean paused = false;

    @Override
    public int getLayoutId() {
        return R.layout.td_fragment_action;
    }

    private ImageView soundButton;

    /**
     * Cached by refreshViews from isTimedAction so the Timer task can choose its branch.
     */
    private boolean isTimeBased;
    /**
     * Index of the next frame to draw; it can run past the last frame and is wrapped when it is
     * used.
     */
    private int imageIndex = 0;

    /**
     * Holds the current Timer. A cancelled Timer cannot take new tasks, so startProgressTimer
     * always makes a new one.
     */
    private Timer countdownTimer;

    /**
     * Read by the Timer task, which gives count-based actions their coach tip only when this is
     * true.
     */
    private boolean tipsEnabled = false;

    private long lastTimestamp = 0;

    /**
     * Prepares the screen for the action at actionData.index: refreshes the views, which starts
     * the frame loop and the Timer, then attaches the click listeners, sizes the image and queues
     * the spoken intro.
     */
    @Override
    public void onResume() {
        super.onResume();

        paused = false;

        // Without data, no view is refreshed and no listener is attached on this resume.
        if (!isDataReady()) {
            return;
        }

        // 根据当前动作刷新视图
        refreshViews();

        // The debug finish button is shown only when ResourceIds.debugMode is on and the action is
        // timed.
        if (ResourceIds.debugMode && actionData.isTimedAction()) {
            debugFinishButton.setVisibility(View.VISIBLE);
        } else {
            debugFinishButton.setVisibility(View.GONE);
        }

        finishButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // 完成当前动作，进入下一个
                moveToExercise(true);
            }
        });

        debugFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToExercise(true);
            }
        });

        // Any exception from opening the video link or logging the event is printed and the click
        // is ignored.
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!isDataReady()) {
                        return;
                    }

                    // 跳转到视频
                    String youtubeUrl = actionData.getVideoUrl(getActivity());
                    ThirtyDayUtils.openYoutube(getActivity(), youtubeUrl);

                    String exerciseName = actionData.getCurrentInfo().name;
                    EventLogger.logEvent(getActivity(), "DoActionActivity", "运动界面点击看视频", "" + exerciseName);
                    FirebaseTracker.logEvent(getActivity(), "DoActionActivity-运动界面点击看视频");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDataReady()) {
                    return;
                }
                // 设置语音播报功能
                EventLogger.logEvent(getActivity(), "DoActionActivity", "运动界面点击声音", "");
                FirebaseTracker.logEvent(getActivity(), "DoActionActivity-运动界面点击声音");
                showSoundDialog();
            }
        });

        // Only state is changed here. The Timer task and the Handler stop on it, and
        // onPauseScreenHidden sets it back to running.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdded()) {
                    return;
                }
                // 暂停页面
                EventLogger.logEvent(getActivity(), "DoActions页面", "运动页面暂停", "");
                FirebaseTracker.logEvent(getActivity(), "DoActionActivity-运动页面暂停");
                showPauseScreen();
                state = STATE_PAUSED;
            }
        });

        // The second value of the current action is passed as the count; setInfoText shows it only
        // for count-based actions.
        setInfoText(actionData.currentInfo.name, "" + actionData.currentAction.second);

        // Run on every resume so the overall bar and its segments match the current index and
        // action count.
        buildProgressBars();

        // Unlike the pause button, this also calls pauseAnimation, which clears queued frame and
        // progress messages and sets paused.
        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAdded()) {
                    return;
                }
                EventLogger.logEvent(getActivity(), "运动界面", "点击说明", "");
                FirebaseTracker.logEvent(getActivity(), "运动界面-点击说明");
                state = STATE_PAUSED;
                showPauseScreen();
                pauseAnimation();
            }
        });

        // Moving back from the first action keeps the index at 0, but the seconds are still added
        // and the exercise is still stopped.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 切换到上一个动作
                moveToExercise(false);

                EventLogger.logEvent(getActivity(), "运动界面", "上一个动作", "");
                FirebaseTracker.logEvent(getActivity(), "运动界面-上一个动作");
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 切换到下一个动作
                moveToExercise(true);

                EventLogger.logEvent(getActivity(), "运动界面", "下一个动作", "");
                FirebaseTracker.logEvent(getActivity(), "运动界面-下一个动作");
            }
        });

        // A size measured on an earlier resume is reused at once. Otherwise measuring is deferred
        // with post, so the layout sizes are read on a later pass of the message queue.
        if (imageWidth != 0) {
            ViewGroup.LayoutParams layoutParams = exerciseImage.getLayoutParams();
            layoutParams.height = imageHeight;
            layoutParams.width = imageWidth;
            exerciseImage.setLayoutParams(layoutParams);
        } else {
            imageLayout.post(new Runnable() {
                @Override
                public void run() {
                    updateImageSize();
                }
            });
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getActivity().onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Posted rather than called directly, so the intro is queued after the work already
        // waiting on messageHandler.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                speakIntro();
            }
        });
    }

    /**
     * Fits the image to the space above exerciseInfoLayout at a width-to-height ratio of 1.41.
     */
    private void updateImageSize() {
        if (!isAdded()) {
            return;
        }

        int availableWidth = imageLayout.getWidth();
        int availableHeight = imageLayout.getHeight() - exerciseInfoLayout.getHeight();

        // Width is tried first; for example, a 1000 px wide area gives a height of 709 px.
        imageHeight = (int) (availableWidth / 1.41f);
        imageWidth = availableWidth;

        // If that height does not fit, height becomes the limit instead: with 600 px free, the
        // height is 600 and the width is 846.
        if (imageHeight > availableHeight) {
            imageHeight = availableHeight;
            imageWidth = (int) (imageHeight * 1.41f);
        }

        ViewGroup.LayoutParams layoutParams = exerciseImage.getLayoutParams();
        layoutParams.height = imageHeight;
        layoutParams.width = imageWidth;
        exerciseImage.setLayoutParams(layoutParams);
    }

    /**
     * Queues the intro in order: the "do the exercise" phrase, the count, the seconds word for
     * timed actions, the exercise name, and then, for count-based actions done on each side, half
     * the count followed by the each-side phrase.
     */
    private void speakIntro() {
        try {
            if (!isDataReady()) {
                return;
            }

            // Each phrase given this callback reports back with its text; the callback compares
            // that text with the lower-cased phrases to find when the last queued phrase has been
            // spoken.
            ResultCallback resultCallback = new ResultCallback() {
                @Override
                public void onResult(String text) {
                    if (!isDataReady()) {
                        return;
                    }

                    // Speech that finishes after the exercise list is gone leaves isSpeaking
                    // unchanged.
                    if (!ThirtyDayManager.getInstance(getActivity()).hasExercises()) {
                        return;
                    }

                    String title = actionData.getCurrentInfo().name;

                    // isSpeaking is cleared when the last queued phrase is reported. When eachSide
                    // is false, or the action is timed, that phrase is the exercise name; otherwise
                    // it is the "each side" phrase.
                    if (((!actionData.getCurrentInfo().eachSide || actionData.isTimedAction()) && TextUtils.equals(text, toLowerSafe(title))) || (actionData.getCurrentInfo().eachSide && TextUtils.equals(text, toLowerSafe(getString(R.string.td_each_side))))) {
                        isSpeaking = false;
                    }

                    // Hearing the each-side phrase clears the flag in every case, even when the
                    // combined test above did not.
                    if (TextUtils.equals(text, toLowerSafe(getString(R.string.td_each_side)))) {
                        isSpeaking = false;
                    }
                }
            };

            // When speech is muted nothing is queued and isSpeaking keeps its value, so the tick
            // sound is not blocked.
            if (!TtsManager.getInstance().isMuted(getActivity())) {
                isSpeaking = true;
                TtsManager.getInstance().speak(getActivity(), toLowerSafe(getString(R.string.td_do_the_exercise)), false);
                TtsManager.getInstance().speak(getActivity(), toLowerSafe(actionData.getCurrentAction().second + ""), false);
                if (actionData.isTimedAction()) {
                    TtsManager.getInstance().speak(getActivity(), toLowerSafe(getString(R.string.td_seconds)), false);
                }

                TtsManager.getInstance().speak(getActivity(),
                        toLowerSafe(actionData.getCurrentInfo().name),
                        false, resultCallback);

                // For count-based exercises done on each side, half the count is spoken per side.
                // For example, 20 is announced as 10, each side.
                if (!actionData.isTimedAction() && actionData.getCurrentInfo().eachSide) {
                    TtsManager.getInstance().speak(getActivity(), toLowerSafe((actionData.getCurrentAction().second / 2) + ""), false);
                    TtsManager.getInstance().speak(getActivity(), toLowerSafe(getString(R.string.td_each_side)), false, resultCallback);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops only the messages; the Timer keeps running but its task skips counting while paused is
     * true. A queued MSG_FINISH is left in place.
     */
    @Override
    public void pauseAnimation() {
        try {
            paused = true;
            messageHandler.removeMessages(MSG_PROGRESS);
            messageHandler.removeMessages(MSG_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resumeAnimation() {
        paused = false;
        // This restarts the image loop and rebuilds the timer, which also resyncs the progress bar
        // maximum and value. A frame still queued from before the pause is dropped first, so only
        // one loop runs.
        messageHandler.removeMessages(MSG_IMAGE);
        messageHandler.sendEmptyMessage(MSG_IMAGE);
        startProgressTimer();
    }

    /**
     * Called when the pause screen closes; it sets state back to running before the loops restart,
     * since both loops check state.
     */
    @Override
    protected void onPauseScreenHidden() {
        state = STATE_RUNNING;
        resumeAnimation();
    }

    /**
     * Set only when a timed action runs past its last second, so moveToExercise can take off the
     * extra tick.
     */
    private boolean completed = false;
    /**
     * Receives the three message codes. The Timer thread sends them, so all view changes that the
     * counting causes happen here rather than on the Timer thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isDataReady()) {
                return;
            }
            // MSG_PROGRESS shows the seconds left over the total; for example, 12 ticks into a 30
            // second action the text reads 18/30".
            if (msg.what == MSG_PROGRESS) {
                if (state == STATE_PAUSED) { // 如果暂停，则不更新状态
                    return;
                }
                // 更新进度
                if (!isDataReady()) {
                    return;
                }

                actionProgressBar.setProgress(progressCount);

                if (actionData.getCurrentAction() != null) {
                    // 更新时间
                    int currentSeconds = progressCount;
                    int totalSeconds = actionData.currentAction.second;
                    int countDownSeconds = totalSeconds - currentSeconds;
                    ThirtyDayUtils.setTextSafe(currentTimeText, countDownSeconds + "/" + totalSeconds + "\"");
                }
            } else if (msg.what == MSG_IMAGE && !paused) {
                // Returning here does not reschedule MSG_IMAGE, so the frame loop stays stopped
                // until resumeAnimation, refreshViews or the sound dialog's dismiss sends
                // MSG_IMAGE again.
                if (state == STATE_PAUSED) { // 如果暂停，则不更新状态
                    return;
                }

                if (!paused) {
                    // 更新图片
                    if (imageIndex > imagePaths.size() - 1) {
                        imageIndex = 0;
                    }
                    try {
                        Bitmap bitmap = actionData.getBitmap(getActivity(), imageIndex);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            exerciseImage.setImageBitmap(bitmap);
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Advanced even when no frame was drawn, so the next message tries the next frame
                // after the action's own timeout delay.
                imageIndex++;
                // 延迟后再次更新图片
                sendEmptyMessageDelayed(MSG_IMAGE, actionData.currentInfo.timeout);
            } else if (msg.what == MSG_FINISH) {
                // The Timer task sends MSG_FINISH when a timed action ends, so the move to the
                // next action runs through this Handler.
                moveToExercise(true);
            }
        }
    };

    private Runnable speakRunnable;

    /**
     * While the sound dialog is open the action is held by setting state to paused only; the
     * paused flag and queued messages are left alone.
     */
    private void showSoundDialog() {
        if (!isDataReady()) {
            return;
        }
        final SoundDialog soundDialog = new SoundDialog(getActivity());
        soundDialog.setListener(new SoundDialog.Listener() {
            @Override
            public void onMuteChanged() {
                try {
                    if (!isDataReady()) {
                        return;
                    }
                    // Clearing the flag after the mute setting changes lets the tick sound play
                    // again, since pending speech callbacks may not arrive.
                    isSpeaking = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDismiss() {
                // 继续动作状态
                if (state == STATE_PAUSED) {
                    // The frame loop stopped while state was paused, so it is restarted here; the
                    // Timer task resumes by itself once state is running.
                    state = STATE_RUNNING;
                    messageHandler.sendEmptyMessage(MSG_IMAGE);
                }
            }
        });
        soundDialog.showDialog();
        // state is changed after the dialog is shown and only if it was running, so a pause
        // already in place stays and its own handler ends it.
        if (state == STATE_RUNNING) {
            // 暂停动作进程
            state = STATE_PAUSED;
        }
    }

    /**
     * 根据当前动作刷新视图
     */
    private void refreshViews() {
        // Rebinds everything for the current action: cached flags, video button, frame list,
        // layout for timed or count mode, counters, the first frame, the Timer and the texts.
        if (!isAdded()) {
            return;
        }

        // Cached here because the Timer task reads it each second for count-based tips.
        tipsEnabled = ThirtyDayManager.getInstance(getActivity()).hasExercises();

        isTimeBased = actionData.isTimedAction();

        // 加载视频链接
        if (TextUtils.isEmpty(actionData.getVideoUrl(getActivity()))) {
            videoButton.setVisibility(View.GONE);
        } else {
            videoButton.setVisibility(View.VISIBLE);
        }

        // 加载动图
        imagePaths = actionData.getImagePaths(getActivity());

        // A timed action shows the bottom countdown layout; a count-based action shows the
        // floating button layout, since it never ends by itself.
        if (actionData.isTimedAction()) {
            // 基于时间的动作
            bottomLayout.setVisibility(View.VISIBLE);
            fabLayout.setVisibility(View.GONE);
        } else {
            // 基于计数的动作
            bottomLayout.setVisibility(View.GONE);
            fabLayout.setVisibility(View.VISIBLE);
        }

        // 运动名称
        ActionInfo actionItem = actionData.getCurrentInfo();
        actionData.getCurrentAction();
        ThirtyDayUtils.getExerciseName(getActivity(), actionItem.index);

        // Must run before the frame loop and the Timer start, so they begin from zero, or from the
        // values seekTo stored.
        resetState();

        // Starts the frame loop. Frames are drawn through actionData.getBitmap, indexed by
        // imageIndex.
        messageHandler.sendEmptyMessage(MSG_IMAGE);

        // Before the first measurement the image is cleared to transparent rather than drawn at an
        // unknown size.
        if (imageWidth == 0) {
            exerciseImage.setImageResource(android.R.color.transparent);
        } else {
            try {
                Bitmap bitmap = actionData.getBitmap(getActivity(), 0);
                if (bitmap != null && !bitmap.isRecycled()) {
                    exerciseImage.setImageBitmap(bitmap);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Restarted on every refresh; startProgressTimer also resets the bar's maximum to the
        // action's length.
        startProgressTimer();

        countText.setVisibility(View.GONE);
        // 设置动作名称
        ThirtyDayUtils.setTextSafe(infoText, actionData.getCurrentInfo().name);

        int totalSeconds = actionData.currentAction.second;
        // Before any tick the text shows the full time over itself, for example 30/30".
        ThirtyDayUtils.setTextSafe(currentTimeText, totalSeconds + "/" + actionData.currentAction.second + "\"");

        // For right-to-left languages the name is aligned to the right.
        if (LocaleHelper.isRtlLanguage(getActivity())) {
            infoText.setGravity(Gravity.RIGHT);
        }
    }

    /**
     * Set by seekTo so that the next resetState keeps the seeked counters one time and then clears
     * this flag.
     */
    private boolean restoringProgress = false;

    /**
     * A normal start zeroes the counters, the frame index, completed and actionData.currentTime; a
     * start after seekTo leaves them as seekTo set them.
     */
    private void resetState() {
        // 重置
        if (restoringProgress) {
            restoringProgress = false;
        } else {
            elapsedSeconds = 0;
            imageIndex = 0;
            progressCount = 0;
            completed = false;

            // 重置运动时长
            actionData.currentTime = 0;
        }
    }

    /**
     * Restores a saved position in seconds. It must be called before the next resetState runs, and
     * actionData.imagePaths must not be empty, or the modulo throws ArithmeticException.
     */
    public void seekTo(int progress) {
        state = STATE_RUNNING;
        restoringProgress = true;
        elapsedSeconds = progress;
        // The frame index is progress divided by 2, rounded up, then wrapped: progress 9 gives 5,
        // which is frame 1 with 4 frames.
        imageIndex = progress / 2;
        if (progress % 2 >= 1) {
            imageIndex++;
        }
        imageIndex = imageIndex % actionData.imagePaths.size();

        if (actionData.isTimedAction()) {
            progressCount = progress;
        } else {
            // Count-based actions keep a quarter of the seconds, rounded up: progress 9 gives 2
            // with remainder 1, so progressCount becomes 3.
            progressCount = progress / 4;
            if (progress % 4 >= 1) {
                progressCount++;
            }
        }
    }

    /**
     * Each cast must match the view's type in td_fragment_action, or a ClassCastException is
     * thrown.
     */
    @Override
    public void bindViews() {
        imageLayout = (LinearLayout) findView(R.id.ly_img);
        bottomLayout = (RelativeLayout) findView(R.id.bottom_layout);
        actionLayout = (LinearLayout) findView(R.id.ly_action);
        videoButton = (ImageView) findView(R.id.btn_video);
        exerciseImage = (ImageView) findView(R.id.iv_exercise);
        finishButton = (FloatingActionButton) findView(R.id.fab_finish);
        actionProgressBar = (ProgressBar) findView(R.id.progress_action);
        currentTimeText = (TextView) findView(R.id.tv_curr_time);
        countText = (TextView) findView(R.id.tv_count);
        infoText = (TextView) findView(R.id.tv_info);
        soundButton = (ImageView) findView(R.id.btn_sound);
        pauseButton = (ImageView) findView(R.id.btn_pause);
        fabLayout = (RelativeLayout) findView(R.id.ly_fab);
        totalProgressBar = (ProgressBar) findView(R.id.td_progress);
        progressBgLayout = (LinearLayout) findView(R.id.td_progress_bg_layout);
        infoImage = (ImageView) findView(R.id.iv_info);
        prevButton = (ImageView) findView(R.id.btn_pre);
        nextButton = (ImageView) findView(R.id.btn_next);
        debugFinishButton = (FloatingActionButton) findView(R.id.fab_finish_debug);
        exerciseInfoLayout = (LinearLayout) findView(R.id.ly_exercise_info);
        backButton = (ImageButton) findView(R.id.btn_back);
    }

    /**
     * For count actions the count is added in small blue text after an x, as in "Squats x 20";
     * timed actions show only the title.
     */
    private void setInfoText(final String title, final String subtitle) {
        String text = actionData.isTimedAction() ? title : title + "<font color= '#0086ff'>&nbsp;<small>x</small> " + subtitle + "</font>";
        countText.setVisibility(View.GONE);
        infoText.setText(Html.fromHtml(text));

        // Posted so the line count is read after the text has been laid out; before that
        // getLineCount may not reflect the new text.
        infoText.post(new Runnable() {
            @Override
            public void run() {
                // If the name takes more than two lines, the count moves to countText and the name
                // is capped at two lines.
                if (infoText.getLineCount() > 2) {
                    String subText = actionData.isTimedAction() ? "" : "<font color= '#0086ff'>&nbsp;<small>x</small> " + subtitle + "</font>";
                    infoText.setText(title);
                    infoText.setMaxLines(2);
                    countText.setText(Html.fromHtml(subText));
                    countText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Does not wait itself: the tip is posted to messageHandler, so it is spoken through the
     * Handler's thread rather than the Timer thread. firstTime is passed on as speakText's
     * immediate flag.
     */
    private void speakAfterDelay(final boolean firstTime) {
        if (!isDataReady()) {
            return;
        }

        if (!ThirtyDayManager.getInstance(getActivity()).hasExercises()) {
            return;
        }

        // Records the tick at which the tip was requested.
        savedPosition = elapsedSeconds;

        speakRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isDataReady()) {
                        return;
                    }

                    if (!actionData.isCoachTipEnabled()) {
                        return;
                    }

                    if (!TextUtils.isEmpty(actionData.nextTipToSpeak)) {
                        speakText(actionData.nextTipToSpeak, firstTime, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Only actionData.nextTipToSpeak is spoken, and only if the coach tip is still enabled
        // when the runnable runs.
        messageHandler.post(speakRunnable);
    }

    /**
     * Speaks a tip only when the text is non-empty, the data is ready, tips are on in preferences
     * and the action's coach tip is enabled; otherwise isSpeaking stays as it was.
     */
    private void speakText(final String motto, boolean immediate, final boolean updateSlogan) {
        if (TextUtils.isEmpty(motto)) {
            return;
        }

        if (!isDataReady()) {
            return;
        }

        if (!PrefsHelper.isTipsEnabled(getActivity())) {
            return;
        }

        if (actionData.isCoachTipEnabled()) {
            isSpeaking = true;
            TtsItem ttsItem = new TtsItem(motto, 1);
            TtsManager.getInstance().speak(getActivity(), ttsItem, immediate, new ResultCallback() {
                @Override
                public void onResult(String text) {
                    // The spoken text is matched without regard to case, and only the callback for
                    // this tip clears isSpeaking.
                    if (motto != null && text != null && TextUtils.equals(text.toLowerCase(), motto.toLowerCase())) {
                        isSpeaking = false;
                    }
                }
            }, true);
        }
    }

    /**
     * The reference is kept after cancel; startProgressTimer replaces it rather than scheduling on
     * the cancelled Timer.
     */
    private void cancelTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        // Once the fragment is gone its task returns at once on every tick, so the Timer is
        // cancelled here; onResume starts a new one when the fragment is shown again.
        cancelTimer();
        super.onDestroy();
    }

    /**
     * Resets the action bar to the current length and progress, then replaces any running Timer
     * with a new one whose task runs after one second and then every second on the Timer's own
     * thread.
     */
    public void startProgressTimer() {
        if (!isDataReady()) {
            return;
        }

        // 设置进度条最大值
        actionProgressBar.setMax(actionData.getCurrentAction().second);
        // 设置当前进度
        actionProgressBar.setProgress(progressCount);

        if (countdownTimer == null) {
            countdownTimer = new Timer();
        } else {
            countdownTimer.cancel();
            countdownTimer = new Timer();
        }

        // Within this task the countdown text and the move to the next action are handed to
        // messageHandler rather than done here.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (!isDataReady()) {
                        return;
                    }

                    // state is tested before and again inside the counting block, so a pause that
                    // begins while the task runs still stops the tick.
                    if (state == STATE_PAUSED) {
                        return;
                    }

                    // Counting stops once progressCount passes the action's length or paused is
                    // set; in both cases the task returns without any effect.
                    if (progressCount <= actionData.getCurrentAction().second && !paused) {
                        if (!isDataReady()) {
                            return;
                        }

                        if (state == STATE_PAUSED) {
                            return;
                        }

                        // Counted for both kinds of action and copied to actionData.currentTime,
                        // so the time spent can be read while the action runs.
                        elapsedSeconds++;

                        // 更新当前已进行的秒数
                        setCurrentPosition(elapsedSeconds);

                        // 更新运动时长
                        actionData.currentTime = elapsedSeconds;

                        // Timed trace for a 30 second action: ticks 1 to 30 bring progressCount to
                        // 30 and send MSG_PROGRESS; tick 31 makes it 31, which equals the length
                        // plus one, so the Timer is cancelled, completed is set and MSG_FINISH is
                        // sent.
                        if (isTimeBased) {
                            if (progressCount <= actionData.getCurrentAction().second) {
                                progressCount++;
                                // 当前进度=最大进度+1，则就是最后一秒，执行倒计时结束逻辑
                                if (progressCount == actionData.getCurrentAction().second + 1) {
                                    cancelTimer();
                                    completed = true;
                                    // 倒计时结束
                                    messageHandler.sendEmptyMessage(MSG_FINISH);
                                    return;
                                } else {
                                    messageHandler.sendEmptyMessage(MSG_PROGRESS);
                                }
                            }

                            int totalProgress = actionData.getCurrentAction().second;

                            // 播报时间过半
                            if (progressCount == totalProgress / 2 && totalProgress > 15 && actionData.isCoachTipEnabled()) {
                                // The half-time phrase plays once progressCount reaches half the
                                // length by integer division, only for actions longer than 15
                                // seconds: a 31 second action announces it at 15.
                                if (!TtsManager.getInstance().isMuted(getActivity())) {
                                    isSpeaking = true;
                                    TtsManager.getInstance().speak(getActivity(), toLowerSafe(getString(R.string.td_v_half_time)), false, new ResultCallback() {
                                        @Override
                                        public void onResult(String text) {
                                            if (TextUtils.equals(text, toLowerSafe(getString(R.string.td_v_half_time)))) {
                                                isSpeaking = false;
                                            }
                                        }
                                    });
                                }
                            }

                            // 播放口号
                            if (progressCount == 7) {
                                speakAfterDelay(true);
                            }

                            // For actions longer than 15 seconds the last three seconds are
                            // counted aloud: with 30 seconds, ticks 27, 28 and 29 speak 3, 2 and
                            // 1, or play the countdown sound when muted, and tick 30 plays the end
                            // sound.
                            if (progressCount >= (totalProgress - 3) && progressCount <= totalProgress && totalProgress > 15) {
                                if (progressCount == totalProgress) {
                                    SoundEffects.getInstance(getActivity()).play(SoundEffects.SOUND_END);
                                } else {
                                    // 播放倒计时语音
                                    if (!TtsManager.getInstance().isMuted(getActivity())) {
                                        TtsManager.getInstance().speak(getActivity(), toLowerSafe((totalProgress - progressCount) + ""), false);
                                    } else {
                                        SoundEffects.getInstance(getActivity()).play(SoundEffects.SOUND_COUNTDOWN);
                                    }
                                }
                            } else {
                                // 播放滴答音频，正在语音播报时不播放
                                if (!isSpeaking && FeatureFlags.playTickSound(getActivity())) {
                                    // Outside that final window a tick sound plays each second,
                                    // unless speech is in progress or the tick feature flag is
                                    // off.
                                    SoundEffects.getInstance(getActivity()).play(SoundEffects.SOUND_TICK);
                                }
                            }
                        } else {
                            // Count-based actions never change progressCount here and never send
                            // MSG_FINISH, so they end only through the finish, next or previous
                            // buttons.
                            if (!tipsEnabled) {
                                return;
                            }
                            // The coach tip is requested when elapsedSeconds reaches 14, and only
                            // if tipsEnabled was true at the last refresh.
                            if (elapsedSeconds == 14 && actionData.isCoachTipEnabled()) {
                                speakAfterDelay(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000, 1000);
    }

    /**
     * Adds the current action's seconds to the workout total, changes actionData.index, reloads,
     * records a finished workout when the index reaches the action count, saves progress and stops
     * the screen. Every path that gets past the data check ends in stopExercise.
     */
    private void moveToExercise(boolean next) {
        if (!isDataReady()) {
            return;
        }

        // The first time any action is left, both preference flags are set together; later calls
        // leave them unchanged.
        if (!PrefsHelper.getBoolean(getActivity(), "has_do_exercise", false)) {
            PrefsHelper.setBoolean(getActivity(), "has_do_exercise", true);
            PrefsHelper.setBoolean(getActivity(), "first_exercise", true);
        }

        // With no actions there is nothing to count or save, so the screen is only stopped.
        if (actionData.actions.size() == 0) {
            stopExercise();
            return;
        }

        // 记录运动时长
        if (completed) {
            // A completed time-based action counts one tick past its length, so one second is
            // taken off. For example, 31 ticks on a 30 second action add 30 s to durationSeconds.
            actionData.durationSeconds += elapsedSeconds - 1;
        } else {
            // An action that is skipped or left early adds every elapsed tick, in seconds.
            actionData.durationSeconds += elapsedSeconds;
        }
        // 重置运动时长
        actionData.currentTime = 0;

        // Reset so the next action starts running even if the pause screen or the sound dialog
        // left state paused.
        state = STATE_RUNNING;
        // Moving forward has no upper limit here, so the index can reach the action count, which
        // marks the workout finished.
        if (next) {
            // 下一个动作
            actionData.index++;
        } else {
            // 上一个动作
            actionData.index--;
            // 小于0则置为0
            if (actionData.index < 0) {
                actionData.index = 0;
            }
        }

        // Reloaded after the index changes so the current action and info match the new index
        // before they are read below.
        actionData.reload(getActivity());

        // Reaching the last action starts loading a native ad; if the fragment is detached by
        // then, nothing further runs, not even the save and stop.
        if (actionData.index == actionData.actions.size() - 1) {
            // 进入最后一个动作
            if (!isAdded()) {
                return;
            }

            NativeAdManager.getInstance().loadAd(getActivity());
        }

        // index equal to the action count means the whole workout is finished. The day's
        // records, the total time and the last exercise time are saved only in this case.
        if (actionData.index == actionData.actions.size()) {
            // 保存当前等级状态，等级pos，动作pos
            PrefsHelper.setInt(getActivity(), "tag_category_last_pos", ThirtyDayUtils.getCurrentLevel(getActivity()));
            // Both positions are saved together with the time the workout finished.
            PrefsHelper.setInt(getActivity(), "tag_level_last_pos", ThirtyDayUtils.getLevelPos(getActivity()));

            PrefsHelper.setLong(getActivity(), "last_exercise_time", System.currentTimeMillis());

            EventLogger.logEvent(getActivity(), "DoActions页面", "运动结束", "");
            EventLogger.logEvent(getActivity(), ThirtyDayUtils.getCurrentLevel(getActivity()) + "", ThirtyDayUtils.getLevelPos(getActivity()) + "", (ThirtyDayUtils.getLastDay(getActivity()) + 1) + "");

            // 更新最后完成的天数位置
            ThirtyDayUtils.updateLastDayPos(getActivity());

            // 保存当前进度
            long elapsedTime = actionData.durationSeconds * 1000;
            // The total is stored in milliseconds: for example, 300 seconds are saved as 300000.
            ThirtyDayUtils.saveDayTimestamp
                    (getActivity(), ThirtyDayUtils.getCurrentLevel(getActivity()),
                            ThirtyDayUtils.getLevelPos(getActivity()),
                            ThirtyDayUtils.getDayPos(getActivity()),
                            elapsedTime);

            // Runs only when the whole workout is finished, after the day has been recorded.
            ThirtyDayManager.getInstance(getActivity()).markReady();

            // 清空语音播报
            TtsManager.getInstance().speak(getActivity(), "", true);
        }

        // Saved for every move, whether forward, back or finishing, before the loops are stopped.
        saveProgress();

        stopExercise();
    }

    /**
     * Stores the current day position, then the share of actions done as a whole percent.
     */
    private void saveProgress() {
        if (!isDataReady()) {
            return;
        }
        // 保存当前进度
        PrefsHelper.setInt(getActivity(), ThirtyDayUtils.getCurrentLastDayKey(getActivity()), ThirtyDayUtils.getDayPos(getActivity()));

        // 保存当前运动进度
        int day = ThirtyDayUtils.getDayPos(getActivity());
        int level = ThirtyDayUtils.getLevelPos(getActivity());
        // Saved only when both day and level positions are known and the index is at most the
        // action count.
        if (actionData.actions != null && level != -1 && day != -1 && actionData.actions.size() > 0
                && actionData.index <= actionData.actions.size()) {
            // current/max = progress/100
            int total = actionData.actions.size();
            // Integer division rounds down: index 3 of 12 actions gives 25, and a finished workout
            // with index 12 gives 100.
            int progress = actionData.index * 100 / total;
            ThirtyDayUtils.saveExerciseProgress(getActivity(), level, day, progress);
        }
        Log.e("--progress--", PrefsHelper.getString(getActivity(), "exercise_progress", ""));
    }

    /**
     * Halts the screen: sets paused, cancels the Timer, clears queued frame and progress messages,
     * then notifies the listener if one is set.
     */
    private void stopExercise() {
        if (!isDataReady()) {
            return;
        }
        paused = true;

        // The bars are redrawn only if the workout is not finished; the overall bar uses 100 units
        // per action, so index 3 of 12 shows 300 of 1200.
        if (actionData.index != actionData.actions.size()) {
            actionProgressBar.setProgress(0);
            int total = actionData.actions.size();
            totalProgressBar.setMax(total * 100);
            totalProgressBar.setProgress(actionData.index * 100);
        }

        // MSG_FINISH is not removed, so one sent just before this call can still run.
        cancelTimer();
        messageHandler.removeMessages(MSG_PROGRESS);
        messageHandler.removeMessages(MSG_IMAGE);
        if (listener != null) {
            listener.onPositionSelected(1);
        }
    }

    /**
     * Sets the overall bar to the current index and, for at most 20 actions, rebuilds one
     * background segment per action across the full screen width.
     */
    private void buildProgressBars() {
        if (!isDataReady()) {
            return;
        }

        int total = actionData.actions.size();
        totalProgressBar.setMax(total * 100);
        totalProgressBar.setProgress(actionData.index * 100);

        int width = getResources().getDisplayMetrics().widthPixels;
        // Segment width is rounded down: 1080 px across 7 actions gives 154 px each.
        int itemWidth = (int) ((float) width / (float) total);

        // Beyond 20 actions the method returns before clearing the layout, so the segments already
        // there are kept.
        if (total > 20) {
            // 总动作数超过20个时不显示进度背景
            return;
        }

        // Each resume builds the segments again, so the old ones go first.
        progressBgLayout.removeAllViews();
        // The first segment hides its divider line, and the last one takes the rounding remainder:
        // with 7 actions on 1080 px it is 1080 minus 924, or 156 px.
        for (int i = 0; i < total; i++) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.td_item_progress_bg, null);
            if (i == 0) {
                // 第一个
                view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                view.findViewById(R.id.td_divide_line).setVisibility(View.GONE);
            } else if (i == total - 1) {
                // 最后一个
                view.setLayoutParams(new ViewGroup.LayoutParams(width - itemWidth * (total - 1), ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Segments are added in order, so their total width equals the screen width.
            progressBgLayout.addView(view);
        }
    }

    int counter = 0;
}
