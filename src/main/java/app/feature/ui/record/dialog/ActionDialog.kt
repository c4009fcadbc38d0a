/*
 * A bottom sheet with close, edit and delete icons. Each icon dismisses the dialog, and edit and
 * delete first report the choice to listener. Set listener before the user taps, because it is
 * read only when a tap happens.
 */
package app.feature.ui.record.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import com.lf.scan.lightpickup.R

//编辑、删除 底部弹窗
class ActionDialog : Dialog {

    var listener: Listener? = null

    constructor(activity: Activity) : super(activity, R.style.BottomDialogStyle)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_action)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // Gravity and size are written into the window attributes so the sheet spans the full
        // width at the bottom and is only as tall as its content.
        val window = window!!
        val params = window.attributes
        params.gravity = Gravity.BOTTOM
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The listeners are wired after setContentView because findViewById needs the inflated
        // layout.
        initListeners()
    }

    fun initListeners() {
        findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener { dismiss() }
        findViewById<ImageView>(R.id.iv_edit)
            .setOnClickListener {
                // With no listener set, the tap only dismisses.
                listener?.onEdit()
                dismiss()
            }
        findViewById<ImageView>(R.id.iv_delete)
            .setOnClickListener {
                listener?.onDelete()
                dismiss()
            }
    }

    interface Listener {
        fun onEdit()
        fun onDelete()
    }
}
