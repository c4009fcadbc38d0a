/*
 * A confirm dialog built on BaseDialog, which gets its layout, its view setup and a 0.8 width
 * ratio through these overrides. Only the tv_out button reaches the listener, while tv_cancel just
 * closes the dialog.
 */
package app.feature.ui.record.dialog

import android.app.Activity
import android.widget.TextView
import com.lf.scan.lightpickup.R
import app.core.ui.BaseDialog

/**
 * 确定弹框
 */
class ConfirmDialog(activity: Activity) : BaseDialog(activity) {

    interface Listener {
        fun onConfirm()
    }

    /**
     * Stays null until setOnConfirmListener or a direct assignment sets it; with null, confirming
     * only dismisses.
     */
    var listener:Listener ?=null

    fun setOnConfirmListener(lisenter: Listener) {
        listener = lisenter
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_confirm
    }

    override fun initView() {

        findViewById<TextView>(R.id.tv_cancel)
            .setOnClickListener {
                dismiss()
            }

        findViewById<TextView>(R.id.tv_out)
            .setOnClickListener {
                listener?.onConfirm()
                dismiss()
            }
    }

    /**
     * This dialog needs no model or presenter, so both hooks return null.
     */
    override fun getModel(): Nothing? {
        return null
    }

    override fun getPresenter(): Nothing? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

}
