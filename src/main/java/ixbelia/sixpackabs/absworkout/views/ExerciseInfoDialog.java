/*
 * Shows a dialog that steps through a list of exercises one at a time, each with a looping frame
 * animation, title, detail text, a position counter and an optional video button. The list and
 * starting index come in through the constructor. onCreateView sizes the dialog from the screen,
 * binds the views and calls showExercise, which looks up the tip and image frames for the exercise
 * id at the current position. The previous and next arrows change position, updateArrows clamps it
 * to the list bounds, and showExercise redraws, stopping the old ActionPlayer before starting a
 * new one; onDestroy releases the last player.
 */
package ixbelia.sixpackabs.absworkout.views;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zj.lib.guidetips.ExerciseInfo;
import com.cylalor.thirtydaylib.config.ExerciseResources;
import com.cylalor.thirtydaylib.model.IntPair;
import com.cylalor.thirtydaylib.model.ItemList;
import com.cylalor.thirtydaylib.util.ActionPlayer;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;
import com.obrobex.firebase_analytics.FirebaseTracker;

import java.util.ArrayList;

import ixbelia.sixpackabs.absworkout.R;

public class ExerciseInfoDialog extends DialogFragment implements
        View.OnClickListener {
    /**
     * Exercises to page through; each pair's first value is the id used to look up tips and image
     * frames. Null when the fragment was built with the no-argument constructor.
     */
    private ArrayList<IntPair> exercises;
    private IntPair exercise;
    private ExerciseInfo guideTip;
    private ActionPlayer exerciseAnimator;
    /**
     * Zero-based index into exercises; updateArrows keeps it between 0 and size minus one.
     */
    private int position;
    private ImageView exerciseImage, previousButton, nextButton, videoView;
    private TextView titleView, detailView, currentPosView, totalPosView;
    private Button closeButton;
    private ScrollView scrollView;
    /**
     * Pixel size fixed in onCreateView; the image height and animation frame size are derived from
     * dialogWidth, so showExercise must run after it is set.
     */
    private int dialogWidth;
    private int dialogHeight;

    /**
     * Android recreates fragments through this constructor, which leaves exercises null, so
     * showExercise then draws nothing.
     */
    public ExerciseInfoDialog() {
        super();
    }

    @SuppressLint("ValidFragment")
    public ExerciseInfoDialog(ArrayList<IntPair> exercises, int position) {
        super();
        this.exercises = exercises;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a 1080 x 1920 screen the dialog becomes 945 x 1344 pixels: seven eighths of the
        // width and 70 percent of the height.
        int screenWidth = getResources().getDisplayMetrics().widthPixels; // 水平像素数
        int screenHeight = getResources().getDisplayMetrics().heightPixels;// 垂直像素数

        // 设置自定义对话框大小
        dialogWidth = screenWidth * 7 / 8;
        dialogHeight = screenHeight * 70 / 100;

        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_exercise_info, container);
        LinearLayout rootView = view.findViewById(R.id.ly_root);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(dialogWidth,dialogHeight));
        bindViews(view);
        // The views must be bound first, because showExercise writes to them directly.
        showExercise();
        // 背景透明
        getDialog()
                .getWindow()
                .setBackgroundDrawableResource(R.color.no_color);
        getDialog().getWindow().requestFeature(
                Window.FEATURE_NO_TITLE);
        return view;
    }

    private void bindViews(View view) {
        exerciseImage = view.findViewById(R.id.iv_exercise);
        titleView = view.findViewById(R.id.tv_title);
        detailView = view.findViewById(R.id.tv_detail);
        currentPosView = view.findViewById(R.id.tv_pos_curr);
        totalPosView = view.findViewById(R.id.tv_pos_total);
        closeButton = view.findViewById(R.id.btn_close);
        previousButton = view.findViewById(R.id.btn_previous);
        nextButton = view.findViewById(R.id.btn_next);
        videoView = view.findViewById(R.id.iv_video);
        scrollView = view.findViewById(R.id.scrollView);
    }

    @Override
    public void onDestroy() {
        if (exerciseAnimator != null) {
            exerciseAnimator.destroy();
        }
        super.onDestroy();
    }

    /**
     * Redraws the dialog for the exercise at position, returning early when detached or without a
     * list. The views are only updated when both the tip and the image group exist for the
     * exercise id; otherwise they stay as they were.
     */
    public void showExercise() {
        if (!isAdded()) {
            return;
        }
        if (exercises == null) {
            return;
        }

        exercise = exercises.get(position);

        if (exercise != null) {
            guideTip = ExerciseResources.getGuideTips(getActivity()).get(exercise.first);
            if (guideTip != null) {
                if (exerciseAnimator != null) {
                    // Stopping the previous player first keeps only one animation running on the
                    // shared image view.
                    exerciseAnimator.stop(false);
                }
                ItemList itemList;

                // With a 945-pixel-wide dialog the image area is 378 pixels tall and each
                // animation frame is drawn at 315 x 315.
                exerciseImage.getLayoutParams().height = dialogWidth * 4 / 10;
                // 设置动画
                itemList = ExerciseResources.getImageGroup(getActivity(), exercise.first);
                if (itemList != null) {
                    exerciseAnimator = new ActionPlayer(getActivity(), exerciseImage, itemList, dialogWidth / 3, dialogWidth / 3);
                    exerciseAnimator.startPlayback();
                    exerciseAnimator.setPaused(false);

                    ThirtyDayUtils.setTextSafe(titleView, guideTip.name);
                    ThirtyDayUtils.setTextSafe(detailView, guideTip.description);
                    // The counter is one-based, so position 0 in a list of 12 reads "1" and "/12".
                    ThirtyDayUtils.setTextSafe(currentPosView, (position + 1) + "");
                    ThirtyDayUtils.setTextSafe(totalPosView, "/" + exercises.size());
                    updateArrows();

                    // Setting a listener replaces the previous one, so redrawing does not stack
                    // them.
                    nextButton.setOnClickListener(this);
                    previousButton.setOnClickListener(this);
                    closeButton.setOnClickListener(this);
                    videoView.setOnClickListener(this);

                    if (TextUtils.isEmpty(guideTip.videoUrl)) {
                        videoView.setVisibility(View.GONE);
                    } else {
                        videoView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // On screens 480 pixels wide or narrower the scrollbar stays visible instead of fading.
        if(getResources().getDisplayMetrics().widthPixels <= 480){
            scrollView.setScrollbarFadingEnabled(false);
        }

        scrollView.scrollTo(0, 0);                      //滑动的话恢复起始位置
    }

    /**
     * Ignores a null manager or a dialog already on screen, and prints instead of rethrowing any
     * exception from showing, so repeated or late calls do not crash the caller.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager == null) {
            return;
        }
        if (getDialog() != null && getDialog().isShowing()) {
            return;
        }
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every dismissal goes through the state-loss variant, which may run after the host has saved
     * its state.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            if (getDialog() != null && getDialog().isShowing()) {
                super.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the arrow icons and pulls position back inside the list. The arrows keep their
     * listeners while shown as disabled, so a previous tap at index 0 moves position to -1 and
     * this restores it to 0 before showExercise reads the list.
     */
    private void updateArrows() {
        if (position <= 0) {
            position = 0;
            previousButton.setImageResource(R.drawable.ic_pre_disable);
            previousButton.setBackgroundResource(R.color.no_color);
        } else {
            previousButton.setImageResource(R.drawable.ic_pre);
        }

        // For a list of 5, position 5 after a next tap is reset to 4; with a single exercise both
        // arrows show as disabled.
        if (position >= exercises.size() - 1) {
            position = exercises.size() - 1;
            nextButton.setImageResource(R.drawable.ic_next_disable);
            nextButton.setBackgroundResource(R.color.no_color);
        } else {
            nextButton.setImageResource(R.drawable.ic_next);
        }
    }

    @Override
    public void onClick(View v) {
        if (!isAdded()) {
            return;
        }
        // exercise is only set once showExercise has run, so clicks before the first draw are
        // ignored.
        if (exercises == null || exercise == null) {
            return;
        }
        if (v.getId() == R.id.btn_previous) {
            FirebaseTracker.logEvent(getActivity(), "DialogExerciseInfo-点击pre");
            // Order matters: position is changed, then clamped, then the view redrawn with the
            // clamped index.
            position--;
            updateArrows();
            showExercise();
        } else if (v.getId() == R.id.btn_next) {
            FirebaseTracker.logEvent(getActivity(), "DialogExerciseInfo-点击next");
            position++;
            updateArrows();
            showExercise();
        } else if (v.getId() == R.id.btn_close) {
            FirebaseTracker.logEvent(getActivity(), "DialogExerciseInfo-点击close");
            dismiss();
        } else if (v.getId() == R.id.iv_video) {
            FirebaseTracker.logEvent(getActivity(), "DialogExerciseInfo-点击video");
            // guideTip is null when the current exercise has no tip, and then no video is opened.
            if (exercises == null
                    || exercise == null || guideTip == null) {
                return;
            }
            ThirtyDayUtils.openYoutube(getActivity(), guideTip.videoUrl);
        }
    }
}
