package common.base.util

import android.content.Context
import android.content.pm.PackageManager

/** Reads the distribution channel the manifest names (meta-data UMENG_CHANNEL). */
object PageReader {
    fun getChannel(context: Context): String? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_CHANNEL")
}
