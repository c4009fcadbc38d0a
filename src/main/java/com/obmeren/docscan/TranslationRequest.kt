/*
 * Holds the inputs for one translation call (a token, named RequestBody parts and an optional
 * image part), which execute hands unchanged to the camera repository's translate.
 */
package com.obmeren.docscan

import com.ajshd.lkisjf.TranslationResponse
import com.ajshd.lkisjf.qoaksd.NetworkResult

import com.norvalin.docscan.PhotoViewModel
import java.util.HashMap

import okhttp3.RequestBody
import okhttp3.MultipartBody

class TranslationRequest(private val viewModel: PhotoViewModel,
                         private val accessToken: String,
                         private val mRequstBody: HashMap<String, RequestBody>,
                         private val requestImgPart: MultipartBody.Part?
) {
    suspend fun execute(): NetworkResult<TranslationResponse> {
        // A null image part is passed on as null.
        return viewModel.cameraRepository.translate(accessToken,mRequstBody,requestImgPart)
    }
}
