/*
 * Wraps content in a send intent inside a chooser. The chooser carries FLAG_ACTIVITY_NEW_TASK, so
 * a non-activity Context such as the application can start it.
 */
package core.common.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/** Hands files or text to other apps through the system share chooser. */
object ExportUtil {

    /** One file goes as ACTION_SEND, more as ACTION_SEND_MULTIPLE; URIs come from the app's FileProvider. */
    fun shareFiles(context: Context, files: List<File>) {
        val uris = ArrayList<Uri>()
        for (file in files) {
            // The authority must match a provider declared as packageName + ".fileprovider", and
            // each file must lie under one of its paths; otherwise getUriForFile throws
            // IllegalArgumentException.
            uris.add(FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file))
        }
        val intent = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        intent.type = if (files.all { it.name.endsWith(".png") || it.name.endsWith(".jpg") }) "image/*" else "*/*"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, "分享").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Shares plain text. */
    fun share(context: Context, text: String) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(intent, "分享").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
