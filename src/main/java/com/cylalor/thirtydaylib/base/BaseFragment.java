package com.cylalor.thirtydaylib.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base screen part: inflates getLayoutId(), then calls bindViews, initViews and initData in that
 * order each time the view is created, so a fragment that is shown again sets itself up again.
 */
public abstract class BaseFragment extends Fragment {

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        initViews();
        initData();
    }

    public void bindViews() {
    }

    public void initViews() {
    }

    public void initData() {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return getView() == null ? null : (T) getView().findViewById(id);
    }

    /** True while the fragment is attached to its activity. */
    public boolean isSafe() {
        return isAdded() && getActivity() != null;
    }
}
