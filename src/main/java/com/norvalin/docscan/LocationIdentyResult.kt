package com.norvalin.docscan

import com.ajshd.lkisjf.LocationIdentyResponse
import com.ajshd.lkisjf.qoaksd.NetworkResult

/**
 * Passes token and body straight to locationIdenty and returns its result unchanged.
 */
suspend fun PhotoViewModel.locationIdentyResult(
    accessToken: String,
    body:HashMap<String, String>
): NetworkResult<LocationIdentyResponse>
{
    return cameraRepository.locationIdenty(accessToken,body)
}
