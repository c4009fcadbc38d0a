/*
 * A stateless object that builds a fresh dialog and repository on every show call. Login state
 * lives only in PrefsStore, under the key token. The get-code button asks the backend to send an
 * SMS, and the login button sends the phone number and code. A Success writes the token that
 * isLoggedIn checks.
 */
package app.login.ui

import android.app.Dialog
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import app.common.util.ToastUtils
import app.login.repository.LoginRepository
import com.ajshd.lkisjf.qoaksd.NetworkResult
import com.lf.scan.lightpickup.R
import common.base.util.PrefsStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext

/** Phone and SMS-code login through [LoginRepository]; the token of a successful login marks the user as logged in. */
object LoginDialog {
    /**
     * Any non-empty string counts as logged in; the token is not checked against the backend.
     */
    fun isLoggedIn(): Boolean = PrefsStore.getString("token").isNotEmpty()

    /** Shows the login form; a successful login stores the token, closes the form and runs [onLoggedIn]. */
    fun show(activity: FragmentActivity, onLoggedIn: () -> Unit) {
        // The repository's constructor argument is resolved from Koin's global container, so Koin
        // must be started before show is called.
        val repository = LoginRepository(GlobalContext.get().koin.get())
        val dialog = Dialog(activity, R.style.DialogStyle)
        dialog.setContentView(R.layout.dialog_login)
        val phone = dialog.findViewById<EditText>(R.id.et_login_phone)
        val code = dialog.findViewById<EditText>(R.id.et_login_code)
        dialog.findViewById<View>(R.id.tv_get_code).setOnClickListener {
            CoroutineScope(Dispatchers.Main).launch {
                // The phone number is trimmed, the header map is empty and the from value is a
                // fixed string.
                val result = repository.getSMS(HashMap(), phone.text.toString().trim(), "sgsmb")
                // An ErrorMessage toasts the server's text; other results toast the code-sent
                // confirmation.
                if (result is NetworkResult.ErrorMessage) ToastUtils.showToast(result.message)
                else ToastUtils.showToast(activity.getString(R.string.login_code_sent))
            }
        }
        dialog.findViewById<View>(R.id.tv_login).setOnClickListener {
            CoroutineScope(Dispatchers.Main).launch {
                // Both fields are trimmed, so surrounding spaces never reach the backend.
                val result = repository.login(HashMap(), phone.text.toString().trim(), code.text.toString().trim())
                if (result is NetworkResult.Success) {
                    // Written before dismiss and onLoggedIn, so the callback already sees
                    // isLoggedIn as true.
                    PrefsStore.put("token", result.data.token)
                    dialog.dismiss()
                    onLoggedIn()
                } else if (result is NetworkResult.ErrorMessage) {
                    ToastUtils.showToast(result.message)
                }
            }
        }
        dialog.show()
    }
}
