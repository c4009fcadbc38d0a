/*
 * A LaunchViewModel subclass holding a private MutableLiveData that accepts any nullable value.
 */
package com.norvalin.docscan

import androidx.lifecycle.MutableLiveData
import app.data.repository.RemoteRepository
import com.base.docscan.viewmodel.LaunchViewModel

class InstallAppViewModel(installAppRepository: RemoteRepository):
    LaunchViewModel(){
    private val install          = MutableLiveData<Any?>()
}
