package com.jdksj.wiaosk

import android.content.Context
import android.text.format.DateFormat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lf.scan.lightpickup.R
import core.data.model.FileItem

/**
 * The document list of the files tab and of the search: folders carry the more button
 * (itemfoldmore), documents the selector (item_selecotor); both are child-click views.
 */
class FileListAdapter(private val host: Context) : BaseQuickAdapter<FileItem, BaseViewHolder>(R.layout.item_file) {

    init {
        addChildClickViewIds(R.id.item_selecotor, R.id.itemfoldmore)
    }

    override fun convert(holder: BaseViewHolder, item: FileItem) {
        holder.setText(R.id.tv_file_name, item.name)
            .setText(R.id.tv_file_time, DateFormat.getDateFormat(host).format(item.timestamp ?: 0L))
            .setImageResource(R.id.iv_file_icon, if (item.isFolder) R.drawable.ic_file_folder else R.drawable.ic_file_document)
            .setGone(R.id.itemfoldmore, !item.isFolder)
            .setGone(R.id.item_selecotor, item.isFolder)
        holder.getView<android.view.View>(R.id.item_selecotor).isSelected = item.isChecked
    }

    /** Selects (true) or clears (false) every row. */
    fun selectAll(select: Boolean) {
        data.forEach { it.isChecked = select }
        notifyDataSetChanged()
    }

    /** Flips the selection of the row at position. */
    fun toggleSelect(position: Int) {
        data[position].isChecked = !data[position].isChecked
        notifyItemChanged(position)
    }
}
