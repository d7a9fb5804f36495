/*
 * Runs the rest or ready countdown between exercises, with a preview of the next exercise and a
 * banner ad. initData sets the length: 10 seconds for the ready stage or a quick rest, else 30. It
 * fills in the next exercise's name, count and position, and starts a one-second Timer plus two
 * main-thread handler loops, a 30 ms countdown redraw and an image cycle. The Timer thread
 * decrements remainingSeconds and plays speech and sounds, and the redraw loop calls finishRest at
 * 0. Tapping the bottom area freezes everything via skippedState until onPauseScreenHidden.
 */
package com.cylalor.thirtydaylib.fragment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zj.lib.tts.TtsItem;
import com.zj.lib.tts.TtsManager;
import com.zj.lib.tts.callbacks.ResultCallback;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.ads.BannerAdManager;
import com.cylalor.thirtydaylib.util.SoundEffects;
import com.cylalor.thirtydaylib.util.CommonUtils;
import com.cylalor.thirtydaylib.util.EventLogger;
import com.cylalor.thirtydaylib.util.FeatureFlags;
import com.cylalor.thirtydaylib.util.PrefsHelper;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;
import com.cylalor.thirtydaylib.views.CountdownView;
import com.obrobex.firebase_analytics.FirebaseTracker;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 休息界面
 */
public class RestFragment extends BasePauseFragment {

    private LinearLayout countdownLayout;
    private ImageView exerciseImage;
    private Button skipButton;
    private LinearLayout rootLayout;
    private CardView nativeAdCard;
    private ProgressBar progressBar;
    private LinearLayout progressBgLayout;
    private TextView exerciseText, exerciseCountText, nextText;
    private LinearLayout bottomLayout, countdownAndSkipLayout;

    /**
     * restState and exerciseState are handler message codes. restState drives the 30 ms redraw
     * loop and exerciseState the image loop.
     */
    private final int restState = 0;
    private final int exerciseState = 1;
    /**
     * Seconds left. It is decremented on the Timer thread and read by the handler and by the
     * CountdownView through getCount.
     */
    private int remainingSeconds = 30;
    private int imageIndex = 0;
    private boolean paused = false;
    /**
     * Full countdown length in seconds, used to compute elapsed time as totalSeconds -
     * remainingSeconds.
     */
    private int totalSeconds = 10;
    /**
     * activeState and skippedState are values of state. skippedState is set while the pause screen
     * shows, and makes the Timer skip counting and the handler skip drawing.
     */
    private final int activeState = 10;
    private CountdownView countdownView;
    private final int skippedState = 11;

    private int state = activeState;
    private String exerciseName;

    /**
     * True while a prompt is queued or playing, so the Timer holds back its per-second sound.
     */
    private boolean speaking = false;

    private long startTime = 0;

    /**
     * Set by setRemainingSeconds so the next initData keeps the given count and skips the spoken
     * prompts. initData clears it after use.
     */
    private boolean timeOverridden = false;

    @Override
    public int getLayoutId() {
        return R.layout.td_fragment_rest;
    }

    @Override
    public void initViews() {
        countdownLayout = findView(R.id.ly_countdown);
        exerciseImage = findView(R.id.iv_exercise);
        skipButton = findView(R.id.btn_skip);
        rootLayout = findView(R.id.ly_root);
        nativeAdCard = findView(R.id.ly_native_ad);
        progressBar = findView(R.id.td_progress);
        progressBgLayout = findView(R.id.td_progress_bg_layout);
        exerciseText = findView(R.id.tv_exercise);
        bottomLayout = findView(R.id.ly_bottom);
        countdownAndSkipLayout = findView(R.id.ly_countdown_and_skip);
        exerciseCountText = findView(R.id.tv_exercise_count);
        nextText = findView(R.id.tv_next);
    }

    /**
     * Adjusts the layout for a banner ad. With the navigation bar visible it acts only when add is
     * true. Otherwise it posts to bottomLayout so the check runs after layout. If the bottom area
     * is shown, the post goes full screen, refreshes the ad covers and lays the countdown and skip
     * button side by side, whatever add is.
     */
    private void showAd(boolean add) {
        if (!isAdded()) {
            return;
        }
        if (CommonUtils.isNavBarVisible(getActivity())) {
            if (add) {
                BannerAdManager.getInstance().refreshCovers();
                countdownAndSkipLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
        } else {
            bottomLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    if (CommonUtils.isViewShown(bottomLayout)) {
                        ThirtyDayUtils.setFullScreen(getActivity(), true);
                        BannerAdManager.getInstance().refreshCovers();
                        countdownAndSkipLayout.setOrientation(LinearLayout.HORIZONTAL);
                    }
                }
            });

        }
    }

    @Override
    public void initData() {
        super.initData();
        // Loading the background can fail with an out-of-memory error, which is caught so the
        // screen still starts.
        try {
            rootLayout.setBackgroundResource(R.drawable.bg_exercise_rest);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }

        paused = false;
        state = activeState;

        // Returns here, after resetting paused and state, when isDataReady fails.
        if (!isDataReady()) return;
        // Without an override, the length comes from the stage and both the ready prompt and the
        // next-exercise announcement are spoken. After setRemainingSeconds the count is kept and
        // nothing is spoken.
        if (!timeOverridden) {
            if (actionData.isReadyStage()) {
                remainingSeconds = 10;
            } else {
                remainingSeconds = 30;
            }
            speakReadyPrompt();
        }
        if (actionData.isReadyStage()) {
            totalSeconds = 10;
        } else {
            totalSeconds = 30;
        }

        // Quick rest forces both values to 10 after the checks above, so it also overrides a count
        // given by setRemainingSeconds.
        if (actionData.isQuickRest(getActivity())) {
            totalSeconds = 10;
            remainingSeconds = 10;
        }

        // The countdown view reads totalSeconds and remainingSeconds, so both must be final before
        // it is built.
        setupCountdownView();
        startTimer();
        exerciseName = actionData.getCurrentInfo().name;
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdded()) {
                    return;
                }
                // Speaks the start cue and logs the seconds left before ending the rest early.
                TtsManager.getInstance().speak(getActivity(), toLowerSafe(getString(R.string.td_start)), true);
                EventLogger.logEvent(getActivity(), "DoActions页面", "点击休息界面skip按钮，剩余休息时间:" + remainingSeconds, "");
                FirebaseTracker.logEvent(getActivity(), "点击休息界面skip按钮", "剩余休息时间:" + remainingSeconds);
                finishRest();
            }
        });
        // Cleared after use, so an override applies to only one initData pass.
        timeOverridden = false;

        setupExerciseTitle();

        // An ad that is already available is shown now. The listener below shows one that loads
        // later.
        if (BannerAdManager.getInstance().showAd(getActivity(), nativeAdCard)) {
            nativeAdCard.setVisibility(View.VISIBLE);
            showAd(true);
        }

        BannerAdManager.getInstance().setListener(new BannerAdManager.AdLoadedListener() {
            @Override
            public void onAdLoaded() {
                try {
                    if (!isAdded()) {
                        return;
                    }
                    nativeAdCard.setVisibility(View.VISIBLE);
                    BannerAdManager.getInstance().showAd(getActivity(), nativeAdCard);
                    showAd(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Tapping the bottom area pauses the rest and shows the pause screen
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    state = skippedState;
                    showPauseScreen();
                    pauseAnimation();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Posted so the progress bar is set up in a later main-thread pass, outside this call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupProgressBar();
            }
        });

        // Without the navigation bar this still posts the full-screen layout check. With it,
        // showAd(false) does nothing.
        showAd(false);

    }

    /**
     * Returns to activeState and restarts counting. It then shows the ad again when data is ready.
     */
    @Override
    protected void onPauseScreenHidden() {
        state = activeState;
        resumeAnimation();
        if (!isDataReady()) return;
        BannerAdManager.getInstance().showAd(getActivity(), nativeAdCard);
    }

    /**
     * paused stops both handler loops and makes the Timer cancel itself on its next tick. Pending
     * messages are dropped now.
     */
    @Override
    public void pauseAnimation() {
        paused = true;
        handler.removeMessages(restState);
        handler.removeMessages(exerciseState);
        if (countdownView != null) {
            countdownView.running = false;
        }
    }

    /**
     * Moves the countdown view back to the seconds left and calls startTimer, which makes a new
     * Timer and restarts both loops.
     */
    @Override
    public void resumeAnimation() {
        paused = false;
        if (countdownView != null) {
            countdownView.running = true;
            countdownView.setElapsed(totalSeconds - remainingSeconds);
        }
        startTimer();
    }

    /**
     * Replaces the seconds left and moves the countdown view using the current totalSeconds. With
     * 30 total and 12 left it shows 18 elapsed.
     */
    public void setRemainingSeconds(int seconds) {
        state = activeState;
        timeOverridden = true;
        remainingSeconds = seconds;
        if (countdownView != null) {
            countdownView.running = true;
            countdownView.setElapsed(totalSeconds - remainingSeconds);
        }
    }

    /**
     * On a new thread, speaks "ready to go" in the ready stage or "have a rest" otherwise. It then
     * calls speakCountdown on the same thread so the next-exercise announcement queues right
     * behind the prompt. speakCountdown still runs if the prompt code throws, but not when
     * isDataReady fails.
     */
    private void speakReadyPrompt() {
        // Speak the upcoming exercise
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isDataReady()) return;
                    if (!TtsManager.getInstance().isMuted(getActivity())) {
                        final String textToSpeak;
                        if (actionData.isReadyStage()) {
                            textToSpeak = getString(R.string.td_ready_to_go);
                        } else {
                            textToSpeak = getString(R.string.td_have_a_rest);
                        }

                        speaking = true;
                        TtsManager.getInstance().speak(getActivity(), toLowerSafe(textToSpeak), true, new ResultCallback() {
                            @Override
                            public void onResult(String result) {
                                if (TextUtils.equals(toLowerSafe(textToSpeak), result)) {
                                    speaking = false;
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                speakCountdown();
            }
        }).start();
    }

    /**
     * Queues the announcement: "the next", the count, "seconds" for timed exercises, and the name.
     * Per-side rep exercises also get the half count and "each side". For 12 reps each side that
     * is: the next, 12, name, 6, each side.
     */
    private void speakCountdown() {
        try {
            if (!isDataReady()) return;
            if (!TtsManager.getInstance().isMuted(getActivity())) {
                // TTS reports each finished utterance as its text. speaking is cleared when the
                // last queued item for this prompt finishes: the name, or "each side" for per-side
                // rep exercises.
                ResultCallback resultCallback = new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        if (!isDataReady()) return;
                        if (!ThirtyDayManager.getInstance(getActivity()).hasExercises()) {
                            return;
                        }
                        if ((!actionData.getCurrentInfo().eachSide || actionData.isTimedAction()) && TextUtils.equals(result, toLowerSafe(exerciseName)) || (actionData.getCurrentInfo().eachSide) && TextUtils.equals(result, toLowerSafe(getString(R.string.td_each_side)))) {
                            speaking = false;
                            // Once the announcement ends and tips exist, the coach tip is spoken
                            // one second later if enable_coach_tip is still on.
                            if (actionData.coachTips != null && actionData.coachTips.size() > 0) {
                                try {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isDataReady()){
                                                return;
                                            }
                                            if (!PrefsHelper.getBoolean(getActivity(), "enable_coach_tip", true)) {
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
                        if (TextUtils.equals(result, toLowerSafe(getString(R.string.td_each_side)))) {
                            speaking = false;
                        }

                        // When the tip itself finishes, speaking is cleared and a single space is
                        // queued without a callback.
                        if (TextUtils.equals(result, toLowerSafe(actionData.tipToSpeak))) {
                            speaking = false;
                            TtsManager.getInstance().speak(getActivity(), " ", false, null);
                        }
                    }
                };

                // exerciseName is refreshed before queueing so the callback compares against the
                // name actually spoken.
                speaking = true;
                exerciseName = actionData.getCurrentInfo().name;
                TtsManager.getInstance().speak(getActivity(), toLowerSafe(getString(R.string.td_the_next)), false);
                TtsManager.getInstance().speak(getActivity(), toLowerSafe(actionData.getCurrentAction().second + ""), false);
                if (actionData.isTimedAction()) {
                    TtsManager.getInstance().speak(getActivity(), toLowerSafe(getString(R.string.td_seconds)), false);
                }
                TtsManager.getInstance().speak(getActivity(), toLowerSafe(actionData.getCurrentInfo().name), false, resultCallback);

                // If it's each-side, let's include this in the prompt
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
     * Builds a blue CountdownView with white text, sized from screen width / 3.5 (1080 px gives
     * 308). It reads the live remainingSeconds through getCount and starts at totalSeconds -
     * remainingSeconds elapsed.
     */
    private void setupCountdownView() {
        if (!isAdded()) return;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int size = (int) (metrics.widthPixels / 3.5f);
        countdownView = new CountdownView(getActivity(), size, getResources().getColor(R.color.td_main_blue));
        countdownView.setTextColor(getResources().getColor(R.color.td_white));
        countdownView.setCountChangeListener(new CountdownView.CountChangeListener() {
            @Override
            public int getCount() {
                return remainingSeconds;
            }
        });
        countdownView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        countdownLayout.addView(countdownView);
        countdownView.setSpeed(totalSeconds);
        countdownView.setElapsed(totalSeconds - remainingSeconds);
    }

    private Timer timer;

    /**
     * Starts the redraw loop after 30 ms and shows the first image at once. The Timer is replaced
     * because a cancelled java.util.Timer cannot take new tasks, and ticks begin after one second.
     */
    private void startTimer() {
        handler.sendEmptyMessageDelayed(restState, 30);
        handler.sendEmptyMessage(exerciseState);
        if (null == timer) {
            timer = new Timer();
        } else {
            timer.cancel();
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (!isDataReady()) return;
                    // A tick at 0 or while paused cancels the Timer. While skippedState is set,
                    // the tick returns without counting and the Timer keeps running.
                    if (remainingSeconds == 0 || paused) { // Stop TTS warnings if paused
                        cancelTimer();
                    } else {
                        if (state == skippedState) {
                            return;
                        }
                        // 如果动作时间为0，则不更新剩余时间
                        if (remainingSeconds != 0) {
                            remainingSeconds--;
                            setCurrentPosition(remainingSeconds);
                        }

                        // For 3, 2 and 1 the number is spoken. With TTS muted, the tick sound
                        // plays instead if sound is on.
                        if (remainingSeconds <= 3 && remainingSeconds > 0) {
                            if (!TtsManager.getInstance().isMuted(getActivity())) {
                                TtsManager.getInstance().speak(getActivity(), toLowerSafe(remainingSeconds + ""), false);

                            } else {
                                if (actionData.isSoundOn()) {
                                    SoundEffects.getInstance(getActivity()).play(SoundEffects.SOUND_TICK);
                                }
                            }
                        }
                        // At 0 the start cue is queued. The redraw loop then calls finishRest and
                        // the next tick cancels the Timer.
                        if (remainingSeconds == 0) {
                            TtsManager.getInstance().speak(getActivity(), toLowerSafe(getString(R.string.td_start)), false);
                        }

                        // Above 3 seconds, while no prompt is speaking, the cheer sound plays each
                        // second if sound is on and the tick feature flag allows it.
                        if (remainingSeconds > 3 && !speaking && actionData.isSoundOn() && FeatureFlags.playTickSound(getActivity())) {
                            SoundEffects.getInstance(getActivity()).play(SoundEffects.SOUND_CHEER);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, 1000, 1000);
    }

    /**
     * Runs on the looper of the thread that creates the fragment. Both loops reschedule themselves
     * until paused is set, and the redraw loop calls finishRest when remainingSeconds is 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isAdded()) return;
            if (msg.what == restState && !paused) {
                if (state != skippedState && null != countdownView) {
                    countdownView.invalidate();
                }
                if (remainingSeconds != 0) {
                    handler.sendEmptyMessageDelayed(restState, 30);
                } else {
                    finishRest();
                }
            } else if (msg.what == exerciseState && !paused) {
                try {
                    if (state != skippedState) {
                        // imageIndex wraps to 0 after the last image. With 4 images it shows 0, 1,
                        // 2, 3, 0.
                        if (imageIndex > actionData.getImagePaths(getActivity()).size() - 1) {
                            imageIndex = 0;
                        }
                        try{
                            final Bitmap image = actionData.getBitmap(getActivity(), imageIndex);
                            if (null != image && !image.isRecycled()) {
                                exerciseImage.setImageBitmap(image);
                            }
                        }catch (OutOfMemoryError error){
                            error.printStackTrace();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        imageIndex++;
                    }
                    // Rescheduled after the exercise's timeout even in skippedState, so images
                    // resume when the state changes back.
                    handler.sendEmptyMessageDelayed(exerciseState, actionData.getCurrentInfo().timeout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Stops both loops and the Timer before notifying the listener, so no tick or redraw from this
     * screen runs after it hands over.
     */
    private void finishRest() {
        if (!isDataReady()) return;
        paused = true;
        handler.removeMessages(restState);
        handler.removeMessages(exerciseState);
        cancelTimer();
        if (null != listener) {
            // Position 0 tells the listener to leave the rest screen. resting false marks the
            // rest as over.
            listener.onPositionSelected(0);

        }
        actionData.resting = false;
    }

    private void cancelTimer() {
        if (null != timer) {
            timer.cancel();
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
     * Speaks a tip unless the fragment is detached, the tip is empty or enable_coach_tip is off.
     * speaking stays set until the callback reports the tip.
     */
    protected void speakCoachTip(final String tip, boolean flush, boolean cached) {
        if (!isAdded()) return;
        if(TextUtils.isEmpty(tip)){
            return;
        }
        if (PrefsHelper.getBoolean(getActivity(), "enable_coach_tip", true)) {
            speaking = true;
            TtsManager.getInstance().speak(getActivity(), new TtsItem(tip, 1), flush, new ResultCallback() {
                @Override
                public void onResult(String result) {
                    // Both the live and the cached path report the text lowercased.
                    if (tip.equalsIgnoreCase(result)) {
                        speaking = false;
                    }
                }
            });
        }
    }

    /**
     * Shows the next exercise's name and its position. Timed exercises show their duration through
     * formatTime, with 30 seconds passed as 30000 ms, and rep exercises show "x" and the count, as
     * in "x 12".
     */
    private void setupExerciseTitle() {
        int total = actionData.actions.size();
        exerciseText.setText(actionData.getCurrentInfo().name);
        String time;
        if (actionData.isTimedAction()) {
            time = ThirtyDayUtils.formatTime(actionData.getCurrentAction().second * 1000);
        } else {
            time = "x " + actionData.getCurrentAction().second;
        }
        exerciseCountText.setText(time);
        // index is zero-based and is shown one-based. For example, index 2 of 10 shows
        // "3/10".
        nextText.setText(getString(R.string.td_next) + " " + (actionData.index + 1) + "/" + total);
    }

    /**
     * The bar counts 100 per exercise, so 10 exercises at index 3 show 300/1000. For 20 or fewer
     * exercises it adds one background segment each, screen width / count wide. The first segment
     * hides its divider and the last takes the remainder: 1080 px over 7 gives 154 each and 156
     * for the last.
     */
    private void setupProgressBar() {
        if (!isDataReady()) return;
        int total = actionData.actions.size();
        progressBar.setMax(100 * total);
        progressBar.setProgress(100 * actionData.index);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = (int) ((float) metrics.widthPixels / total);

        if (total <= 20) {
            for (int i = 0; i < total; i++) {
                View view;
                view = LayoutInflater.from(getActivity()).inflate(R.layout.td_item_progress_bg, null);
                if (i == 0) {

                    view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
                    view.findViewById(R.id.td_divide_line).setVisibility(View.GONE);
                } else if (i == total - 1) {
                    view.setLayoutParams(new ViewGroup.LayoutParams(metrics.widthPixels - (total - 1) * width, ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                progressBgLayout.addView(view);
            }
        }

    }
}
