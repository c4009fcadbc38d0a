/*
 * One Retrofit interface serves several hosts; the base URL chosen in ApiFactory decides which of
 * these endpoints answers. Backend calls return the ApiResponse envelope. The recognition calls
 * and the joke list return their service's own reply type, so no code or message check applies to
 * them. @JvmSuppressWildcards keeps Kotlin's Map and List parameter types free of wildcards, which
 * Retrofit would otherwise reject.
 */
package app.network.api

import com.ajshd.lkisjf.AgreementItem
import com.ajshd.lkisjf.BusinessLicenseResponse
import com.ajshd.lkisjf.CarIdentyResponse
import com.ajshd.lkisjf.FeedbackRequest
import com.ajshd.lkisjf.LocationIdentyResponse
import com.ajshd.lkisjf.LoginResponse
import com.ajshd.lkisjf.RedWineResponse
import com.ajshd.lkisjf.SealIdentyResponse
import com.ajshd.lkisjf.StretchRestoreResponse
import com.ajshd.lkisjf.TranslationResponse
import com.smile.model.SmileReply
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query
import retrofit2.http.QueryMap

/** The remote services the app calls: its backend, the recognition and translation services, the joke list. */
@JvmSuppressWildcards
interface ApiService {

    /**
     * The form fields phone and code go in the request body, and every header map entry becomes a
     * header; a null code is left out of the form.
     */
    @FormUrlEncoded
    @POST("api/login")
    suspend fun login(@Field("phone") phone: String, @Field("code") code: String?, @HeaderMap headers: Map<String, Any>): ApiResponse<LoginResponse>

    @FormUrlEncoded
    @POST("api/sms")
    suspend fun sendSms(@HeaderMap headers: Map<String, Any>, @Field("phone") phone: String, @Field("from") from: String): ApiResponse<Any?>

    /**
     * The Gson converter serialises the request object to JSON.
     */
    @POST("api/feedback")
    suspend fun feedback(@Body request: FeedbackRequest): ApiResponse<String>

    @GET("api/agreements")
    suspend fun getAgreementList(): ApiResponse<List<AgreementItem?>>

    /**
     * ak and sk travel as URL query parameters; the token comes back as data.
     */
    @GET("api/token")
    suspend fun getToken(@Query("ak") ak: String, @Query("sk") sk: String): ApiResponse<String>

    /**
     * The six recognition calls share one shape: the token goes as a query parameter and the image
     * fields are form-encoded in the body. The paths have no leading slash, so they resolve under
     * the base URL's path.
     */
    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/seal")
    suspend fun sealIdenty(@Query("access_token") accessToken: String, @FieldMap fields: HashMap<String, String>): SealIdentyResponse

    @FormUrlEncoded
    @POST("rest/2.0/image-classify/v1/car")
    suspend fun carIdenty(@Query("access_token") accessToken: String, @FieldMap fields: HashMap<String, String>): CarIdentyResponse

    @FormUrlEncoded
    @POST("rest/2.0/image-classify/v1/landmark")
    suspend fun locationIdenty(@Query("access_token") accessToken: String, @FieldMap fields: HashMap<String, String>): LocationIdentyResponse

    @FormUrlEncoded
    @POST("rest/2.0/image-classify/v1/redwine")
    suspend fun redWine(@Query("access_token") accessToken: String, @FieldMap fields: HashMap<String, String>): RedWineResponse

    @FormUrlEncoded
    @POST("rest/2.0/image-process/v1/stretch_restore")
    suspend fun stretchRestore(@Query("access_token") accessToken: String, @FieldMap fields: HashMap<String, String>): StretchRestoreResponse

    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/business_license")
    suspend fun businessLicense(@Query("access_token") accessToken: String, @FieldMap fields: HashMap<String, String>): BusinessLicenseResponse

    /**
     * Each PartMap entry becomes a part named by its key; a null image adds no part.
     */
    @Multipart
    @POST("file/2.0/mt/pictrans/v1")
    suspend fun translation(@Query("access_token") accessToken: String, @PartMap fields: HashMap<String, RequestBody>, @Part image: MultipartBody.Part?): ApiResponse<TranslationResponse>

    /**
     * Every entry of params becomes a query parameter.
     */
    @GET("xiaohua/text")
    suspend fun getEveryDaySmile(@QueryMap params: Map<String, Any>): SmileReply
}
