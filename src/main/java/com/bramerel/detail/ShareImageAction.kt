/*
 * Offers three export choices in a list dialog; the first is handled here and the others by the
 * activity.
 */
package com.bramerel.detail

import androidx.appcompat.app.AlertDialog
import core.common.util.ExportUtil
import java.io.File

/**
 * 分享: share the pages, or save them as one PDF (action 1) or into the album (action 2).
 */
class ShareImageAction(private val activity: PhotoDetailActivity) : () -> Unit {

    override fun invoke() {
        AlertDialog.Builder(activity)
            .setItems(arrayOf("分享图片", "保存为PDF", "保存到相册")) { _, which ->
                when (which) {
                    // Shares every page file of the document in one go.
                    0 -> ExportUtil.shareFiles(activity, activity.photo!!.paths.map { File(it) })
                    else -> activity.loadLevel(which)
                }
            }
            .show()
    }
}
