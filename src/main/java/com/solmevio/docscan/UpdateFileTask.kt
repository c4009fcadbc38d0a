package com.solmevio.docscan

import camera.db.entity.DocumentItem
import kotlinx.coroutines.CoroutineScope

class UpdateFileTask(
    private val viewModel: PhotoViewModel,
    private val photoDaoBean: DocumentItem,
    private val keyEvent: String
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // The key event is published only after updateFile returns; a throw skips it.
        viewModel.getCameraRepository().updateFile(photoDaoBean)
        viewModel.getKeyEventMessage().value = keyEvent
    }
}
