/*
 * Rename flow for the document detail screen, using an input dialog kept in the activity's
 * inputDialog field.
 */
package com.bramerel.detail

import common.ui.dialog.InputDialog

/**
 * 重命名: asks for the new name, prefilled with the current one, and saves it at the document's level.
 */
class EditNameAction(private val activity: PhotoDetailActivity) : () -> Unit {

    override fun invoke() {
        activity.inputDialog = InputDialog(activity, "重命名", activity.photo!!.name)
        activity.inputDialog!!.setOnConfirmListener(object : InputDialog.Callback {
            override fun onConfirm(content: String) {
                // The entered text goes straight to updateName; no check is made here.
                activity.updateName(content)
            }
        })
        activity.inputDialog!!.show()
    }
}
