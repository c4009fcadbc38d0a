/*
 * Rotates the image on the current pager page by -90 degrees, saves it as a new PNG and replaces
 * that page's path in the photo's list. It then redraws that page through the adapter. When
 * readExifOrientation returns a non-zero value, the decoded bitmap is first rotated by that value,
 * so the -90 turn is applied on top of it.
 */
package com.obmeren.photo.edit

import android.graphics.BitmapFactory
import androidx.viewpager2.widget.ViewPager2
import com.lf.scan.lightpickup.R
import common.storage.file.helper.ImageFiles

/**
 * 将当前图片旋转 -90 度并保存
 */
class RotateAndSave(private val activity: PhotoEditActivity) : () -> Unit {

    override fun invoke() {
        if (PhotoEditActivity.getPhoto(activity) != null) {
            // An empty path list makes the call do nothing.
            if (PhotoEditActivity.getPhoto(activity)!!.paths!!.size > 0) {
                val options = BitmapFactory.Options()
                // The pager's currentItem selects the file for both decoding and the EXIF read, so
                // both steps refer to the same path.
                var bitmap = BitmapFactory.decodeFile(
                    PhotoEditActivity.getPhoto(activity)!!.paths!![activity.findViewById<ViewPager2>(
                        R.id.imgs_viewpager
                    ).currentItem], options
                )
                val orientation =
                    ImageFiles.readExifOrientation(PhotoEditActivity.getPhoto(activity)!!.paths!![activity.findViewById<ViewPager2>(
                        R.id.imgs_viewpager
                    ).currentItem])
                if (orientation != 0) {
                    bitmap = ImageFiles.rotateBitmap(bitmap, orientation)
                }
                // If decoding or the EXIF rotation yields null, the method stops without saving.
                if (bitmap != null) {
                    val newBitmap = ImageFiles.rotateBitmap(bitmap, -90)
                    if (newBitmap != null) {
                        val dest = ImageFiles.createFile(
                            activity,
                            "${System.currentTimeMillis()}.png"
                        )
                        // Only after a successful save is newBitmap recycled and the path
                        // replaced; on failure the list keeps the old path.
                        if (ImageFiles.saveBitmap(newBitmap, dest)) {
                            newBitmap.recycle()
                            PhotoEditActivity.getPhoto(activity)!!.paths!!.set(
                                activity.findViewById<ViewPager2>(
                                    R.id.imgs_viewpager
                                ).currentItem, dest.absolutePath
                            )
                            // notifyItemChanged at the current index makes the pager rebind that
                            // page with the new path.
                            PhotoEditActivity.getAdapter(activity)!!.notifyItemChanged(
                                activity.findViewById<ViewPager2>(R.id.imgs_viewpager).currentItem
                            )
                        }
                    }
                }
            }
        }
    }
}
