/*
 * A small loading dialog fragment whose cancelability depends on mode; its text always comes from
 * the loading string.
 */
package com.ixletra.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lf.scan.lightpickup.R

/**
 * The loading dialog shown while a save, delete or load runs. Mode 1 is modal: back and outside
 * taps don't close it, only [dismiss] does.
 */
class ActionBottomDialog(private val hostContext: Context, private val mode: Int) : BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.ui_dialog_loading

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // In any mode but 1 the dialog can be closed by back or by an outside tap.
        isCancelable = mode != 1
        view.findViewById<TextView>(R.id.tv_loading).text = hostContext.getString(R.string.loading)
    }

    override fun onStart() {
        super.onStart()
        // Done in onStart, once the dialog's window exists, so only the layout's own background
        // shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
