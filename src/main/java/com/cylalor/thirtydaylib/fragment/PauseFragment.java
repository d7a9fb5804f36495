/*
 * Shows the rest screen during a workout. initData loads the shared state through the base class,
 * records when the pause began, and sets the background. It then sizes and starts a small
 * animation of the current action, shows "position/total name" and a banner ad, and posts the
 * segmented progress bar for later. The resume button asks the host to show its stage fragment and
 * logs how long the pause lasted. pauseAnimation and resumeAnimation toggle the player, and
 * onDestroy releases it before the timer base cleans up.
 */
package com.cylalor.thirtydaylib.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylalor.exerciseanalytics_lib.ExerciseAnalytics;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ads.BannerAdManager;
import com.cylalor.thirtydaylib.activity.LWDoActionActivity;
import com.cylalor.thirtydaylib.config.ExerciseResources;
import com.cylalor.thirtydaylib.model.ItemList;
import com.cylalor.thirtydaylib.util.ActionPlayer;
import com.cylalor.thirtydaylib.util.EventLogger;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;
import com.obrobex.firebase_analytics.FirebaseTracker;

public class PauseFragment extends BaseTimerFragment {

    private ImageView resumeButton;
    private TextView exerciseNameText;
    private ImageView exerciseImage;
    private ActionPlayer restGifPlayer;

    private LinearLayout progressBgLayout;
    private ProgressBar progressBar;
    private TextView timeText;

    private CardView nativeAdCard;
    private LinearLayout rootLayout;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_pause;
    }

    @Override
    public void bindViews() {
        progressBar = findView(R.id.td_progress);
        progressBgLayout = findView(R.id.td_progress_bg_layout);
        timeText = findView(R.id.tv_time);
        resumeButton = findView(R.id.btn_resume);
        exerciseNameText = findView(R.id.tv_exercise);
        exerciseImage = findView(R.id.iv_exercise);
        nativeAdCard = findView(R.id.ly_native_ad);
        rootLayout = findView(R.id.ly_root);
    }

    /**
     * Set when initData runs; the resume click subtracts it from the current time to get the pause
     * length in milliseconds.
     */
    private long startTime;

    @Override
    public void initData() {
        super.initData();
        startTime = System.currentTimeMillis();

        try {
            // Decoding the background can run out of memory; the screen then goes on without it.
            rootLayout.setBackgroundResource(R.drawable.bg_exercise_rest);
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        }

        if (!isDataReady()) {
            return;
        }

        float density = activity.getResources().getDisplayMetrics().density;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams layoutParams = exerciseImage.getLayoutParams();
        // The image is fixed at 98 dp wide by 86 dp high, and the same pixel size is handed to the
        // player.
        int pxHeight = ThirtyDayUtils.dpToPx(getActivity(), 86.0F);
        int pxWidth = ThirtyDayUtils.dpToPx(getActivity(), 98.0F);
        layoutParams.height = pxHeight;
        layoutParams.width = pxWidth;

        exerciseImage.setLayoutParams(layoutParams);

        // The frames can exhaust memory. restGifPlayer then stays null, and the null checks in
        // pauseAnimation and resumeAnimation skip it.
        try {
            ItemList imageGroup = ExerciseResources.getImageGroup(getActivity(),
                    actionData.currentInfo.index);
            restGifPlayer = new ActionPlayer(activity, exerciseImage, imageGroup,
                    pxWidth, pxHeight);
            restGifPlayer.startPlayback();
            restGifPlayer.setPaused(false);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(activity, "暂停界面", "点击play", "");
                FirebaseTracker.logEvent(activity, "暂停界面-点击play");
                try {
                    ((LWDoActionActivity) getActivity()).showStageFragment();
                    // Starting at 10,000 ms and clicking at 25,500 ms logs 15,500 ms, tagged with
                    // "exercise", the day position, the action index and the first value of the
                    // current action.
                    long pauseTime = System.currentTimeMillis() - startTime;

                    ExerciseAnalytics.logPause(getActivity(), pauseTime,
                            new String[]{"exercise",
                            "" + ThirtyDayUtils.getDayPos(getActivity()),
                            "" + actionData.index,
                            "" + actionData.currentAction.first});

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        int actionCount = actionData.actions.size();
        // Positions count from 1, so index 2 of 8 actions reads "3/8" followed by the action name.
        exerciseNameText.setText((actionData.index + 1) + "/" + String.valueOf(actionCount) +
                " " + actionData.getCurrentInfo().name);

        // 获取广告
        if (BannerAdManager.getInstance().showAd(activity, nativeAdCard)) {
            nativeAdCard.setVisibility(View.VISIBLE);
        }

        BannerAdManager.getInstance().setListener(new BannerAdManager.AdLoadedListener() {
            @Override
            public void onAdLoaded() {
                try {
                    // The ad may finish loading after this screen is gone.
                    if (!isAdded()) {
                        return;
                    }
                    nativeAdCard.setVisibility(View.VISIBLE);
                    BannerAdManager.getInstance().showAd(activity, nativeAdCard);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Posting defers the bar until the current message finishes, so it is built after this
        // setup; isDataReady is checked again when it runs.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setupProgressBar();
            }
        });
    }

    @Override
    public void invalidateTimerView() {
        super.invalidateTimerView();
    }

    @Override
    public void pauseAnimation() {
        if (restGifPlayer != null) {
            restGifPlayer.setPaused(true);
        }
    }

    @Override
    public void resumeAnimation() {
        // Playback is restarted before it is unpaused.
        if (restGifPlayer != null) {
            restGifPlayer.startPlayback();
            restGifPlayer.setPaused(false);
        }
    }

    @Override
    public void onDestroy() {
        // The player is released first, and super.onDestroy then cancels the timer.
        if (restGifPlayer != null) {
            restGifPlayer.destroy();
        }

        super.onDestroy();
    }

    private void setupProgressBar() {
        if (!isDataReady()) {
            return;
        }
        int actionCount = actionData.actions.size();

        progressBar.setMax(actionCount * 100);
        progressBar.setProgress(100 * actionData.index);

        // Uses the same split as the pause overlay: 4 actions on a 1080 px screen give w = 270,
        // and the last segment is 1080 − 270 × 3 = 270.
        int w = (int) ((float) getResources().getDisplayMetrics().widthPixels / actionCount);
        // Above 20 actions no segments are drawn, because they would be too narrow to tell apart.
        if (actionCount <= 20) {
            for (int j = 0; j < actionCount; j++) {
                // 添加间隔条
                @SuppressLint("InflateParams") View mIndicatorView = LayoutInflater.from(getActivity()).inflate(R.layout.td_item_progress_bg, null);
                if (j == 0) {
                    // 第一个TAB
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
                    mIndicatorView.setLayoutParams(lp);
                    mIndicatorView.findViewById(R.id.td_divide_line).setVisibility(View.GONE);
                } else if (j == actionCount - 1) {
                    // 最后一个
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(getResources().getDisplayMetrics().widthPixels - w * (actionCount - 1), ViewGroup.LayoutParams.MATCH_PARENT);
                    mIndicatorView.setLayoutParams(lp);
                } else {
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
                    mIndicatorView.setLayoutParams(lp);
                }
                progressBgLayout.addView(mIndicatorView);
            }
        }

    }
}
