/*
 * Each ImageBean's isChecked is both the model and what the check icon shows; a tap flips it in
 * place on the shared bean.
 */
package com.common.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.entity.ImageBean
import com.lf.scan.lightpickup.R

/**
 * A document's pages in a grid for batch selection: tapping a page toggles its check mark.
 */
class PhotoChooseAdapter(private val host: Context) : BaseQuickAdapter<ImageBean, BaseViewHolder>(R.layout.item_photo_choose) {

    init {
        setOnItemClickListener { _, _, position ->
            data[position].isChecked = !data[position].isChecked
            // Only the tapped cell is rebound.
            notifyItemChanged(position)
        }
    }

    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        Glide.with(host).load(item.path).into(holder.getView<ImageView>(R.id.iv_photo))
        // The selected state sets how the check icon looks.
        holder.getView<ImageView>(R.id.iv_check).isSelected = item.isChecked
    }
}
