/*
 * Lists each distinct action used across the days of one workout category. initData loads the
 * actions on a background thread, and refreshHandler then rebuilds the list adapter on the main
 * thread. Tapping a row opens ActionPreviewActivity with the tapped position and the whole list.
 * The category, set through setCategory or restored, and the scroll position both survive
 * recreation through the saved-instance bundle.
 */
package com.cylalor.thirtydaylib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.ThirtyDayManager;
import com.cylalor.thirtydaylib.activity.ActionPreviewActivity;
import com.cylalor.thirtydaylib.base.BaseFragment;
import com.cylalor.thirtydaylib.model.ExerciseItem;
import com.cylalor.thirtydaylib.model.ActionInfo;
import com.cylalor.thirtydaylib.common.DebouncedItemClickListener;
import com.cylalor.thirtydaylib.ui.adapter.CommonAdapter;
import com.cylalor.thirtydaylib.ui.adapter.ViewHolder;
import com.cylalor.thirtydaylib.util.EventLogger;
import com.cylalor.thirtydaylib.util.ThirtyDayUtils;
import com.obrobex.firebase_analytics.FirebaseTracker;

import java.util.ArrayList;
import java.util.HashMap;

public class ExerciseListFragment extends BaseFragment {

    public static int TYPE_NONE = 0;
    public static int TYPE_LEVEL_ONE = 1;
    public static int TYPE_LEVEL_TWO = 2;
    public static int TYPE_LEVEL_THREE = 3;
    public static String PAGE_NAME_KEY = "page_name";

    private ListView exerciseList;
    private CommonAdapter<ActionInfo> exerciseAdapter;
    /**
     * The loader thread replaces this list with a new object instead of filling it in place, so
     * the adapter has to be rebuilt after loading.
     */
    private ArrayList<ActionInfo> exerciseItems = new ArrayList();
    /**
     * First visible row to restore; 0 means the top.
     */
    private int scrollPosition;
    /**
     * Indexes both ThirtyDayManager's categories and the first dimension of levelCodes.
     */
    private int lastCategory;
    private LinearLayout loadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                int scrollPos = savedInstanceState.getInt("scrollPos");
                // getInt yields 0 for an absent key, so only nonzero values are taken; otherwise
                // the fields keep what they hold.
                if (scrollPos != 0) {
                    scrollPosition = scrollPos;
                }
                int last = savedInstanceState.getInt("lastCategory");
                if (last != 0) {
                    lastCategory = last;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onCreate(savedInstanceState);
    }

    public void setCategory(int interInt) {
        this.lastCategory = interInt;
    }

    @Override
    public int getLayoutId() {
        return R.layout.td_fragment_exercise_list;
    }

    @Override
    public void bindViews() {
        exerciseList = findView(R.id.listview);
        loadingLayout = findView(R.id.progressbar);
    }

    @Override
    public void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                exerciseItems = loadExercises(lastCategory);
                // Message 0 sends the reload over to the main thread, where views may be touched.
                refreshHandler.sendEmptyMessage(0);
            }
        }).start();
        // Builds the adapter on the current, still empty list, so the loading view shows as the
        // empty view while the thread runs.
        setupAdapter();
        /*返回到详情的时候设置默认位置  */
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scrollPosition != 0) {
                    exerciseList.setSelection(scrollPosition);
                }
            }
        }, 200);
    }


    private void setupAdapter() {
        if (!isAdded()) {
            return;
        }
        exerciseAdapter = new CommonAdapter<ActionInfo>(getActivity(), exerciseItems, R.layout.td_item_exercise_list_2) {
            @Override
            public void convert(ViewHolder helper, ActionInfo item, int position) {

                // An id with no matching info in loadExercises leaves a null entry, and its row is
                // skipped here.
                if (item == null) {
                    return;
                }
                ImageView iv_action_icon = helper.getView(R.id.iv_action_icon);
                helper.setText(R.id.tv_title, item.name);
                Uri iconUri = ThirtyDayUtils.getIconUri(String.valueOf(item.index));
                // The icon is looked up from the action's index, and no image is loaded when no
                // URI comes back.
                if (iconUri != null) {
                    Glide.with(ExerciseListFragment.this.getActivity())
                            .load(iconUri)
                            .into(iv_action_icon);
                }
            }
        };
        exerciseList.setEmptyView(loadingLayout);
        exerciseList.setAdapter(exerciseAdapter);
        // setAdapter scrolls back to the top, so the restored position is applied again.
        if (scrollPosition != 0) {
            exerciseList.setSelection(scrollPosition);
        }
        exerciseList.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventLogger.logEvent(getActivity(), "exercise list页面", "点击第" + position + "项", "");
                FirebaseTracker.logEvent(getActivity(), "exercise list页面-点击第" + position + "项");
                // The position indexes exerciseItems directly, because the adapter wraps that same
                // list.
                ActionInfo itemData = exerciseItems.get(position);
                /*到详情activity*/
                Intent intent = new Intent(getActivity(), ActionPreviewActivity.class);
                intent.putExtra("pos", position);
                // The whole list travels in the intent as a Serializable ArrayList, so its
                // elements must be serializable too.
                intent.putExtra("action_list", exerciseItems);
                startActivity(intent);
            }
        });
    }

    private ArrayList<ActionInfo> loadExercises(int pos) {
        // Taken once, because the user may leave the screen while this thread runs.
        Activity activity = getActivity();
        if (!isAdded() || activity == null) {
            return new ArrayList();
        }
        ArrayList<ActionInfo> data = new ArrayList();
        // Each exercise entry stands for one day, and day i's action codes are at
        // levelCodes[pos][i].
        ArrayList<ExerciseItem> levels = ThirtyDayManager.getInstance(activity.getApplicationContext()).categories.get(pos).exercises;
        HashMap<Integer, ActionInfo> result = new HashMap();
        HashMap<Integer, Object> allActions = new HashMap();
        for (int i = 0; i < levels.size(); i++) {
            /*一个分组的每一天的所有动作  */
            allActions.putAll(ThirtyDayManager.getInstance(activity.getApplicationContext()).parseActionIds(
                    ThirtyDayManager.getInstance(activity.getApplicationContext()).levelCodes[pos][i]));
        }
        HashMap<Integer, ActionInfo> actionInfos = ThirtyDayManager.getInstance(activity.getApplicationContext()).loadActionInfos();
        for (Integer tempId : allActions.keySet()) {
            result.put(tempId, actionInfos.get(tempId));
        }
        // The order follows HashMap iteration, not the order of the days.
        for (Integer tempId : result.keySet()) {
            data.add(result.get(tempId));
        }
        return data;
    }

    /**
     * Runs on the thread that created the fragment, which is where setupAdapter expects to run.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setupAdapter();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved before bindViews has run.
        if (exerciseList == null) {
            return;
        }
        try {
            // Only a nonzero position is stored, which matches the zero check on restore.
            if (exerciseList.getFirstVisiblePosition() != 0) {
                outState.putInt("scrollPos", exerciseList.getFirstVisiblePosition());
            }
            outState.putInt("lastCategory", lastCategory);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }
}
