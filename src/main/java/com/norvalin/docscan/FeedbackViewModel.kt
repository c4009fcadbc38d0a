package com.norvalin.docscan

import androidx.lifecycle.MutableLiveData
import app.identity.data.service.IdentityService
import com.ajshd.lkisjf.FeedbackRequest
import com.ajshd.lkisjf.qoaksd.NetworkResult
import com.base.docscan.viewmodel.LaunchViewModel

/** Sends the feedback form; resultData gets the backend's reply, or the failure's message. */
class FeedbackViewModel(private val identityService: IdentityService) : LaunchViewModel() {
    val resultData = MutableLiveData<String>()

    fun submitFeedback(request: FeedbackRequest) = launchUI {
        when (val result = identityService.feedback(request)) {
            is NetworkResult.Success -> resultData.value = result.data
            is NetworkResult.ErrorMessage -> resultData.value = result.message
        }
    }
}
