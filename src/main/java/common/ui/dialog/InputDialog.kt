/*
 * A fixed-width dialog around one text field. The constructor fills it through setData. The
 * confirm button passes the field's current text to the Callback that setOnConfirmListener stored
 * most recently, then dismisses.
 */
package common.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.lf.scan.lightpickup.R

/** Title and one text field; confirm hands the text as typed to the [Callback] and closes. */
class InputDialog(context: Context, title: String, content: String? = "") : Dialog(context) {

    interface Callback {
        fun onConfirm(content: String)
    }

    private var callback: Callback? = null
    private val titleView: TextView
    private val input: EditText

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.ui_dialog_input)
        // The width is 80% of the screen width, e.g. 864 px on a 1080 px display; the height wraps
        // the content.
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        titleView = findViewById(R.id.tv_title)
        input = findViewById(R.id.et_content)
        setData(title, content)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // If no listener was set, confirm only closes the dialog.
            callback?.onConfirm(input.text.toString())
            dismiss()
        }
    }

    fun setOnConfirmListener(callback: Callback) {
        this.callback = callback
    }

    /** Puts in the title and the text the field starts with. */
    fun setData(title: String, content: String?) {
        titleView.text = title
        input.setText(content)
        // Puts the cursor after the last character, so typing appends to the prefilled text.
        input.setSelection(input.text.length)
    }
}
