/*
 * Forwards login and SMS-code requests, arguments as given, to a LoginRemoteDataSource and hands
 * each ApiResult back to the caller unchanged.
 */
package app.login.repository

import app.identity.service.LoginRemoteDataSource
import com.ajshd.lkisjf.LoginResponse as LoginData
import com.ajshd.lkisjf.qoaksd.NetworkResult as ApiResult

class LoginRepository(private val loginRemoteDataSource: LoginRemoteDataSource) {
    /**
     * Any of the three arguments may be null; they pass straight through to postLogin.
     */
    suspend fun login(params: MutableMap<String, Any>?, mobile: String?, verifyNo: String?): ApiResult<LoginData> {
        val result = loginRemoteDataSource.postLogin(params, mobile, verifyNo)
        if (result is ApiResult.Success) {
        }
        return result
    }

    /**
     * The result is typed ApiResult<Any>, so callers get no typed SMS payload.
     */
    suspend fun getSMS(params: MutableMap<String, Any>?, sign: String?, accessToken: String?):ApiResult<Any> {
        val result = loginRemoteDataSource.fetchSms(params, sign, accessToken)
        if (result is ApiResult.Success) {
        }
        return result
    }
}
