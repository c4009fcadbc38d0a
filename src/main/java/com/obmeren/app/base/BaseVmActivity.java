package com.obmeren.app.base;

import android.os.Bundle;

import androidx.lifecycle.ViewModel;

/** A {@link BaseActivity} with a view model made by {@link #createViewModel()}. */
public abstract class BaseVmActivity<VM extends ViewModel> extends BaseActivity {

    private VM viewModelInstance;

    public abstract VM createViewModel();

    /** The view model, created on first use. */
    public VM getViewModel() {
        if (viewModelInstance == null) {
            viewModelInstance = createViewModel();
        }
        return viewModelInstance;
    }

    /** Observes the view model's data; runs after initView and initListener, before initData. */
    public void observeData() {
    }

    /** Sets listeners; runs right after initView. */
    public void initListener() {
    }

    /** Loads the data again after a failure. */
    public void onRetry() {
        initData();
    }

    @Override
    void onViewReady(Bundle savedInstanceState) {
        getViewModel();
        initView(savedInstanceState);
        initListener();
        observeData();
        initData();
    }
}
