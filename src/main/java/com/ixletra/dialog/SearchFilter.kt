package com.ixletra.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import com.lf.scan.lightpickup.R

/** The files tab's sort menu: tapping an R.id.sort_* entry closes it and hands that id to the callback. */
class SearchFilter(context: Context, private val callback: ActionCallback) : Dialog(context, R.style.DialogStyle) {

    interface ActionCallback {
        fun onActionSelected(actionId: Int)
    }

    init {
        setContentView(R.layout.dialog_sort)
        for (id in intArrayOf(R.id.sort_date_desc, R.id.sort_date_asc, R.id.sort_name_desc,
                R.id.sort_name_asc, R.id.sort_size_asc, R.id.sort_size_desc)) {
            findViewById<View>(id).setOnClickListener {
                dismiss()
                callback.onActionSelected(id)
            }
        }
    }
}
