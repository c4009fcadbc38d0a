package common.contract.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.common.util.ToastUtils
import app.login.ui.LoginDialog
import com.lf.scan.lightpickup.R
import com.meltedor.app.MainApplication

/**
 * The screens' shared steps: the permission gate that runs an action once the storage permissions
 * are granted, the login gate, the joke service's app key, the container filled on first resume,
 * and a short blink.
 */
object BaseViewContract {

    private const val TAG_PERMISSIONS = "ui_permission_request"

    /** Permissions of the request that sent the user to the app's settings page. */
    private var pendingPermissions: Array<String>? = null

    fun storagePermissions(): Array<String> =
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Runs [block] once the storage permissions are granted (at once if they already are). */
    fun checkPermission(activity: Activity, block: () -> Unit) {
        requestPermissions(activity, storagePermissions(), 0, -1, block)
    }

    /**
     * Runs [block] at once if [permissions] are granted; otherwise asks for them ([requestCode])
     * and runs it when they are. If the user has turned the request off for good, the app's
     * settings page opens with [settingsRequestCode]; the activity's onActivityResult for that
     * code calls [handleResult].
     */
    fun requestPermissions(
        activity: Activity,
        permissions: Array<String>,
        requestCode: Int,
        settingsRequestCode: Int,
        block: () -> Unit
    ) {
        if (isGranted(activity, permissions)) {
            block()
            return
        }
        val manager = (activity as FragmentActivity).supportFragmentManager
        var fragment = manager.findFragmentByTag(TAG_PERMISSIONS) as PermissionFragment?
        if (fragment == null) {
            fragment = PermissionFragment()
            manager.beginTransaction().add(fragment, TAG_PERMISSIONS).commitNow()
        }
        fragment.request(permissions, requestCode) { grants ->
            // An empty answer means the request was cancelled.
            val denied = permissions.filterIndexed { i, _ -> i >= grants.size || grants[i] != PackageManager.PERMISSION_GRANTED }
            if (grants.isNotEmpty() && denied.isEmpty()) {
                block()
            } else if (grants.isNotEmpty() && denied.none { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
                // Turned off for good: only the settings page can grant them now.
                if (settingsRequestCode >= 0) pendingPermissions = permissions
                ToastUtils.showToast("请在设置中开启所需权限")
                activity.startActivityForResult(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)),
                    settingsRequestCode
                )
            } else {
                ToastUtils.showToast("需要权限才能继续")
            }
        }
    }

    /** Back from the settings page: runs the waiting action if its permissions are now granted. */
    fun handleResult(block: () -> Unit) {
        val permissions = pendingPermissions ?: return
        pendingPermissions = null
        if (isGranted(MainApplication.CONTEXT, permissions)) {
            block()
        }
    }

    private fun isGranted(context: Context, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /** Runs [block] if the user is logged in; otherwise the login dialog shows and runs it after login. */
    fun requireLogin(activity: FragmentActivity, block: () -> Unit) {
        if (LoginDialog.isLoggedIn()) {
            block()
        } else {
            LoginDialog.show(activity) { block() }
        }
    }

    /** Hands the joke service's app key (the `joke_app_key` setting) to [block]. */
    fun inputAppKey(activity: Activity, block: (String) -> Unit) {
        block(activity.getString(R.string.joke_app_key))
    }

    /** Fills an empty [container] with the plain content view; a filled one stays as it is. */
    fun showInContainer(activity: Activity, container: FrameLayout) {
        if (container.childCount > 0) return
        LayoutInflater.from(activity).inflate(R.layout.ui_container_fill, container, true)
    }

    /** Blinks [view] once. */
    fun flash(view: View) {
        val animation = AlphaAnimation(1f, 0.3f)
        animation.duration = 150
        animation.repeatMode = Animation.REVERSE
        animation.repeatCount = 1
        view.startAnimation(animation)
    }

    /** Headless fragment that asks for permissions and hands the answer to the waiting callback. */
    class PermissionFragment : Fragment() {
        private val callbacks = HashMap<Int, (IntArray) -> Unit>()

        fun request(permissions: Array<String>, requestCode: Int, callback: (IntArray) -> Unit) {
            callbacks[requestCode] = callback
            @Suppress("DEPRECATION")
            requestPermissions(permissions, requestCode)
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            callbacks.remove(requestCode)?.invoke(grantResults)
        }
    }
}
