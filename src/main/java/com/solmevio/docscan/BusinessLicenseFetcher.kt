/*
 * Wraps one business-license request as a suspend function. The token and body are fixed at
 * construction and sent to the view model's camera repository when invoked.
 */
package com.solmevio.docscan

import com.ajshd.lkisjf.BusinessLicenseResponse
import com.ajshd.lkisjf.qoaksd.NetworkResult as HttpResult
import com.norvalin.docscan.PhotoViewModel
import kotlinx.coroutines.CoroutineScope

class BusinessLicenseFetcher(private val viewModel: PhotoViewModel, private val accessToken: String, private val body: HashMap<String, String>) {

    suspend operator fun invoke(scope: CoroutineScope): HttpResult<BusinessLicenseResponse> {
        // The repository's network result, success or failure, is returned unchanged.
        return viewModel.cameraRepository.businessLicense(accessToken, body)
    }
}
