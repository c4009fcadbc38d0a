package core.utils.common

import android.provider.Settings
import com.meltedor.app.MainApplication

/** Facts about this device. */
object DeviceInfo {
    /** The device's ANDROID_ID. */
    fun getDeviceId(): String? =
        Settings.Secure.getString(MainApplication.CONTEXT.contentResolver, Settings.Secure.ANDROID_ID)
}
