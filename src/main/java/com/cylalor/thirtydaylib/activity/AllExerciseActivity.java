/*
 * Hosts an ExerciseListFragment in the ly_fragment container and sets up no views or listeners of
 * its own.
 */
package com.cylalor.thirtydaylib.activity;

import com.cylalor.thirtydaylib.R;
import com.cylalor.thirtydaylib.base.BaseActivity;
import com.cylalor.thirtydaylib.fragment.ExerciseListFragment;

/**
 * Lists every exercise of the plans, through ExerciseListFragment.
 */
public class AllExerciseActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.td_activity_lw_doaction;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        // Uses replace rather than add, so running initData again leaves one fragment in the
        // container instead of stacking a second one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.ly_fragment, new ExerciseListFragment()).commit();
    }

    @Override
    public void initListeners() {
    }

    @Override
    public String getActivityName() {
        return "AllExerciseActivity";
    }
}
