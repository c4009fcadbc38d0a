/*
 * Bundles a view model, access token and string body so that a suspending execute call can later
 * run one business-license lookup.
 */
package com.obmeren.docscan

import com.ajshd.lkisjf.qoaksd.NetworkResult
import com.norvalin.docscan.PhotoViewModel
import java.util.HashMap
import com.ajshd.lkisjf.BusinessLicenseResponse

internal class BusinessLicenseRequest(private val viewModel: PhotoViewModel,
                                      private val accessToken: String,
                                      private val body: HashMap<String, String>
) {
    suspend fun execute(): NetworkResult<BusinessLicenseResponse> {
        // Returns the repository's NetworkResult without inspecting or converting it.
        return viewModel.cameraRepository.businessLicense(accessToken,body)
    }
}
