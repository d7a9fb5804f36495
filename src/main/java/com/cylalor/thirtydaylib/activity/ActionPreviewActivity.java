/*
 * Displays one ActionInfo at a time from a list passed in the starting intent, beginning at index
 * pos. initData reads the list and index, then calls showAction. Each arrow click moves pos by one
 * and calls showAction again. showAction fills the texts and the counter, enables only the arrows
 * that lead to an existing entry, and swaps in a new ActionPlayer for the frames. The current
 * player is stopped when it is replaced and destroyed in onDestroy.
 */
package com.cylalor.thirtydaylib.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.config.ExerciseResources;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.util.ActionPlayer;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;

import java.util.ArrayList;

/**
 * Shows one exercise of the "action_list" extra at a time, starting at "pos": its frames, name and
 * introduction; the arrows page to the previous and next exercise.
 */
public class ActionPreviewActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<ActionInfo> actions;
    private int pos;
    private ImageView exerciseImage;
    private TextView titleText, detailText, posText;
    private View previousButton, nextButton;
    private ActionPlayer player;

    @Override
    public int getLayoutId() {
        return R.layout.td_activity_action_preview;
    }

    @Override
    public void initViews() {
        exerciseImage = findViewById(R.id.iv_exercise);
        titleText = findViewById(R.id.tv_title);
        detailText = findViewById(R.id.tv_detail);
        posText = findViewById(R.id.tv_pos);
        previousButton = findViewById(R.id.btn_previous);
        nextButton = findViewById(R.id.btn_next);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initData() {
        // The starting intent must carry this list, because showAction indexes it directly, so pos
        // (default 0) must lie within it.
        actions = (ArrayList<ActionInfo>) getIntent().getSerializableExtra("action_list");
        pos = getIntent().getIntExtra("pos", 0);
        showAction();
    }

    @Override
    public void initListeners() {
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than next moves back; because showAction disables each arrow at its end
        // of the list, pos stays between 0 and size - 1.
        pos += v == nextButton ? 1 : -1;
        showAction();
    }

    private void showAction() {
        ActionInfo action = actions.get(pos);
        ThirtyDayUtils.setTextSafe(titleText, action.name);
        ThirtyDayUtils.setTextSafe(detailText, ThirtyDayUtils.getActionIntroduction(this, action.index));
        // One-based counter: pos 2 in a list of 5 reads "3/5".
        posText.setText((pos + 1) + "/" + actions.size());
        previousButton.setEnabled(pos > 0);
        nextButton.setEnabled(pos < actions.size() - 1);

        // The previous player is stopped before its replacement starts on the same ImageView.
        if (player != null) {
            player.stop(false);
        }
        int size = ThirtyDayUtils.dpToPx(this, 240);
        player = new ActionPlayer(this, exerciseImage, ExerciseResources.getImageGroup(this, action.index), size, size);
        player.startPlayback();
        player.setPaused(false);
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.destroy();
        }
        super.onDestroy();
    }

    @Override
    public String getActivityName() {
        return "ActionPreviewActivity";
    }
}
