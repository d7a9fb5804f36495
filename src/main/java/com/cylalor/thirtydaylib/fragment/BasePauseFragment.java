/*
 * Builds and toggles a pause overlay that sits inside a scroll view on the workout screen.
 * initData takes the shared workout state from the hosting LWDoActionActivity. showPauseScreen
 * then fills the overlay with the current action's animation, its name with reps or seconds, a
 * per-side note, the introduction, an optional video link, a segmented progress bar and a banner
 * ad, and makes the overlay visible. hidePauseScreen pauses the animation, hides the overlay and
 * calls the onPauseScreenHidden hook. Showing and hiding first check isDataReady, so nothing
 * appears until initData has found that state; subclasses supply pauseAnimation and
 * resumeAnimation.
 */
package com.cylalor.thirtydaylib.fragment;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.activity.LWDoActionActivity;
import com.cylalor.thirtydaylib.ads.BannerAdManager;
import com.cylalor.thirtydaylib.base.BaseFragment;
import com.cylalor.thirtydaylib.config.ExerciseResources;
import com.cylalor.thirtydaylib.model.IntPair;
import com.cylalor.thirtydaylib.model.ItemList;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.util.ActionPlayer;
import com.cylalor.thirtydaylib.util.EventLogger;
import com.cylalor.thirtydaylib.util.LocaleHelper;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;
import com.obrobex.firebase_analytics.FirebaseTracker;

public abstract class BasePauseFragment extends BaseFragment {

    public PositionListener listener;
    /**
     * Workout state shared with the host activity. It stays null when the host is another
     * activity, which makes isDataReady false and turns showing and hiding into no-ops.
     */
    protected LWDoActionActivity.WorkoutState actionData;

    private ScrollView pauseScrollView;
    private ImageView actionImageView;
    private LinearLayout progressBgLayout;
    private ProgressBar progressBar;
    private TextView timeCountText;
    private ImageButton backButton;
    private TextView actionNameText;
    private TextView alternationText;
    private LinearLayout watchVideoLayout;
    private TextView videoText;
    private TextView introduceText;

    /*动作帧动画播放器*/
    private ActionPlayer gifPlayer;
    private FrameLayout nativeAdLayout;

    public abstract void pauseAnimation();

    public abstract void resumeAnimation();

    @Override
    public void initData() {
        // The instanceof check keeps a different host from causing a ClassCastException;
        // actionData is left null instead.
        if (getActivity() instanceof LWDoActionActivity) {
            actionData = ((LWDoActionActivity) getActivity()).state;
        }
    }

    /**
     * Rebuilds every overlay view from the current action on each show. showPauseScreen calls it
     * before making the overlay visible, so the content always matches the action that is current
     * when the pause begins.
     */
    protected void setupPauseScreen() {
        if (!isDataReady()) {
            return;
        }
        findViews();
        /*创建gif渲染引擎*/
        ItemList imageGroup = ExerciseResources.getImageGroup(getActivity(),
                actionData.currentInfo.index);
        // The animation is drawn at 276 dp wide by 242 dp high, converted to pixels for this
        // device.
        gifPlayer = new ActionPlayer(getActivity(), actionImageView,
                imageGroup,
                ThirtyDayUtils.dpToPx(getActivity(), 276.0F),
                ThirtyDayUtils.dpToPx(getActivity(), 242.0F));

        gifPlayer.startPlayback();
        // Starts unpaused; hidePauseScreen pauses it again when the overlay closes.
        gifPlayer.setPaused(false);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click can still arrive after the fragment is detached, and hiding then would
                // touch a missing activity.
                if (!isAdded()) {
                    return;
                }
                hidePauseScreen();
            }
        });

        IntPair currentAction = actionData.getCurrentAction();
        ActionInfo currentInfo = actionData.getCurrentInfo();
        boolean isTimedAction = actionData.isTimedAction();
        // 左右侧动作需要额外显示
        if (!isTimedAction && currentInfo.eachSide) {
            alternationText.setVisibility(View.VISIBLE);
            String alternationText = getString(R.string.td_each_side) + " x "
                    + currentAction.second / 2;
            // Right-to-left languages get the count first and right-aligned text, so it reads in
            // the expected order.
            if (LocaleHelper.isRtlLanguage(getActivity())) {
                this.alternationText.setGravity(Gravity.RIGHT);
                alternationText = (currentAction.second / 2 + " x "
                        + getString(R.string.td_each_side));
            }
            this.alternationText.setText(alternationText);
        } else {
            alternationText.setVisibility(View.GONE);
        }

        videoText.getPaint().setUnderlineText(true);
        String introduction = ThirtyDayUtils.getActionIntroduction(getActivity(),
                currentInfo.index);
        ThirtyDayUtils.setTextSafe(introduceText, introduction);
        // The video link shows only when the action has a video url; the click handler opens
        // that same url.
        if (TextUtils.isEmpty(actionData.getVideoUrl(getActivity()))) {
            watchVideoLayout.setVisibility(View.GONE);
        } else {
            watchVideoLayout.setVisibility(View.VISIBLE);
        }
        watchVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (!isDataReady()) {
                        return;
                    }

                    String introVideo = actionData.getVideoUrl(getActivity());
                    ThirtyDayUtils.openYoutube(getActivity(), introVideo);
                    String currentActionNameStr = actionData.getCurrentInfo().name;
                    EventLogger.logEvent(getActivity(), "DoActionActivity", "暂停界面点击看视频", "" + currentActionNameStr);
                    FirebaseTracker.logEvent(getActivity(), "DoActionActivity-暂停界面点击看视频");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        actionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAdded()) {
                    return;
                }
                hidePauseScreen();
            }
        });

        int actionCount = actionData.actions.size();

        // Each action owns 100 units of the bar, and every action before the current one counts as
        // done: with 5 actions at index 2, the progress is 200 of 500, or 40%.
        progressBar.setMax(actionCount * 100);
        progressBar.setProgress(100 * actionData.index);
        // The width of one segment is the screen width divided by the action count, truncated to
        // whole pixels.
        int w = (int) ((float) getResources().getDisplayMetrics().widthPixels / actionCount);
        // Dividers are drawn only for 20 actions or fewer; past that the segments would be too
        // narrow to tell apart. The segments of an earlier pause are cleared first.
        progressBgLayout.removeAllViews();
        if (actionCount <= 20) {
            for (int j = 0; j < actionCount; j++) {
                // 添加间隔条
                @SuppressLint("InflateParams") View mIndicatorView = LayoutInflater.from(getActivity()).inflate(R.layout.td_item_progress_bg, null);
                // The first segment hides its divider because nothing lies to its left.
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

        // Shows an ad if one is ready now, and registers a listener on the shared manager to fill
        // the same layout when an ad finishes loading later.
        BannerAdManager.getInstance().showAd(getActivity(),nativeAdLayout);
        BannerAdManager.getInstance().setListener(new BannerAdManager.AdLoadedListener() {
            @Override
            public void onAdLoaded() {
                try{
                    // The ad may load after the user has left, and showing it then would use a
                    // missing activity.
                    if (!isAdded()){
                        return;
                    }

                    BannerAdManager.getInstance().showAd(getActivity(),nativeAdLayout);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The ids carry a _pause suffix so they point at the overlay's own views, not the ones in a
     * subclass layout.
     */
    private void findViews() {
        actionImageView = findView(R.id.iv_action_imgs_pause);
        progressBgLayout = findView(R.id.td_progress_bg_layout_pause);
        progressBar = findView(R.id.td_progress_pause);
        timeCountText = findView(R.id.td_time_count_pause);
        backButton = findView(R.id.td_btn_back_pause);
        actionNameText = findView(R.id.tv_action_pause);
        alternationText = findView(R.id.tv_alternation_pause);
        watchVideoLayout = findView(R.id.btn_watch_info_video_pause);
        videoText = findView(R.id.text_video_pause);
        introduceText = findView(R.id.tv_introduce_pause);
        nativeAdLayout = findView(R.id.native_ad_layout_pause);
    }

    /**
     * Does nothing unless the layout contains the td_sl_pause scroll view. This method is where
     * pauseScrollView gets assigned, so hidePauseScreen depends on it having run first.
     */
    public void showPauseScreen() {
        if (!isDataReady()) {
            return;
        }

        pauseScrollView = findView(R.id.td_sl_pause);
        if (pauseScrollView == null) {
            return;
        }
        setupPauseScreen();

        pauseScrollView.setVisibility(View.VISIBLE);

        // Rep actions read "name x 12"; timed actions replace that with "name 30s".
        String currentAction = actionData.getCurrentInfo().name + " x "
                + actionData.getCurrentAction().second;
        if (actionData.isTimedAction()) {
            currentAction = actionData.getCurrentInfo().name + " "
                    + actionData.getCurrentAction().second + "s";
        }
        ThirtyDayUtils.setTextSafe(actionNameText, currentAction);

        // A long introduction may have left the view scrolled down during an earlier pause, so
        // each pause opens at the top.
        pauseScrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    public void hidePauseScreen() {
        if (!isDataReady()) {
            return;
        }
        // gifPlayer is null until the overlay has been set up once.
        if (gifPlayer != null) {
            gifPlayer.setPaused(true);
        }
        pauseScrollView.setVisibility(View.GONE);
        onPauseScreenHidden();
    }

    /**
     * Returns an empty string for null, so callers can compare the result without a null check.
     */
    protected String toLowerSafe(String s) {
        return s != null ? s.toLowerCase() : "";
    }

    /**
     * Every part of the state used by the overlay must be present, and the fragment must be
     * attached. The action list is checked only for null, not for size.
     */
    protected boolean isDataReady() {
        return isAdded()
                && actionData != null
                && actionData.actions != null
                && actionData.getCurrentAction() != null
                && actionData.getCurrentInfo() != null;
    }

    /**
     * Subclasses override this to react after the overlay closes; by then the animation is already
     * paused.
     */
    protected void onPauseScreenHidden() { }

    /**
     * Writes the index straight into the host activity. The cast assumes the host is
     * LWDoActionActivity.
     */
    public void setCurrentPosition(int pos) {
        if (!isAdded()) {
            return;
        }
        ((LWDoActionActivity) getActivity()).actionIndex = pos;
    }

    public static interface PositionListener {
        public abstract void onPositionSelected(int index);
    }

    public void setPositionListener(PositionListener listener) {
        this.listener = listener;
    }

    /**
     * Releases the animation player before the base class tears down the fragment.
     */
    @Override
    public void onDestroy() {
        if (gifPlayer != null) {
            gifPlayer.destroy();
        }
        super.onDestroy();
    }

}
