package com.galrarel.aqzmsk.feedback

import app.ui.dialog.MessageDialog

class DeleteConfirmAction(private val fragment: FileBrowserFragment) : () -> Unit {

    override operator fun invoke() {
        // 显示确认删除dialog
        if (fragment.moreDialog == null) {
            val context = fragment.requireActivity()
            fragment.moreDialog = MessageDialog(
                context,
                "温馨提示",
                "确定删除该文件吗？",
                true
            )
        }
        fragment.moreDialog!!.setOnConfirm(PendingFileTask(fragment))
        fragment.moreDialog!!.show()
        // The texts are set again each time because the shared dialog may hold others.
        fragment.moreDialog!!.setMessage("确定删除该文件吗？")
        fragment.moreDialog!!.setTitle("温馨提示")
    }
}
