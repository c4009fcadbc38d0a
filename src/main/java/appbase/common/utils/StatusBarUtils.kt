/*
 * For layouts drawn under the status bar. fitStatusBar pushes a bar's content down by the status
 * bar's height and marks the view with a tag, so the shift is applied only once. setLightStatusBar
 * toggles the icon colour. The height comes from the platform's own dimen, so no offset is added
 * where that dimen cannot be found.
 */
package appbase.common.utils

import android.app.Activity
import android.os.Build
import android.view.View
import com.lf.scan.lightpickup.R

/** Keeps top bars clear of the status bar drawn over them. */
object StatusBarUtils {

    /** Adds the status bar's height to the view's top padding (and height, if fixed), once per view. */
    fun fitStatusBar(activity: Activity, view: View) {
        // Without this guard, a second call on the same view would add the height again.
        if (view.getTag(R.id.ui_status_bar_fitted) == true) return
        view.setTag(R.id.ui_status_bar_fitted, true)
        val statusBar = statusBarHeight(activity)
        val params = view.layoutParams
        // MATCH_PARENT and WRAP_CONTENT are negative, so only a fixed height grows. For example,
        // 150 px with a 63 px status bar becomes 213, and the top padding also grows by 63.
        if (params != null && params.height > 0) {
            params.height += statusBar
            view.layoutParams = params
        }
        view.setPadding(view.paddingLeft, view.paddingTop + statusBar, view.paddingRight, view.paddingBottom)
    }

    /** A light status bar (dark icons, for light backgrounds) when [light] is true, light icons otherwise. */
    fun setLightStatusBar(activity: Activity, light: Boolean) {
        // The light status bar flag exists from API 23; older versions are left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decor = activity.window.decorView
        decor.systemUiVisibility = if (light) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Clears only that flag and keeps the other system UI flags.
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    private fun statusBarHeight(activity: Activity): Int {
        // Looks up the platform's status_bar_height resource by name; 0 means it was not found.
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}
