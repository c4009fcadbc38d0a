package com.norvalin.docscan

import com.ajshd.lkisjf.StretchRestoreResponse as HSBXJSNC
import com.ajshd.lkisjf.qoaksd.NetworkResult as HSBXJSND

/**
 * Delegates to stretchRestore with the same token and body, adding no checks.
 */
suspend fun PhotoViewModel.stretchRestoreResult(
    accessToken: String,
    body:HashMap<String, String>
): HSBXJSND<HSBXJSNC>
{
    return cameraRepository.stretchRestore(accessToken,body)
}
