package com.norvalin.docscan

import core.data.model.FileItem as DocumentItem

suspend fun PhotoViewModel.insertFile(keyEvent: String, photoDaoBean:DocumentItem){
    // These events publish the insert result; all others only echo the event back
    if (keyEvent == "save_id_insert"||keyEvent== "complate_insert_flod"||keyEvent== "save_tensile_insert"){
        this.timestamp.value =  cameraRepository.insertPhoto(photoDaoBean)
    }else{
        cameraRepository.insertPhoto(photoDaoBean)
        // Set only after the suspended insert returns, so observers see the event once the insert
        // has finished.
        this.keyEventMessage.value=keyEvent
    }

}
