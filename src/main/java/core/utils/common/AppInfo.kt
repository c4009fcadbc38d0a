/*
 * Reads the installed package's versionName through PackageManager, using the application context
 * held by MainApplication.
 */
package core.utils.common

import com.meltedor.app.MainApplication

/** This app's package facts. */
object AppInfo {
    /** The versionName of the installed package (null when the manifest gives none). */
    fun getVersionName(): String? {
        val context = MainApplication.CONTEXT
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }
}
