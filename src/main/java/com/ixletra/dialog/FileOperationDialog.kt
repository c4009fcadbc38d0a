package com.ixletra.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lf.scan.lightpickup.R

/**
 * The more dialog of a folder row: shows the item's name and offers multi-select and rename.
 * type is the item's function code, kept with the name by setFileInfo.
 */
class FileOperationDialog(val host: Context, private var name: String?, var type: Int) : BaseDialogFragment() {

    interface Callback {
        fun onMultiSelect()
        fun onRename()
    }

    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    /** Puts in the item this dialog is about now (the dialog is reused across rows). */
    fun setFileInfo(name: String?, type: Int) {
        this.name = name
        this.type = type
        view?.findViewById<TextView>(R.id.tv_operation_name)?.text = name
    }

    override fun getLayoutId(): Int = R.layout.dialog_file_operation

    override fun initView(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_operation_name).text = name
        view.findViewById<View>(R.id.tv_multi_select).setOnClickListener { callback?.onMultiSelect() }
        view.findViewById<View>(R.id.tv_operation_rename).setOnClickListener { callback?.onRename() }
    }
}
