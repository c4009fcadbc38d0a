/*
 * Starts the scan screen in add-pages mode, passing this document's type and card kind.
 */
package com.bramerel.detail

import android.content.Intent
import com.galrarel.aqzmsk.ooisuj.CameraScanActivity

/**
 * 添加: opens the scan screen for more pages of this document's kind; its result 601 appends them.
 */
class AddImageAction(private val activity: PhotoDetailActivity) : () -> Unit {

    override fun invoke() {
        val intent = Intent(activity, CameraScanActivity::class.java)
        intent.putExtra("contentType", activity.selectedType)
        intent.putExtra("typeName", activity.typeName)
        // isagin 1 stops the scan screen's mode bar from changing the type.
        intent.putExtra("isagin", 1)
        // Started for a result, so the scan screen hands its pages back instead of saving them.
        activity.startActivityForResult(intent, 600)
    }
}
