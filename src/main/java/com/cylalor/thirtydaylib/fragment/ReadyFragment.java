/*
 * Runs the ready or rest countdown shown between exercises. initData picks a length of 10 seconds
 * for the ready stage and 30 otherwise, and builds a CountdownView. startTimer then starts a
 * one-second Timer that decrements restSeconds, plus two main-thread handler loops: one redraws
 * the countdown every 30 ms and one cycles exercise images. The Timer thread drives the speech and
 * sounds, and at 0 the redraw loop calls finishRest to hand control back to the listener. The
 * paused and state fields are shared across threads and let the info screen and sound dialog
 * freeze everything until resumeAnimation restarts it.
 */
package com.cylalor.thirtydaylib.fragment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zj.lib.tts.callbacks.ResultCallback;
import com.zj.lib.tts.TtsItem;
import com.zj.lib.tts.TtsManager;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.util.SoundEffects;
import com.cylalor.thirtydaylib.util.EventLogger;
import com.cylalor.thirtydaylib.util.FeatureFlags;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;
import com.cylalor.thirtydaylib.views.CountdownView;
import com.cylalor.thirtydaylib.views.SoundDialog;
import com.obrobex.firebase_analytics.FirebaseTracker;

import java.util.Timer;
import java.util.TimerTask;

public class ReadyFragment extends BasePauseFragment {

    private TextView skipButton;
    private ProgressBar progressBar;
    private ImageButton backButton;
    private ImageView infoButton;
    private ImageView soundButton;
    private ImageView videoButton;

    private ImageView exerciseImage;

    private TextView stepNameText;
    /**
     * Seconds left. The Timer thread decrements it once per second, and the main-thread handler
     * and the CountdownView read it, hence volatile. The countdown ends when it reaches 0.
     */
    private volatile int restSeconds = 30;
    private String actionName;
    // if fragment is paused, don't update ui
    private volatile boolean paused = false;
    /**
     * Full length of the countdown, 10 or 30 seconds, used to work out elapsed time as
     * restDuration - restSeconds. With 30 and 12 seconds left, the view is set to 18 elapsed.
     */
    private int restDuration = 10;
    // ------ progress bar -------
    private LinearLayout progressBgLayout;
    /**
     * These are the two values of state. normalState lets the Timer count and the handler draw.
     * infoState, set while the info screen or sound dialog is open, makes both skip their work.
     */
    private final int normalState = 10;
    private final int infoState = 11;
    private volatile int state = normalState;

    /**
     * True while a spoken prompt is queued or playing, so the Timer holds back its tick sound and
     * does not talk over the speech. TTS result callbacks clear it.
     */
    private boolean speaking = false;
    private long startTime = 0;
    /**
     * Set by setRestSeconds so that the next initData keeps the given restSeconds and skips the
     * ready prompt. initData clears it again after use.
     */
    private boolean skipped = false;

    @Override
    public int getLayoutId() {
        return R.layout.td_fragment_ready;
    }

    @Override
    public void bindViews() {
        countdownLayout = (LinearLayout) findView(R.id.ly_countdown);
        exerciseImage = (ImageView) findView(R.id.iv_exercise);
        stepNameText = (TextView) findView(R.id.tv_rest_step_name);
        skipButton = (TextView) findView(R.id.btn_skip);
        progressBar = (ProgressBar) findView(R.id.td_progress);
        progressBgLayout = (LinearLayout) findView(R.id.td_progress_bg_layout);
        backButton = (ImageButton) findView(R.id.btn_back);
        infoButton = (ImageView) findView(R.id.iv_info);
        soundButton = (ImageView) findView(R.id.btn_sound);
        videoButton = (ImageView) findView(R.id.btn_video);
    }

    @Override
    public void initData() {
        super.initData();
        paused = false;
        state = normalState;
        // Returns here, after resetting paused and state, when isSafe fails, so no countdown,
        // timer or listeners are set up.
        if(!isSafe()) {
            return;
        }
        // A fresh countdown takes its length from the stage and speaks its prompt. After
        // setRestSeconds the given count is kept and the prompt is not spoken.
        if (!skipped) {
            if (actionData.isReadyStage()) {
                restSeconds = 10;
            } else {
                restSeconds = 30;
            }
            speakReadyPrompt();
        }
        // restDuration is reset by stage even after setRestSeconds, so elapsed time is always
        // measured against the full 10 or 30 seconds.
        if (actionData.isReadyStage()) {
            restDuration = 10;
        } else {
            restDuration = 30;
        }

        // The video button is shown only when the current action has a non-empty video URL.
        if (TextUtils.isEmpty(actionData.getVideoUrl(getActivity()))) {
            videoButton.setVisibility(View.GONE);
        } else {
            videoButton.setVisibility(View.VISIBLE);
        }


        // setupCountView reads restDuration and restSeconds, so both must be final before it runs.
        // startTimer begins counting one second later.
        setupCountView();
        startTimer();

        // actionName is also what speakNextStep's callback compares spoken text against to detect
        // the end of its announcement.
        actionName = actionData.getCurrentInfo().name;
        ThirtyDayUtils.setTextSafe(stepNameText, actionName);

        // 点击跳过
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!isAdded()) {
                    return;
                }
                // Speaks the start cue and logs the seconds left before finishRest ends the
                // countdown early.
                TtsManager.getInstance().speak(getActivity(), toLowerSafe(getString(R.string.td_start)), true);
                EventLogger.logEvent(getActivity(), "DoActions页面", "点击休息界面skip按钮，剩余休息时间:" + restSeconds, "");
                FirebaseTracker.logEvent(getActivity(), "点击休息界面skip按钮", "剩余休息时间" + restSeconds);
                finishRest();
            }
        });
        // Back goes through the activity's onBackPressed, and any exception from it is caught and
        // printed.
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

        // Cleared only after the countdown is set up, so one setRestSeconds call affects just this
        // initData pass.
        skipped = false;
        // Posted so the progress bar is set up after the current initData pass, outside this
        // call.
        handler.post(new Runnable() {

            @Override
            public void run() {
                setupProgressBars();
            }
        });

        // ------ 初始化图片大小 -------
        float scale = getResources().getDisplayMetrics().density;
        // Image height is 4.5/13 of the screen height minus 25 dp, times a zoom dimension, and
        // width keeps a 480:420 ratio. With heightPixels 1920, density 3 and a factor of 1, 1920 -
        // 75 = 1845 gives a height of 638 and a width of 729.
        int screenHeight = getResources().getDisplayMetrics().heightPixels - (int) (scale * 25.0f);
        ViewGroup.LayoutParams lp = exerciseImage.getLayoutParams();
        lp.height = (int) (screenHeight * 4.5f / 13f * getResources().getDimension(R.dimen.fragment_pause_view_zoom_in_factor));
        lp.width = (int) (lp.height * 480f / 420f);
        exerciseImage.setLayoutParams(lp);
        // 点击info
        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!isAdded()) {
                    return;
                }
                EventLogger.logEvent(getActivity(), "运动界面", "点击说明", "");
                FirebaseTracker.logClick(getActivity(), "运动界面-点击说明");
                // Entering infoState stops the Timer from counting and the handler from drawing.
                // onPauseScreenHidden restores normalState.
                state = infoState;
                showPauseScreen();
                pauseAnimation();
            }

        });

        // 静音按钮
        soundButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!isSafe()) {
                    return;
                }
                EventLogger.logEvent(getActivity(), "DoActionActivity", "运动界面点击声音", "");
                FirebaseTracker.logClick(getActivity(), "运动界面-运动界面点击声音");
                showSoundDialog();
            }
        });

        // Opens the action's video URL through ThirtyDayUtils.openYoutube, then logs the exercise
        // name. Any exception is caught so a failed launch does not crash the screen.
        videoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if(!isSafe()) {
                        return;
                    }
                    String url = actionData.getVideoUrl(getActivity());
                    ThirtyDayUtils.openYoutube(getActivity(), url);
                    String exercise = actionData.getCurrentInfo().name;
                    EventLogger.logEvent(getActivity(), "DoActionActivity", "运动界面点击看视频", "" + exercise);
                    FirebaseTracker.logClick(getActivity(), "运动界面-运动界面点击看视频");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Shows the sound dialog and freezes the countdown while it is open. The freeze is applied
     * only from normalState. onDismiss resumes whenever state is still infoState at that point.
     */
    private void showSoundDialog() {
        if(!isSafe()) {
            return;
        }
        SoundDialog soundDialog = new SoundDialog(getActivity());
        soundDialog.setListener(new SoundDialog.Listener() {
            @Override
            public void onMuteChanged() {
                try {
                    if(!isSafe()) {
                        return;
                    }
                    // Clears speaking after a mute change so the Timer's tick sound is no longer
                    // held back.
                    speaking = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDismiss() {
                if (state == infoState) {
                    state = normalState;
                    resumeAnimation();
                }
            }

        });
        soundDialog.showDialog();

        if (state == normalState) {
            state = infoState;
            pauseAnimation();
        }

    }

    /**
     * Sets paused, which stops both handler loops from rescheduling and makes the Timer cancel
     * itself on its next tick. It then drops pending messages 0 and 1, which are idleState and
     * activeState, and stops the countdown view.
     */
    @Override
    public void pauseAnimation() {
        paused = true;
        handler.removeMessages(0);
        handler.removeMessages(1);

        // 停止倒计时动画
        if (countView != null) {

            countView.running = false;
        }
    }

    /**
     * Clears paused and moves the countdown view back to restDuration - restSeconds. It then calls
     * startTimer, which replaces the Timer and restarts both handler loops.
     */
    @Override
    public void resumeAnimation() {
        paused = false;

        // 恢复倒计时动画
        if (countView != null) {
            countView.running = true;
            countView.setElapsed(restDuration - restSeconds);
        }

        startTimer();
    }

    /**
     * idleState and activeState are handler message codes, not values of state. idleState drives
     * the 30 ms countdown redraw loop and activeState the image loop.
     */
    private final int idleState = 0;
    private final int activeState = 1;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. Both loops reschedule themselves and stop once paused is set or their messages
     * are removed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(!isAdded()) {
                return;
            }
            if (msg.what == idleState) {
                if (!paused) {
                    if (state != infoState) {
                        // 倒计时动画
                        if (countView != null) {
                            countView.invalidate();
                        }
                    }
                    // The redraw loop is what ends the countdown. Once the Timer brings
                    // restSeconds to 0, the next message calls finishRest instead of rescheduling.
                    if (restSeconds != 0) {
                        handler.sendEmptyMessageDelayed(idleState, 30L);
                    } else {
                        finishRest();
                    }
                }
            } else if (msg.what == activeState) {
                if (!paused) {
                    try {

                        if (state != infoState) {
                            // Wraps the image index back to 0 after the last image. With 3 images
                            // the index goes 0, 1, 2, 0.
                            if (stepIndex > actionData.getImagePaths(getActivity()).size() - 1) {
                                stepIndex = 0;
                            }
                            try {
                                Bitmap bitmap = actionData.getBitmap(getActivity(), stepIndex);
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    exerciseImage.setImageBitmap(bitmap);
                                }
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            stepIndex++;
                        }

                        // Reschedules after the current action's timeout even in infoState, so
                        // image cycling picks up as soon as state returns to normal.
                        handler.sendEmptyMessageDelayed(activeState, actionData.currentInfo.timeout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    };

    /**
     * Replaces the seconds left and returns to normalState. The countdown view is moved using the
     * restDuration already set, so with restDuration 30 and 12 seconds it shows 18 elapsed.
     */
    public void setRestSeconds(int restSeconds) {
        state = normalState;
        this.skipped = true;
        this.restSeconds = restSeconds;
        // 倒计时动画
        if (countView != null) {
            countView.running = true;
            countView.setElapsed(restDuration - this.restSeconds);
        }
    }

    /**
     * On a new thread, unless TTS is muted, speaks "ready to go" in the ready stage or "have a
     * rest" otherwise. speaking stays true until the callback reports the same lowercased text.
     */
    private void speakReadyPrompt() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if(!isSafe()) {
                        return;
                    }
                    if (!TtsManager.getInstance().isMuted(getActivity())) {
                        String toSpeak;
                        if (actionData.isReadyStage()) {
                            toSpeak = getString(R.string.td_ready_to_go);
                        } else {
                            toSpeak =  getString(R.string.td_have_a_rest);
                        }
                        speaking = true;
                        TtsManager.getInstance().speak(getActivity(), toLowerSafe(toSpeak), true, new ResultCallback() {
                            @Override
                            public void onResult(String text) {
                                if (TextUtils.equals(toLowerSafe(toSpeak), text)) {
                                    speaking = false;
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // ------ 下一步提示：休息 -------
    private void speakNextStep() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if(!isSafe()) {
                        return;
                    }
                    if (!TtsManager.getInstance().isMuted(getActivity())) {
                        ResultCallback callback = new ResultCallback() {
                            @Override
                            public void onResult(String text) {
                                if(!isSafe()) {
                                    return;
                                }
                                // The last phrase of the announcement is the name, or "each side"
                                // for alternating rep exercises. Only that phrase clears speaking
                                // and, with tips on, queues the coach tip one second later.
                                if (((!actionData.getCurrentInfo().eachSide || actionData.isTimedAction()) && TextUtils.equals(text, toLowerSafe(actionName)))
                                        || (actionData.getCurrentInfo().eachSide && TextUtils.equals(text, toLowerSafe(getString(R.string.td_each_side))))) {
                                    speaking = false;
                                    // With tips enabled and a non-empty tips list, the coach tip
                                    // is spoken one second later via the handler. The
                                    // enable_coach_tip preference is checked again at that point.
                                    if (ThirtyDayManager.getInstance(getActivity()).isTipEnabled() && actionData.coachTips != null && actionData.coachTips.size() > 0) {
                                        try {
                                            // 持续练习提示
                                            handler.postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    if(!isSafe()) {
                                                        return;
                                                    }
                                                    if (PrefsHelper.getBoolean(getActivity(), "enable_coach_tip", true)) {
                                                    } else {
                                                        return;
                                                    }
                                                    speakCoachTip(actionData.tipToSpeak, false, true);
                                                }
                                            }, 1000);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // A finished "each side" item clears speaking on its own as well,
                                // even when the first condition did not match.
                                if (TextUtils.equals(text, toLowerSafe(getString(R.string.td_each_side)))) {
                                    speaking = false;
                                }
                                // When the coach tip itself finishes, speaking is cleared and a
                                // single space is queued without a callback.
                                if (TextUtils.equals(text, toLowerSafe(actionData.tipToSpeak))) {
                                    speaking = false;
                                    TtsManager.getInstance().speak(getActivity(), " ", false, null);
                                }
                            }
                        };
                        // speaking is set before queueing so the Timer holds its tick from the
                        // first item. actionName is refreshed so the callback compares against the
                        // name actually spoken.
                        speaking = true;
                        actionName = actionData.getCurrentInfo().name;
                        TtsManager.getInstance().speak(getActivity(), toLowerSafe(getString(R.string.td_the_next)), false);
                        TtsManager.getInstance().speak(getActivity(), toLowerSafe(actionData.getCurrentAction().second + ""), false);
                        if (actionData.isTimedAction()) {
                            TtsManager.getInstance().speak(getActivity(), toLowerSafe(getString(R.string.td_seconds)), false);
                        }
                        TtsManager.getInstance().speak(getActivity(), toLowerSafe(actionData.getCurrentInfo().name), false, callback);
                        if (!actionData.isTimedAction() && actionData.getCurrentInfo().eachSide) {
                            TtsManager.getInstance().speak(getActivity(), toLowerSafe((actionData.getCurrentAction().second / 2) + ""), false);
                            TtsManager.getInstance().speak(getActivity(), toLowerSafe(getString(R.string.td_each_side)), false, callback);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    // ------ 倒计时动画 -------
    private CountdownView countView;

    private LinearLayout countdownLayout;

    // ------ 运动或休息倒计时 -------
    private Timer countdownTimer;

    /**
     * Builds a new CountdownView with a padding of screen width / 3.5 (1080 px gives 308) and adds
     * it to countdownLayout. Its getCount returns the live restSeconds. setSpeed and setElapsed
     * start it at restDuration - restSeconds elapsed.
     */
    private void setupCountView() {
        if(!isAdded()) {
            return;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float rate = 3.5f;
        int padding = (int) (dm.widthPixels / rate);
        countView = new CountdownView(getActivity(), padding, getResources().getColor(R.color.td_main_blue));
        countView.setCountChangeListener(new CountdownView.CountChangeListener() {

            @Override
            public int getCount() {
                return restSeconds;
            }
        });

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        countView.setLayoutParams(lp);
        countdownLayout.addView(countView);

        countView.setSpeed(restDuration);
        countView.setElapsed(restDuration - restSeconds);
    }

    /**
     * Starts the 30 ms redraw loop and shows the first image at once. It then replaces any Timer
     * with a new one that ticks every second after a one-second delay, because a cancelled
     * java.util.Timer cannot take new tasks.
     */
    private void startTimer() {
        // 倒计时动画
        handler.sendEmptyMessageDelayed(idleState, 30L);
        // 图片轮播
        handler.sendEmptyMessage(activeState);

        if (countdownTimer == null) {
            countdownTimer = new Timer();
        } else {
            countdownTimer.cancel();
            countdownTimer = new Timer();
        }

        countdownTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    if(!isSafe()) {
                        return;
                    }
                    // A tick at 0 or while paused cancels the Timer. In infoState the tick returns
                    // without counting and leaves the Timer running.
                    if (restSeconds != 0 && !paused) {

                        if (state == infoState) {
                            return;
                        }


                        if (restSeconds != 0) {
                            restSeconds--;
                            setCurrentPosition(restSeconds);
                        }

                        // 语音预告下一个动作：倒计时
                        int delay = 15;
                        if (actionData.isReadyStage()) {
                            delay = 8;
                        }
                        if (restSeconds == delay) {
                            speakNextStep();
                        }


                        // For 3, 2 and 1 the number is spoken. With TTS muted, the countdown sound
                        // plays instead if sound is on.
                        if (restSeconds <= 3 && restSeconds > 0) {
                            if (!TtsManager.getInstance().isMuted(getActivity())) {
                                TtsManager.getInstance().speak(getActivity(), toLowerSafe(restSeconds + ""), false);
                            } else {
                                if (actionData.isSoundOn()) {
                                    SoundEffects.getInstance(getActivity()).play(SoundEffects.SOUND_COUNTDOWN);
                                }
                            }
                        }

                        // At 0 the start cue is queued. The redraw loop then calls finishRest and
                        // the next tick cancels the Timer.
                        if (restSeconds == 0) {
                            TtsManager.getInstance().speak(getActivity(), toLowerSafe(getString(R.string.td_start)), false);
                        }


                        // Ticks also need sound on, the tick feature flag and no prompt currently
                        // speaking.
                        if (restSeconds > 3 && !speaking) {
                            // 最后3秒不滴答声，否则与语音冲突
                            if (actionData.isSoundOn() && FeatureFlags.playTickSound(getActivity())) {
                                SoundEffects.getInstance(getActivity()).play(SoundEffects.SOUND_TICK);
                            }
                        }
                    } else {
                        cancelTimer();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, 1000, 1000);
    }

    /**
     * Sets paused so both loops stop, and drops pending messages and the Timer before telling the
     * listener with position 0 to move on. actionData.resting is cleared last.
     */
    private void finishRest() {
        if(!isSafe()) {
            return;
        }
        paused = true;
        // remove handler
        handler.removeMessages(idleState);
        handler.removeMessages(activeState);
        cancelTimer();
        // 通知activity进入下一步
        if (listener != null) {
            listener.onPositionSelected(0);
        }
        actionData.resting = false;
    }

    /**
     * Cancels but keeps the Timer reference. startTimer replaces it with a fresh Timer.
     */
    private void cancelTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        // Once the fragment is gone its task returns before it can cancel itself, so the Timer
        // is cancelled here; initData starts a new one when the fragment is shown again.
        cancelTimer();
        super.onDestroy();
    }

    /**
     * Returns from infoState and restarts counting once the pause screen closes.
     */
    @Override
    protected void onPauseScreenHidden() {
        state = normalState;
        resumeAnimation();
    }

    /**
     * Speaks a coach tip unless the fragment is detached, the text is empty or the
     * enable_coach_tip preference is off. speaking stays true until the callback reports the tip
     * text, compared ignoring case.
     */
    protected void speakCoachTip(final String text, boolean flush, boolean sound) {
        if(!isAdded()) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (PrefsHelper.getBoolean(getActivity(), "enable_coach_tip", true)) {
        } else {
            return;
        }
        speaking = true;
        TtsManager.getInstance().speak(getActivity(), new TtsItem(text, 1), flush, new ResultCallback() {
            @Override
            public void onResult(String utteranceId) {
                if (text.equalsIgnoreCase(utteranceId)) {
                    speaking = false;
                }
            }
        });
    }

    /**
     * Index of the next exercise image to show. The image loop wraps it to 0 past the last image.
     */
    private int stepIndex = 0;

    private void setupProgressBars() {
        if(!isSafe()) {
            return;
        }
        // The progress bar counts 100 units per action. For example, with 5 actions and
        // index 2 it shows 200/500.
        int actionCount = actionData.actions.size();
        //progress
        progressBar.setMax(actionCount * 100);
        progressBar.setProgress(this.actionData.index * 100);

        // Each background segment is screen width / action count wide, and the last one takes the
        // rounding remainder. With 1080 px and 7 actions, six segments are 154 px and the last is
        // 156.
        float rate = 1.0f;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int itemWidth = (int) (screenWidth / rate / actionCount);
        // 没装 20个bg
        if (actionCount <= 20) {
            for (int i = 0; i < actionCount; i++) {
                View progressBg = LayoutInflater.from(getActivity()).inflate((R.layout.td_item_progress_bg), null);
                if (i == 0) {
                    progressBg.setLayoutParams(new ViewGroup.LayoutParams((int) (itemWidth * rate), ViewGroup.LayoutParams.MATCH_PARENT));
                    progressBg.findViewById(R.id.td_divide_line).setVisibility(View.GONE);
                } else if (i == actionCount - 1) {
                    progressBg.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDisplayMetrics().widthPixels - itemWidth * (actionCount - 1), ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    progressBg.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                progressBgLayout.addView(progressBg);

            }
        }
    }
}
