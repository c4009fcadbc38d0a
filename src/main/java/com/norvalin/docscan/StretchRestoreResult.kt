package com.norvalin.docscan

import com.ajshd.lkisjf.HSBXJSNC
import com.ajshd.lkisjf.qoaksd.HSBXJSND

/**
 * Delegates to redWineResult with the same token and body, adding no checks.
 */
suspend fun PhotoViewModel.stretchRestoreResult(
    accessToken: String,
    body:HashMap<String, String>
): HSBXJSND<HSBXJSNC>
{
    return getCameraRepository().redWineResult(accessToken,body)
}
