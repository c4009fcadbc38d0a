/*
 * Asks for a file name, prefilled with the time value written as digits. On confirm it writes the
 * text to name.txt, dismisses the dialog, then passes the result to the listener. export prefers
 * the app's external export folder and falls back to an internal one.
 */
package common.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.lf.scan.lightpickup.R
import java.io.File
import java.io.IOException

/**
 * Exports [text] as a .txt file in the app's export folder. The name field starts with [time];
 * after writing, [OnExportListener.onExported] gets the file's path ("" if it could not be written).
 */
class ExportDialog(context: Context, time: Long, private val text: String?) : Dialog(context) {

    interface OnExportListener {
        fun onExported(path: String)
    }

    private var listener: OnExportListener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.ui_dialog_export)
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        val nameView = findViewById<EditText>(R.id.et_name)
        nameView.setText(time.toString())
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // The file is written on the main thread during the click, before dismiss and before
            // the listener is called.
            val path = export(nameView.text.toString())
            dismiss()
            listener?.onExported(path)
        }
    }

    fun setOnExportListener(listener: OnExportListener) {
        this.listener = listener
    }

    private fun export(name: String): String {
        // getExternalFilesDir may return null when external storage is unavailable; the export
        // then goes into the internal files folder.
        val dir = context.getExternalFilesDir("export") ?: File(context.filesDir, "export")
        dir.mkdirs()
        val file = File(dir, "$name.txt")
        return try {
            // A null text writes an empty file instead of failing; an existing file of the same
            // name is overwritten.
            file.writeText(text ?: "")
            file.absolutePath
        } catch (e: IOException) {
            ""
        }
    }
}
