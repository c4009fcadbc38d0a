/*
 * Resets the shown photo's path list to a fresh copy of the original photo's paths. It then loads
 * the first one or two paths into iv_one and iv_two with Glide and finally calls updatePreview.
 * The edited photo is reset when getEditedPhoto is non-null; otherwise the photo from getPhoto is.
 */
package com.obmeren.photo.edit

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lf.scan.lightpickup.R

/**
 * 用原始图片路径重置并刷新预览
 */
class RefreshPreview(private val activity: PhotoEditActivity) : () -> Unit {

    override fun invoke() {
        if (PhotoEditActivity.getEditedPhoto(activity) != null) {
            // A new ArrayList is built, so later set calls on this list leave the original photo's
            // list untouched.
            val paths = ArrayList<String>()
            paths.addAll(PhotoEditActivity.getOriginalPhoto(activity)!!.paths!!)
            PhotoEditActivity.getEditedPhoto(activity)!!.paths = paths

            // Index 0 is read without a size check, so the original photo must have at least one
            // path.
            Glide.with(activity).load(PhotoEditActivity.getEditedPhoto(activity)!!.paths!![0]).into(
                activity.findViewById<ImageView>(
                    R.id.iv_one
                )
            )

            // With one path iv_two is hidden; with two or more only the first two are loaded.
            // Nothing here sets iv_two back to visible.
            if (PhotoEditActivity.getEditedPhoto(activity)!!.paths!!.size >= 2)
                Glide.with(activity).load(PhotoEditActivity.getEditedPhoto(activity)!!.paths!![1]).into(
                    activity.findViewById<ImageView>(
                        R.id.iv_two
                    )
                )
            else {
                activity.findViewById<ImageView>(R.id.iv_two).visibility = View.GONE
            }
        } else {
            // Same reset as above, applied to the photo from getPhoto when there is no edited
            // photo.
            val paths = ArrayList<String>()
            paths.addAll(PhotoEditActivity.getOriginalPhoto(activity)!!.paths!!)
            PhotoEditActivity.getPhoto(activity)!!.paths = paths

            Glide.with(activity).load(PhotoEditActivity.getPhoto(activity)!!.paths!![0]).into(
                activity.findViewById<ImageView>(
                    R.id.iv_one
                )
            )

            if (PhotoEditActivity.getPhoto(activity)!!.paths!!.size >= 2)
                Glide.with(activity).load(PhotoEditActivity.getPhoto(activity)!!.paths!![1]).into(
                    activity.findViewById<ImageView>(
                        R.id.iv_two
                    )
                )
            else {
                activity.findViewById<ImageView>(R.id.iv_two).visibility = View.GONE
            }
        }
        // updatePreview runs after either branch.
        PhotoEditActivity.updatePreview(activity)
    }
}
