/*
 * Copies the text of the photo from PhotoEditActivity.getPhoto to the system clipboard as plain
 * text and shows a short success toast; it runs as a no-argument function object.
 */
package com.obmeren.photo.edit

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

/**
 * 复制文本到剪贴板
 */
class CopyLabel(private val activity: PhotoEditActivity) : () -> Unit {

    override fun invoke() {
        // If getPhoto returns null or its text is null, nothing is copied and no toast is shown.
        PhotoEditActivity.getPhoto(activity)?.text?.let {
            (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                ClipData.newPlainText("Label", it)
            )
            Toast.makeText(activity.application, "复制成功", Toast.LENGTH_SHORT).show()
        }
    }
}
