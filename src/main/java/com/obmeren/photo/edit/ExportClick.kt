/*
 * Opens an ExportDialog for the current photo's text with the current time as its time value, and
 * attaches an ExportDialogListener; with no photo, nothing happens.
 */
package com.obmeren.photo.edit

import common.widget.dialog.ExportDialog

/**
 * 导出
 */
class ExportClick(private val activity: PhotoEditActivity) : () -> Unit {

    override fun invoke() {
        PhotoEditActivity.getPhoto(activity)?.let {
            val exportDialog = ExportDialog(activity, System.currentTimeMillis(), it.text)
            exportDialog.setOnExportListener(ExportDialogListener(activity))
            exportDialog.show()
        }
    }
}
