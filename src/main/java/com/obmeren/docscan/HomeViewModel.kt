package com.obmeren.docscan

import app.data.repository.Repository
import com.base.docscan.viewmodel.LaunchViewModel

/** The home tab's view model, over the login repository. */
class HomeViewModel(val repository: Repository) : LaunchViewModel()
