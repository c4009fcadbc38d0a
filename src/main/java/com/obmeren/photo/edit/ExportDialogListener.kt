/*
 * Handles the export dialog's result: for a non-empty path it shows a success toast and passes
 * that single file to ExportUtil.shareFiles.
 */
package com.obmeren.photo.edit

import android.widget.Toast
import core.common.util.ExportUtil
import common.widget.dialog.ExportDialog
import java.io.File

class ExportDialogListener(private val activity: PhotoEditActivity) : ExportDialog.OnExportListener {

    override fun onExported(path: String) {
        // An empty path is ignored, so no toast or share appears.
        if (path.isNotEmpty()) {
            Toast.makeText(activity.application, "导出成功!", Toast.LENGTH_SHORT).show()
            ExportUtil.shareFiles(activity, listOf(File(path)))
        }
    }
}
