/*
 * Looks up a file by its id through the repository and publishes the result as the view model's
 * current photo.
 */
package com.solmevio.docscan

import com.norvalin.docscan.PhotoViewModel
import kotlinx.coroutines.CoroutineScope

class QueryFileFetcher(private val viewModel: PhotoViewModel, private val id: Int) {

    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.currentPhoto.value = viewModel.cameraRepository.queryFile(id)
    }
}
