/*
 * Works on PhotoDetailActivity's batch state: it reads the check marks on imageBeans, then writes
 * the kept pages back to every place they are shown and stores them.
 */
package com.bramerel.detail

import app.common.util.ToastUtils
import app.ui.dialog.MessageDialog
import com.data.entity.ImageBean

/**
 * 删除 (batch mode): after confirming, removes the checked pages from the document and saves the rest.
 */
class DeleteConfirmAction(private val activity: PhotoDetailActivity) : () -> Unit {

    override fun invoke() {
        // If nothing is checked, only a toast shows and no dialog opens.
        if (activity.imageBeans.none { it.isChecked }) {
            ToastUtils.showToast("请选择要删除的图片")
            return
        }
        val dialog = MessageDialog(activity, "温馨提示", "确定删除选中的图片吗？", true)
        dialog.setCallback(object : MessageDialog.Callback {
            override fun onConfirm() {
                // Page order is kept: with pages [a, b, c] and b checked, kept is [a, c].
                val kept: MutableList<ImageBean> = activity.imageBeans.filter { !it.isChecked }.toMutableList()
                val paths = ArrayList<String>()
                for (bean in kept) {
                    paths.add(bean.path)
                }
                // The bean list, grid, document and page adapter are all set to the same kept
                // pages so the views stay in step.
                activity.imageBeans = kept
                activity.getListModel().setNewInstance(kept)
                activity.photo!!.paths = paths
                activity.getPhotoAdapter().setNewInstance(paths)
                activity.restoreTitleBar()
                activity.showProgressDialog()
                // The progress dialog goes up first, and updateImages gets its own copy of the
                // paths.
                activity.updateImages(ArrayList(paths))
            }
        })
        dialog.show()
    }
}
