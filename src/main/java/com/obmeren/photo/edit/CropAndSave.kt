/*
 * Crops the crop view's image to the overlay's frame rectangle and writes it to a new PNG named by
 * the current millisecond time. On success it points the current pager page at that file in the
 * photo's path list, and also in the edited photo's list when one exists. It then asks the adapter
 * to redraw that page, and clears the busy flag in every case.
 */
package com.obmeren.photo.edit

import androidx.viewpager2.widget.ViewPager2
import com.baidu.ocr.ui.crop.CropView
import com.baidu.ocr.ui.crop.FrameOverlayView
import com.lf.scan.lightpickup.R
import common.storage.file.helper.ImageFiles

/**
 * 裁剪并保存
 */
class CropAndSave(private val activity: PhotoEditActivity) : () -> Unit {

    override fun invoke() {
        val bitmap = activity.findViewById<CropView>(R.id.crop_view).crop(
            activity.findViewById<FrameOverlayView>(
                R.id.overlay_view
            ).frameRect
        )

        val dest = ImageFiles.createFile(activity, "${System.currentTimeMillis()}.png")
        // The bitmap is recycled only after a successful save; on failure the path lists and
        // adapter stay unchanged.
        if (ImageFiles.saveBitmap(bitmap, dest)) {
            bitmap.recycle()

            if (PhotoEditActivity.getEditedPhoto(activity) != null) {
                // Both lists are written at the pager's current index, so each must already hold
                // at least currentItem + 1 entries.
                PhotoEditActivity.getEditedPhoto(activity)!!.paths!!.set(
                    activity.findViewById<ViewPager2>(
                        R.id.imgs_viewpager
                    ).currentItem, dest.absolutePath
                )
            }

            PhotoEditActivity.getPhoto(activity)!!.paths!!.set(
                activity.findViewById<ViewPager2>(
                    R.id.imgs_viewpager
                ).currentItem, dest.absolutePath
            )
            PhotoEditActivity.getAdapter(activity)!!.notifyItemChanged(
                activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
            )
        }

        // setBusy(false) runs whether or not the save succeeded.
        PhotoEditActivity.setBusy(activity, false)
    }
}
