package com.mood.list.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lf.scan.lightpickup.R
import app.feature.ui.record.bean.DocumentItem

/** Grid of moods for FeelDialog: icon above name. */
class FeelAdapter : BaseQuickAdapter<DocumentItem, BaseViewHolder>(R.layout.item_feel) {

    override fun convert(holder: BaseViewHolder, item: DocumentItem) {
        holder.setImageResource(R.id.iv_feel, item.icon)
        holder.setText(R.id.tv_feel, item.name)
    }
}
