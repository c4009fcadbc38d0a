/*
 * Adapts nullable caller input to the service. A null header map becomes an empty one, a null
 * phone or from becomes an empty string, and verifyNo is passed on as it is, null included.
 * Results and failures come straight from IdentityService.
 */
package app.identity.service

import app.identity.data.service.IdentityService
import com.ajshd.lkisjf.LoginResponse
import com.ajshd.lkisjf.qoaksd.NetworkResult

/** Login and SMS code requests against the backend; [params] are sent as request headers. */
class LoginRemoteDataSource(private val service: IdentityService) {

    suspend fun postLogin(params: MutableMap<String, Any>?, mobile: String?, verifyNo: String?): NetworkResult<LoginResponse> =
        service.login(params ?: mutableMapOf(), mobile.orEmpty(), verifyNo)

    suspend fun fetchSms(params: MutableMap<String, Any>?, phone: String?, from: String?): NetworkResult<Any> =
        service.getSMS(params ?: mutableMapOf(), phone.orEmpty(), from.orEmpty())
}
