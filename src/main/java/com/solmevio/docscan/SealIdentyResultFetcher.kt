package com.solmevio.docscan

import camera.remote.api.bean.ocr.SealIdentyResponse
import com.netcore.bean.http.HttpResult
import kotlinx.coroutines.CoroutineScope

class SealIdentyResultFetcher(private val viewModel: PhotoViewModel, private val accessToken: String, private val body: HashMap<String, String>) {

    suspend operator fun invoke(scope: CoroutineScope): HttpResult<SealIdentyResponse> {
        // The HttpResult is returned unwrapped, so callers must check it for errors themselves.
        return viewModel.getCameraRepository().sealIdenty(accessToken, body)
    }
}
