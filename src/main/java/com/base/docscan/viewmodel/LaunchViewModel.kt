/*
 * Gives subclass view models a helper that runs a suspend block in viewModelScope, so the returned
 * Job is cancelled when the view model is cleared.
 */
package com.base.docscan.viewmodel

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class LaunchViewModel() : ViewModel(), LifecycleObserver {
    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job {
        return viewModelScope.launch {
            this.block()
        }
    }

}
