/*
 * Passes an access token and body map through to cameraRepository.redWine, returning its
 * NetworkResult unchanged.
 */
package com.norvalin.docscan

import com.ajshd.lkisjf.RedWineResponse
import com.ajshd.lkisjf.qoaksd.NetworkResult
import java.util.HashMap

suspend fun PhotoViewModel.redWineResult(accessToken: String, body: HashMap<String, String>):NetworkResult<RedWineResponse>{
    return cameraRepository.redWine(accessToken,body)
}
