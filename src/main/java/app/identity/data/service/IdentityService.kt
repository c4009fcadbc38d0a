/*
 * Turns remote login, SMS, feedback, translation and project-and-fields requests into
 * NetworkResult values, with no state kept between calls. Each method builds a fresh client with
 * ApiFactory(1).create() and sends one request. Login, feedback and SMS run a private helper
 * inside safeCall; the helper maps a body code of HTTP_OK to Success with the body's data and
 * anything else to Error with an IOException. The project-and-fields calls wrap the raw response
 * in Success without checking it, and translation decides from its own code field.
 */
package app.identity.data.service

import com.ajshd.lkisjf.BusinessLicenseResponse
import com.ajshd.lkisjf.FeedbackRequest
import com.ajshd.lkisjf.LocationIdentyResponse
import com.ajshd.lkisjf.LoginResponse
import com.ajshd.lkisjf.RedWineResponse
import com.ajshd.lkisjf.StretchRestoreResponse
import com.ajshd.lkisjf.TranslationResponse
import com.ajshd.lkisjf.qoaksd.NetworkResult
import app.network.api.ApiFactory
import app.common.util.safeCall
import app.common.util.ObjectUtils
import com.ajshd.lkisjf.SealIdentyResponse
import com.ajshd.lkisjf.CarIdentyResponse
import okhttp3.RequestBody
import okhttp3.MultipartBody
import java.io.IOException
import java.net.HttpURLConnection

class IdentityService {

    suspend fun login(map: Map<String, Any>, phone: String, code: String?): NetworkResult<LoginResponse> {
        return safeCall { requestLogin(map, phone, code) }
    }

    private suspend fun requestLogin(map: Map<String, Any>, phone: String, code: String?): NetworkResult<LoginResponse> {
        // Success is judged from the code field inside the response body, compared with 200, not
        // from a transport status.
        val response = ApiFactory(1).create().login(phone, code, map)
        response.takeIf { it.code == HttpURLConnection.HTTP_OK }
            ?.let {
                return NetworkResult.Success(it.data)
            }
        return NetworkResult.Error(IOException(response.message.toString()))
    }

    suspend fun feedback( beanSup: FeedbackRequest): NetworkResult<String> {
        return safeCall { requestFeedback(  beanSup) }
    }

    private suspend fun requestFeedback( beanSup: FeedbackRequest): NetworkResult<String> {
        val response = ApiFactory(1).create().feedback( beanSup)
        response.takeIf { it.code == HttpURLConnection.HTTP_OK }?.apply {
            return NetworkResult.Success(data)
        }
        // The server message is appended straight after the fixed prefix with no separator, so
        // "timeout" yields "Failed to get feedbacktimeout".
        return NetworkResult.Error(IOException("${"Failed to get feedback"}${response.message}"))
    }


    /**
     * This call is not wrapped in safeCall, so any exception thrown by the request reaches the
     * caller, and the response body is never inspected.
     */
    suspend fun sealIdenty(project: String, fields: HashMap<String, String>): NetworkResult<SealIdentyResponse> {
        val response = ApiFactory(1).create().sealIdenty(project, fields)
        return NetworkResult.Success(response)
    }


    private suspend fun requestSMS( headers: Map<String, Any>, phone: String, from: String): NetworkResult<Any> {
        val response = ApiFactory(1).create().sendSms( headers, phone, from)
        response.takeIf { it.code == HttpURLConnection.HTTP_OK }
            ?.let {
                // A null data field becomes an empty string, so callers get Success("") rather
                // than a null payload.
                val code = it.data ?: ""
                return NetworkResult.Success(code)
            }
        return NetworkResult.Error(IOException(response.message.toString()))
    }


    /**
     * Public entry for SMS requests; exceptions from requestSMS are left to safeCall.
     */
    suspend fun getSMS( headers: Map<String, Any>, phone: String, from: String): NetworkResult<Any> {
        return safeCall { requestSMS( headers, phone, from) }
    }


    /**
     * Like sealIdenty, this returns the whole response as Success without checking a code, and any
     * exception from the request reaches the caller.
     */
    suspend fun locationIdenty(project: String, fields: HashMap<String, String>): NetworkResult<LocationIdentyResponse> {
        val response = ApiFactory(1).create().locationIdenty(project, fields)
        return NetworkResult.Success(response)
    }

    suspend fun redWine(project: String, fields: HashMap<String, String>): NetworkResult<RedWineResponse> {
        val response = ApiFactory(1).create().redWine(project, fields)
        return NetworkResult.Success(response)
    }

    suspend fun stretchRestore(project: String, fields: HashMap<String, String>): NetworkResult<StretchRestoreResponse> {
        val response = ApiFactory(1).create().stretchRestore(project, fields)
        return NetworkResult.Success(response)
    }

    suspend fun carIdenty(project: String, fields: HashMap<String, String>): NetworkResult<CarIdentyResponse> {
        val response = ApiFactory(1).create().carIdenty(project, fields)
        return NetworkResult.Success(response)
    }

    suspend fun businessLicense(project: String, fields: HashMap<String, String>): NetworkResult<BusinessLicenseResponse> {
        val response = ApiFactory(1).create().businessLicense(project, fields)
        return NetworkResult.Success(response)
    }


    /**
     * The document part may be null and is passed on as given, beside the text fields already
     * built as RequestBody values.
     */
    suspend fun getTranslation(project: String, fields: HashMap<String, RequestBody>,  document: MultipartBody.Part?): NetworkResult<TranslationResponse> {
        val response = ApiFactory(1).create().translation(project, fields, document)
        // The translation endpoint reports success with code 0.
        return when {
            response.code == 0 -> {
                // A code of 0 alone is not enough: data that ObjectUtils.isEmpty judges empty
                // still becomes ErrorMessage.
                if (ObjectUtils.isEmpty(response.data)) {
                    return NetworkResult.ErrorMessage("failed to translation")
                } else {
                    return NetworkResult.Success(response.data)
                }
            }
            else -> NetworkResult.ErrorMessage(response.message)
        }
    }

}
