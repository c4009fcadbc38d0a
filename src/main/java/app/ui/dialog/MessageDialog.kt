/*
 * All views are built and wired in init, so the dialog is usable right after construction. Only
 * the callback can be added later, and it can be set or replaced any time before confirm is
 * tapped. setTitle is overridden so the platform title API writes to the layout's own title view,
 * which is why titleView is assigned before setTitle is first called.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.lf.scan.lightpickup.R

/**
 * Title, message and confirm button; with [showCancel] also a cancel button. Confirm calls the
 * [Callback] and closes, cancel only closes.
 */
class MessageDialog(context: Context, title: String, message: String, showCancel: Boolean = true) : Dialog(context) {

    interface Callback {
        fun onConfirm()
    }

    /**
     * Null until setCallback is called; until then, confirm only closes the dialog.
     */
    private var callback: Callback? = null
    private val titleView: TextView
    private val messageView: TextView

    init {
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.ui_dialog_message)
        // Example: a screen 1080 pixels wide gives a window 864 pixels wide, with its height
        // following the content.
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        titleView = findViewById(R.id.tv_title)
        messageView = findViewById(R.id.tv_message)
        setTitle(title)
        setMessage(message)
        val cancel = findViewById<TextView>(R.id.tv_cancel)
        // GONE rather than INVISIBLE, so a hidden cancel button takes no space.
        cancel.visibility = if (showCancel) View.VISIBLE else View.GONE
        cancel.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            callback?.onConfirm()
            dismiss()
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    /** An empty title hides the title line. */
    override fun setTitle(title: CharSequence?) {
        titleView.text = title
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setMessage(message: CharSequence?) {
        messageView.text = message
    }
}
