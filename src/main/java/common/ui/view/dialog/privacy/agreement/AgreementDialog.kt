/*
 * Builds a new consent dialog on every show call. The text is the intro string, then one clickable
 * link per LINKS entry, then the outro. The Agree and Disagree buttons dismiss the dialog before
 * calling back. Each link reads its URL from PrefsStore when it is tapped, not when the dialog is
 * built, so a key stored after show still takes effect.
 */
package common.ui.view.dialog.privacy.agreement

import android.app.Activity
import android.app.Dialog
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import app.login.ui.WebLauncher
import common.base.util.PrefsStore
import com.lf.scan.lightpickup.R

/**
 * The consent dialog of the first launch: the agreement links stored in PrefsStore, then Agree or
 * Disagree. Back and outside taps don't close it.
 */
class AgreementDialog {

    interface Callback {
        fun onAgree()
        fun onDisagree()
    }

    fun show(activity: Activity, callback: Callback) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.ui_dialog_agreement)
        dialog.window?.setLayout((activity.resources.displayMetrics.widthPixels * 0.85f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // With cancelling off, onAgree or onDisagree is the only way the caller hears back from
        // this dialog.
        dialog.setCancelable(false)
        val content = dialog.findViewById<TextView>(R.id.tv_content)
        val text = SpannableStringBuilder(activity.getString(R.string.ui_agreement_intro))
        for ((key, title) in LINKS) {
            // start is taken before the brackets are appended, so the span covers the title and
            // both brackets, e.g. a four-character title spans six characters.
            val start = text.length
            text.append("《").append(title).append("》")
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebLauncher.launchWebView(activity, PrefsStore.getString(key), title)
                }
            }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        text.append(activity.getString(R.string.ui_agreement_outro))
        content.text = text
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links would not
        // react.
        content.movementMethod = LinkMovementMethod.getInstance()
        dialog.findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            // Dismissing before the callback leaves the dialog closed whatever the callback then
            // does.
            dialog.dismiss()
            callback.onAgree()
        }
        dialog.findViewById<TextView>(R.id.tv_disagree).setOnClickListener {
            dialog.dismiss()
            callback.onDisagree()
        }
        dialog.show()
    }

    companion object {
        /**
         * A shared instance; the class has no fields, so every show builds a fresh dialog.
         */
        val instance = AgreementDialog()

        /** PrefsStore key and title of each agreement link. */
        private val LINKS = listOf(
            "user_agreement" to "用户协议",
            "privacy_agreement" to "隐私政策",
            "sdk_list_agreement" to "第三方SDK列表",
            "detailed_list_agreement" to "个人信息收集清单"
        )
    }
}
