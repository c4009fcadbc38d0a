package com.solmevio.docscan

import com.netcore.bean.BusinessLicenseResponse
import com.netcore.bean.http.HttpResult
import kotlinx.coroutines.CoroutineScope

class BusinessLicenseFetcher(private val viewModel: PhotoViewModel, private val accessToken: String, private val body: HashMap<String, String>) {

    suspend operator fun invoke(scope: CoroutineScope): HttpResult<BusinessLicenseResponse> {
        // Returned without inspection, so the caller decides how to handle success or failure.
        return viewModel.getCameraRepository().businessLicense(accessToken, body)
    }
}
