/*
 * Saves an edited file item through the repository, then posts a key-event message.
 */
package com.solmevio.docscan

import com.norvalin.docscan.PhotoViewModel
import core.data.model.FileItem as DocumentItem
import kotlinx.coroutines.CoroutineScope

class UpdateFileTask(
    private val viewModel: PhotoViewModel,
    private val photoDaoBean: DocumentItem,
    private val keyEvent: String
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.cameraRepository.updateFile(photoDaoBean)
        // This runs only after updateFile returns, so if the save throws, no message is posted.
        viewModel.keyEventMessage.value = keyEvent
    }
}
