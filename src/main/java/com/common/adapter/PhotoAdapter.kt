/*
 * Binds each path string to an image in a vertical list of pages.
 */
package com.common.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lf.scan.lightpickup.R

/**
 * A document's pages: one image per path, full width.
 */
class PhotoAdapter(private val host: Context) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_photo_page) {

    override fun convert(holder: BaseViewHolder, item: String) {
        // The string goes to Glide as is, so it has to be something Glide can load, such as a file
        // path.
        Glide.with(host).load(item).into(holder.getView<ImageView>(R.id.iv_photo))
    }
}
