/*
 * Row binder for picking a folder; only the name is shown.
 */
package com.folders.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lf.scan.lightpickup.R
import core.data.model.FileItem

/**
 * The folders FolderPickerDialog offers, one row per folder with its name.
 */
class FolderAdapter(context: Context) : BaseQuickAdapter<FileItem, BaseViewHolder>(R.layout.item_folder) {

    override fun convert(holder: BaseViewHolder, item: FileItem) {
        // Only the name is bound; other FileItem fields are ignored.
        holder.setText(R.id.tv_name, item.name)
    }
}
