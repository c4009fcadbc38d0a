/*
 * Provides the access token for recognition requests. A non-empty token passed in is returned at
 * once, synchronously on the caller's thread. Otherwise a coroutine on the IO dispatcher asks the
 * backend, and the answer is posted back to the main looper, so callers can touch views in the
 * callback.
 */
package appbase.network.core.upload

import android.content.Context
import android.os.Handler
import app.network.api.ApiFactory
import common.base.util.PrefsStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.net.HttpURLConnection

/** Gets the access token the recognition and translation services need. */
object Uploader {

    interface UploadCallback {
        fun onUpload(token: String?)
    }

    /**
     * A non-empty [token] is handed back as is; otherwise a new one is asked from the backend with the
     * stored keys (baidu_ak, baidu_sk). [callback] runs on [context]'s main thread, with null on failure.
     */
    fun upload(context: Context, token: String?, callback: UploadCallback) {
        if (!token.isNullOrEmpty()) {
            callback.onUpload(token)
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            val fresh = try {
                val reply = ApiFactory(1).create().getToken(PrefsStore.getString("baidu_ak"), PrefsStore.getString("baidu_sk"))
                // Any reply code other than 200 gives null, and so does a thrown exception below.
                if (reply.code == HttpURLConnection.HTTP_OK) reply.data else null
            } catch (e: Exception) {
                null
            }
            // Posting to the main looper is what lets the callback update views even though the
            // request ran on the IO dispatcher.
            Handler(context.mainLooper).post { callback.onUpload(fresh) }
        }
    }
}
