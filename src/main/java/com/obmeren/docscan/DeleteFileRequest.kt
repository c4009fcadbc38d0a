/*
 * Deletes one FileItem through the camera repository, then posts the key-event string to the view
 * model.
 */
package com.obmeren.docscan

import com.norvalin.docscan.PhotoViewModel
import core.data.model.FileItem

class DeleteFileRequest(private val viewModel: PhotoViewModel,
                        private val photoDaoBean: FileItem,
                        private val keyEvent:String
) {
    suspend fun execute(){
        viewModel.cameraRepository.deleteFile(photoDaoBean)
        // Reached only if deleteFile returns without throwing.
        viewModel.keyEventMessage.value=keyEvent
    }
}
