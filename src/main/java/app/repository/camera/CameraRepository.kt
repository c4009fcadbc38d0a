/*
 * Two independent halves share one class. The record methods pass straight through to a
 * FileDatabase owned by this repository, and callers get its return values unchanged: the new row
 * id for insert and row counts for update and delete. The remote methods forward to
 * IdentityService inside safeCall, so an exception there comes back as NetworkResult.Error instead
 * of being thrown.
 */
package app.repository.camera

import android.content.Context
import app.common.util.safeCall
import app.identity.data.service.IdentityService
import core.data.model.FileItem
import okhttp3.MultipartBody
import okhttp3.RequestBody

/** The document records in the local database and the remote recognition/translation calls (a thrown failure becomes Error). */
class CameraRepository(context: Context, private val identityService: IdentityService) {
    /**
     * Each repository opens its own helper; the database file is opened lazily, on the first
     * query.
     */
    private val database = FileDatabase(context)

    suspend fun queryFileList(): MutableList<FileItem> = database.queryAll()

    suspend fun queryFile(id: Int): FileItem? = database.query(id)

    /** Returns the new row id. */
    suspend fun insertPhoto(item: FileItem): Long = database.insert(item)

    suspend fun updateFile(item: FileItem) = database.update(item)

    suspend fun deleteFile(item: FileItem) = database.delete(item)

    /**
     * The token and body are passed on unchanged; what they must contain is up to the service.
     */
    suspend fun sealIdenty(accessToken: String, body: HashMap<String, String>) = safeCall { identityService.sealIdenty(accessToken, body) }

    suspend fun carIdenty(accessToken: String, body: HashMap<String, String>) = safeCall { identityService.carIdenty(accessToken, body) }

    suspend fun locationIdenty(accessToken: String, body: HashMap<String, String>) = safeCall { identityService.locationIdenty(accessToken, body) }

    suspend fun redWine(accessToken: String, body: HashMap<String, String>) = safeCall { identityService.redWine(accessToken, body) }

    suspend fun stretchRestore(accessToken: String, body: HashMap<String, String>) = safeCall { identityService.stretchRestore(accessToken, body) }

    suspend fun businessLicense(accessToken: String, body: HashMap<String, String>) = safeCall { identityService.businessLicense(accessToken, body) }

    /**
     * Forwards to getTranslation; a null image is passed on as null.
     */
    suspend fun translate(accessToken: String, body: HashMap<String, RequestBody>, image: MultipartBody.Part?) =
        safeCall { identityService.getTranslation(accessToken, body, image) }
}
