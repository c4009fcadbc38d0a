/*
 * Adds a view model made on first use, plus an observeData step, to the fragment's setup order.
 */
package com.galrarel.aqzmsk.djfjs;

import androidx.lifecycle.ViewModel;

import com.bramerel.scanner.base.BaseFragment;

/** A {@link BaseFragment} with a view model made by {@link #createViewModel()}. */
public abstract class BaseVmFragment<VM extends ViewModel> extends BaseFragment {

    private VM viewModelInstance;

    public abstract VM createViewModel();

    /** The view model, created on first use. */
    public VM getViewModel() {
        // Created once, on the first call; later calls reuse it.
        if (viewModelInstance == null) {
            viewModelInstance = createViewModel();
        }
        return viewModelInstance;
    }

    /** Observes the view model's data; runs after initView, before refreshData. */
    public void observeData() {
    }

    @Override
    protected void onViewReady() {
        // Forced first so the hooks below find it ready.
        getViewModel();
        initView();
        // Observers are set before refreshData so they catch its results.
        observeData();
        refreshData();
    }
}
