/*
 * Wraps one seal identification request as a suspend function. The token and body are fixed at
 * construction, passed to the repository on invoke, and its network result is returned unchanged.
 */
package com.solmevio.docscan

import com.ajshd.lkisjf.SealIdentyResponse
import com.ajshd.lkisjf.qoaksd.NetworkResult as HttpResult
import com.norvalin.docscan.PhotoViewModel
import kotlinx.coroutines.CoroutineScope

class SealIdentyResultFetcher(private val viewModel: PhotoViewModel, private val accessToken: String, private val body: HashMap<String, String>) {

    suspend operator fun invoke(scope: CoroutineScope): HttpResult<SealIdentyResponse> {
        return viewModel.cameraRepository.sealIdenty(accessToken, body)
    }
}
