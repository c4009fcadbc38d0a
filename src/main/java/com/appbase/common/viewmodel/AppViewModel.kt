package com.appbase.common.viewmodel

import androidx.lifecycle.ViewModel
import app.data.repository.Settings

/** The app-wide view model, over the app's settings. */
class AppViewModel(val settings: Settings) : ViewModel()
