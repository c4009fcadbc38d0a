package com.joke.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lf.scan.lightpickup.R
import com.smile.model.SmileBean

/** Rows of the home tab's joke list: the joke's text and when it was added (BRVAH takes its context from the list). */
class SmileAdapter(@Suppress("UNUSED_PARAMETER") context: Context) :
    BaseQuickAdapter<SmileBean, BaseViewHolder>(R.layout.item_smile) {
    override fun convert(holder: BaseViewHolder, item: SmileBean) {
        holder.setText(R.id.tv_content, item.content)
        holder.setText(R.id.tv_time, item.addtime)
    }
}
