package com.norvalin.docscan

import com.ajshd.lkisjf.LocationIdentyResponse
import com.ajshd.lkisjf.qoaksd.HSBXJSND

/**
 * Passes token and body straight to keyEventMessage and returns its result unchanged.
 */
suspend fun PhotoViewModel.locationIdentyResult(
    accessToken: String,
    body:HashMap<String, String>
): HSBXJSND<LocationIdentyResponse>
{
    return getCameraRepository().keyEventMessage(accessToken,body)
}
