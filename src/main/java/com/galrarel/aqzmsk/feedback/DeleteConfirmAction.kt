/*
 * Shows the fragment's shared delete confirmation dialog, held in pendingAction. The dialog is
 * built only on first use and reused after that.
 */
package com.galrarel.aqzmsk.feedback

import app.ui.dialog.MessageDialog

class DeleteConfirmAction(private val fragment: FileBrowserFragment) : () -> Unit {

    override operator fun invoke() {
        // 显示确认删除dialog
        if (fragment.pendingAction == null) {
            val context = fragment.requireActivity()
            fragment.pendingAction = MessageDialog(
                context,
                "温馨提示",
                "确定删除该文件吗？",
                true
            )
        }
        // The callback is set again on every call, so a reused dialog confirms through a new
        // PendingFileTask.
        fragment.pendingAction!!.setCallback(PendingFileTask(fragment))
        fragment.pendingAction!!.show()
        fragment.pendingAction!!.setMessage("确定删除该文件吗？")
        fragment.pendingAction!!.setTitle("温馨提示")
    }
}
