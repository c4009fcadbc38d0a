/*
 * Base for screens that save a FileItem into the folder tree. saveToFolder opens the picker, and
 * its onSave callback writes the item either as a new top-level row or into the JSON children of a
 * parent row. It then waits on the view model's LiveData before closing through onSaved.
 */
package com.activities.document.host

import androidx.lifecycle.Observer
import app.common.util.ToastUtils
import com.google.gson.Gson
import com.ixletra.dialog.FolderPickerDialog
import com.norvalin.docscan.PhotoViewModel
import com.obmeren.app.base.BaseVmActivity
import common.base.util.PrefsStore
import core.data.model.FileItem

/**
 * A screen that saves documents: it hosts FolderPickerDialog (which lists folders only for a HostActivity)
 * and stores the document in the place chosen there, then closes.
 */
abstract class HostActivity : BaseVmActivity<PhotoViewModel>() {

    /**
     * Lets the user pick the folder, then stores [item] there: a row of its own at the top level
     * (inserted with [insertTag]), or inside the chosen folder's children JSON at level 1 or 2.
     */
    fun saveToFolder(item: FileItem, insertTag: String) {
        val dialog = FolderPickerDialog(this, viewModel)
        dialog.saveCallback = object : FolderPickerDialog.SaveCallback {
            override fun onSave(
                folderId: Int,
                rootItems: List<FileItem>,
                navLevel: Int,
                parentIndex: Int,
                childIndex: Int,
                tree: List<FileItem>,
                allFiles: List<FileItem>
            ) {
                // The item's level always matches the place where it ends up.
                item.level = navLevel
                if (navLevel == 0) {
                    viewModel.insertFile(item, insertTag)
                    viewModel.timestamp.observe(this@HostActivity, Observer { onSaved() })
                } else {
                    // The parent row's children are rebuilt from a copy of tree: level 1 adds the
                    // item directly, and level 2 puts it inside a folder of that list.
                    val children = ArrayList(tree)
                    if (navLevel == 1) {
                        children.add(item)
                    } else {
                        val files = ArrayList(allFiles)
                        files.add(item)
                        // childIndex counts folders only: with tree [file, folderA, folderB] and
                        // childIndex 1, the item goes into folderB's children.
                        children.filter { it.isFolder }[childIndex].children = Gson().toJson(files)
                    }
                    // Both deeper levels rewrite the whole top-level row, which is then updated
                    // under the fixed tag checked below.
                    rootItems[parentIndex].children = Gson().toJson(children)
                    viewModel.updateFile(rootItems[parentIndex], "host_save_update")
                }
                // Either save path closes once the view model reports the matching tag; the insert
                // path can also close through timestamp.
                viewModel.keyEventMessage.observe(this@HostActivity, Observer {
                    if (it == insertTag || it == "host_save_update") onSaved()
                })
            }
        }
        dialog.show(supportFragmentManager)
    }

    /**
     * Raises the "isrefresh" flag in PrefsStore, shows the success toast and ends this screen.
     */
    private fun onSaved() {
        PrefsStore.put("isrefresh", true)
        ToastUtils.showToast("保存成功")
        finish()
    }
}
