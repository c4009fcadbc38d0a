/*
 * Neither helper needs an activity. showToast relies on the context held in
 * MainApplication.CONTEXT, and formatTime builds a new formatter on every call, so no formatter is
 * shared between threads.
 */
package app.common.util

import android.widget.Toast
import com.meltedor.app.MainApplication
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Short toasts on the application context, and the time stamp used in saved names. */
object ToastUtils {

    fun showToast(msg: CharSequence?) {
        Toast.makeText(MainApplication.CONTEXT, msg, Toast.LENGTH_SHORT).show()
    }

    /** e.g. 1700000000000 -> "20231114221320" (local time). */
    fun formatTime(time: Long): String = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date(time))
}
