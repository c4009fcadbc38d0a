package com.obmeren.docscan

import com.network.api.base.BaseResponse
import java.util.HashMap

import data.remote.model.identify.result.AppInfo

/**
 * Passes the token and body to cameraRepository without changes and suspends until the reply
 * returns.
 */
internal class BusinessLicenseRequest(private val viewModel: PhotoViewModel,
                                      private val accessToken: String,
                                      private val body: HashMap<String, String>
) {
    suspend fun execute(): BaseResponse<AppInfo> {
        return viewModel.cameraRepository.requestBusinessLicense(accessToken,body)
    }
}
