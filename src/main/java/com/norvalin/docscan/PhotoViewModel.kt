/*
 * Holds the LiveData state a photo screen observes and starts each recognition, translation or
 * file operation through launchUI. Remote calls run inside withContext(Dispatchers.IO). On
 * ApiResult.Success, their data is written to the matching LiveData after the call returns.
 * ErrorMessage results are dropped, except in getTranslation, which sets errorFlag. File
 * operations are launched in viewModelScope through fetcher and task objects that receive this
 * view model. queryFile, insertFile, deleteFile and updateFile first swap some LiveData fields for
 * fresh instances, so observers still holding an old instance do not get later values.
 */
package com.norvalin.docscan

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import core.data.model.FileItem
import app.repository.camera.CameraRepository
import com.ajshd.lkisjf.BusinessLicenseResponse
import com.ajshd.lkisjf.CarIdentyResponse as CarQualityResponse
import com.ajshd.lkisjf.FunctionItem
import com.ajshd.lkisjf.LocationIdentyResponse
import com.ajshd.lkisjf.RedWineResponse
import com.ajshd.lkisjf.SealIdentyResponse
import com.ajshd.lkisjf.StretchRestoreResponse
import com.ajshd.lkisjf.TranslationResponse
import com.ajshd.lkisjf.qoaksd.NetworkResult as ApiResult
import com.base.docscan.viewmodel.LaunchViewModel
import com.norvalin.docscan.queryFileList as queryFileListFromDb
import com.obmeren.docscan.DeleteFileRequest
import com.obmeren.docscan.TranslationRequest
import com.solmevio.docscan.BusinessLicenseFetcher
import com.solmevio.docscan.QueryFileFetcher
import com.solmevio.docscan.SealIdentyResultFetcher
import com.solmevio.docscan.UpdateFileTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * cameraRepository is used only by carIdenty. The other calls go through fetcher, request and task
 * classes or other functions.
 */
class PhotoViewModel(
    val cameraRepository:CameraRepository
) : LaunchViewModel() {

    var fileNames: MutableLiveData<List<String>> = MutableLiveData()
    var photoDaoBeans: MutableLiveData<MutableList<FileItem>> = MutableLiveData()
    var carTypes: MutableLiveData<List<FunctionItem>> = MutableLiveData()
    /**
     * keyEventMessage, timestamp and currentPhoto are var because the file methods below replace
     * them with new holders.
     */
    var keyEventMessage: MutableLiveData<String> = MutableLiveData()
    var timestamp: MutableLiveData<Long> = MutableLiveData()
    var currentPhoto: MutableLiveData<FileItem> = MutableLiveData()

    /**
     * Each result holder is set only when its own call returns Success, so a failed call leaves
     * the previous value in place.
     */
    val sealIdentyResult = MutableLiveData<SealIdentyResponse>()
    val redWineResult = MutableLiveData<RedWineResponse>()
    val carQualityResult = MutableLiveData<CarQualityResponse>()
    val locationResult = MutableLiveData<LocationIdentyResponse>()
    val restoreResult = MutableLiveData<StretchRestoreResponse>()
    val ocrStatus = MutableLiveData<SealIdentyResponse>()
    val businessLicenseResult = MutableLiveData<BusinessLicenseResponse>()
    val translationResult = MutableLiveData<TranslationResponse>()
    /**
     * Becomes true only when getTranslation receives an ErrorMessage.
     */
    var errorFlag: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * min and max are passed to getFunctionData unchanged, as isAgain and contentType.
     */
    fun queryPhotoRange(min: Int, max: Int) = launchUI { getFunctionData(min, max) }

    /**
     * Calls the imported top-level queryFileList, aliased to queryFileListFromDb so it does not
     * clash with this method's name. viewModelScope.launch returns at once, so launchUI does not
     * wait for the query.
     */
    fun queryFileList(s: String? = null) = launchUI {
        viewModelScope.launch { queryFileListFromDb() }
    }

    fun sealIdenty(access_token: String, body: HashMap<String, String>) = launchUI {
        // The fetcher is built with this view model and then invoked as a function with the
        // current coroutine scope. The ApiResult it returns picks the branch.
        when (val response = withContext(Dispatchers.IO) { SealIdentyResultFetcher(this@PhotoViewModel, access_token, body)(this) }) {
            is ApiResult.Success -> sealIdentyResult.value = response.data
            is ApiResult.ErrorMessage -> {

            }
        }
    }

    fun queryFile(id: Int) = launchUI {
        // A new holder is created before the fetch, so a photo loaded earlier is not replayed from
        // it.
        currentPhoto = MutableLiveData()
        viewModelScope.launch { QueryFileFetcher(this@PhotoViewModel, id)(this) }
    }

    fun insertFile(photoDaoBean: FileItem, keyEvent: String) = launchUI {
        keyEventMessage = MutableLiveData()
        timestamp = MutableLiveData()
        // keyEvent comes first here, so this resolves to a different insertFile overload rather
        // than calling this method again.
        viewModelScope.launch { insertFile(keyEvent, photoDaoBean) }

    }

    fun getTranslation(access_token: String, mRequstBody: HashMap<String, RequestBody>, request_img_part: MultipartBody.Part) = launchUI {
        when (val response = withContext(Dispatchers.IO) { TranslationRequest(this@PhotoViewModel, access_token, mRequstBody, request_img_part).execute() }) {
            is ApiResult.Success -> translationResult.value=response.data
            is ApiResult.ErrorMessage -> errorFlag.value = true
        }

    }

    fun locationIdenty(access_token: String, body:HashMap<String,String>) = launchUI {
        when (val response = withContext(Dispatchers.IO) { locationIdentyResult(access_token, body) }) {
            is ApiResult.Success -> locationResult.value=response.data
            is ApiResult.ErrorMessage -> {

            }
        }
    }

    /**
     * The annotation only silences a lint check on indentation and has no effect at runtime.
     */
    @SuppressLint("SuspiciousIndentation")
    fun getCardType() = launchUI {
        var list = mutableListOf<FunctionItem>()
        // Nine entries in a fixed order, and only the first is created with true as its second
        // argument.
        list.add(FunctionItem("银行卡", true))
        list.add(FunctionItem("身份证", false))
        list.add(FunctionItem("户口本", false))
        list.add(FunctionItem("户口本(双拼)", false))
        list.add(FunctionItem("护照", false))
        list.add(FunctionItem("驾驶证", false))
        list.add(FunctionItem("行驶证", false))
        list.add(FunctionItem("卡证", false))
        list.add(FunctionItem("卡证(双拼)", false))
        carTypes.value=list
    }

    fun stretchRestore(access_token: String, body: HashMap<String, String>)=launchUI {
        when (val response = withContext(Dispatchers.IO) { stretchRestoreResult(access_token, body) }) {
            is ApiResult.Success -> restoreResult.value = response.data
            is ApiResult.ErrorMessage -> {}
        }
    }

    fun businessLicense(access_token: String, body: HashMap<String, String>) = launchUI {
        when (val response = withContext(Dispatchers.IO) { BusinessLicenseFetcher(this@PhotoViewModel, access_token, body)(this) }) {
            is ApiResult.Success -> businessLicenseResult.value = response.data
            is ApiResult.ErrorMessage -> {}
        }
    }

    fun redWine(access_token: String, body: HashMap<String, String>) = launchUI {
        when (val response = withContext(Dispatchers.IO) { redWineResult(access_token, body) }) {
            is ApiResult.Success -> redWineResult.value = response.data
            is ApiResult.ErrorMessage -> {}
        }
    }

fun carIdenty(access_token: String, body: HashMap<String, String>) = launchUI {
        // Unlike the other recognition calls, this one goes through the injected repository.
        when (val response = withContext(Dispatchers.IO) { cameraRepository.carIdenty(access_token, body) }) {
            is ApiResult.Success -> carQualityResult.value = response.data
            is ApiResult.ErrorMessage -> {}
        }
    }


    fun deleteFile(photoDaoBean: FileItem, keyEvent: String) = launchUI {
        keyEventMessage = MutableLiveData()
        // keyEventMessage is replaced first, so a message from an earlier operation is not
        // replayed to observers of the new holder.
        viewModelScope.launch { DeleteFileRequest(this@PhotoViewModel, photoDaoBean, keyEvent).execute() }
    }

    fun updateFile(photoDaoBean: FileItem, keyEvent: String) = launchUI {
        keyEventMessage = MutableLiveData()
        viewModelScope.launch { UpdateFileTask(this@PhotoViewModel, photoDaoBean, keyEvent)(this) }
    }

}
