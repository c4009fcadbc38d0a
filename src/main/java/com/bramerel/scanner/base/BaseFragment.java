/*
 * Fixes the order of a fragment's setup. onCreateView inflates the view, then onViewReady runs the
 * hooks once the view exists; subclasses override onViewReady to add steps.
 */
package com.bramerel.scanner.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** Base of every tab fragment: inflates {@link #getLayoutId()}, then runs initView and refreshData. */
public abstract class BaseFragment extends Fragment {

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void refreshData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so initView can look up its children.
        onViewReady();
    }

    /** Runs the hooks once the view exists; BaseVmFragment puts observeData in between. */
    protected void onViewReady() {
        initView();
        refreshData();
    }
}
