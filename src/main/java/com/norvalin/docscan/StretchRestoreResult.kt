package com.norvalin.docscan

import com.ajshd.lkisjf.StretchRestoreResponse
import com.ajshd.lkisjf.qoaksd.NetworkResult

/**
 * Delegates to stretchRestore with the same token and body, adding no checks.
 */
suspend fun PhotoViewModel.stretchRestoreResult(
    accessToken: String,
    body:HashMap<String, String>
): NetworkResult<StretchRestoreResponse>
{
    return cameraRepository.stretchRestore(accessToken,body)
}
