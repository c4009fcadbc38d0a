/*
 * Runs the confirmed delete by walking currentList from last to first. For each checked item not
 * marked fixed, it removes the entry at that index from the list that matches navigationLevel and
 * saves the change through the view model. At level 0 the folder is deleted; at levels 1 and 2 the
 * shortened child list is written as Gson JSON onto the parent folder, which is then updated. Each
 * handled item also observes keyEventMessage, so onActionComplete can refresh the view.
 */
package com.galrarel.aqzmsk.feedback

import android.view.View
import android.widget.LinearLayout
import app.ui.dialog.MessageDialog
import com.google.gson.Gson
import com.lf.scan.lightpickup.R

class PendingFileTask(private val fragment: FileBrowserFragment) : MessageDialog.Callback {
    override fun onConfirm() {
        // 当前列表
        val selectedList = fragment.currentList
        if (selectedList != null && selectedList.size > 0) {
            // 从后往前处理选中且未锁定的项
            for (i in selectedList.indices.reversed()) {
                if (selectedList[i].isChecked && !selectedList[i].isFixed) {
                    // 选中项为列表最后一项时
                    if (i == selectedList.size - 1) {
                        fragment.showMoreDialog()
                    }
                    if (fragment.navigationLevel == 0) {
                        // 如果当前是根目录，删除选中项
                        fragment.viewModel!!.deleteFile(fragment.folderList[i], "complate_deleta_fifle")
                        fragment.folderList.remove(fragment.folderList[i])
                    } else if (fragment.navigationLevel == 1) {
                        // 如果当前是子目录的第一层，删除选中项，并更新父文件夹的子项列表
                        val gson = Gson()
                        fragment.documentList.remove(fragment.documentList[i])
                        // The parent folder's children JSON is rebuilt from the shortened
                        // documentList, so the saved tree matches the list on screen.
                        fragment.folderList[fragment.parentIndex].setChildren(gson.toJson(fragment.documentList))
                        fragment.viewModel!!.updateFile(fragment.folderList[fragment.parentIndex], "complate_udapte_fifle")
                    } else if (fragment.navigationLevel == 2) {
                        // 如果当前是子目录的第二层，删除选中项，并更新父文件夹的子项列表
                        // 更新二级文件夹的父文件夹的子项列表
                        val gson = Gson()
                        fragment.subFolderList.remove(fragment.subFolderList[i])
                        // Two layers change here: subFolderList goes into documentList[pageIndex],
                        // then all of documentList goes into the folder at parentIndex before one
                        // updateFile call.
                        fragment.documentList[fragment.pageIndex].setChildren(gson.toJson(fragment.subFolderList))

                        // 更新当前子文件的父文件夹的子项列表
                        fragment.folderList[fragment.parentIndex].setChildren(gson.toJson(fragment.documentList))
                        fragment.viewModel!!.updateFile(fragment.folderList[fragment.parentIndex], "complate_udapte_fifle")
                    }
                    fragment.viewModel!!.keyEventMessage
                        .observe(fragment) { result ->
                            onActionComplete(
                                fragment,
                                result
                            )
                        }
                }
            }
        }
    }

    companion object {
        // 删除或更新完成后刷新列表并恢复顶部栏
        private fun onActionComplete(fragment: FileBrowserFragment, result: String?) {
            // Only the two result tokens passed to deleteFile and updateFile above trigger the
            // refresh; any other value, including null, is ignored.
            if (result == "complate_deleta_fifle" || result == "complate_udapte_fifle") {
                fragment.adapter.notifyDataSetChanged()
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.VISIBLE
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_top_file).visibility = View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.GONE
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).visibility = View.GONE
                val actionDialog = fragment.moreDialog
                if (actionDialog != null) {
                    actionDialog.dismiss()
                }
            }
        }
    }
}
