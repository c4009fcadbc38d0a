/*
 * Works on PhotoDetailActivity's imageBeans and list model, which DeleteConfirmAction later reads.
 * The grid's visibility is the only flag that tells which mode the screen is in.
 */
package com.bramerel.detail

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.data.entity.ImageBean
import com.lf.scan.lightpickup.R

/**
 * 批量: shows the pages as a checkable grid with the delete bar (tv_left restores the title bar);
 * tapped again while selecting, it checks every page.
 */
class BatchSelectAction(private val activity: PhotoDetailActivity) : () -> Unit {

    override fun invoke() {
        val choose = activity.findCachedView(R.id.ry_photo_choose) as RecyclerView
        // If the grid is already showing, selection is on, so this call acts as 全选.
        if (choose.visibility == View.VISIBLE) {
            for (bean in activity.imageBeans) {
                bean.isChecked = true
            }
            activity.getListModel().notifyDataSetChanged()
            return
        }
        // Builds a fresh list from the document's paths, so every page starts unchecked.
        activity.imageBeans = ArrayList()
        for (path in activity.photo!!.paths) {
            activity.imageBeans.add(ImageBean(path))
        }
        activity.getListModel().setNewInstance(activity.imageBeans)
        // The list model is attached to the grid each time selection starts.
        choose.adapter = activity.getListModel()
        (activity.findCachedView(R.id.tv_left) as TextView).text = "取消"
        activity.findCachedView(R.id.tv_left)!!.visibility = View.VISIBLE
        activity.findCachedView(R.id.iv_back)!!.visibility = View.GONE
        (activity.findCachedView(R.id.tv_title) as TextView).text = "选择图片"
        (activity.findCachedView(R.id.tv_right) as TextView).text = "全选"
        // While selecting, the bottom action bar gives way to the delete button.
        activity.findCachedView(R.id.ly_buttom)!!.visibility = View.GONE
        activity.findCachedView(R.id.tv_delete)!!.visibility = View.VISIBLE
        choose.visibility = View.VISIBLE
        activity.findCachedView(R.id.rly_photo)!!.visibility = View.GONE
    }
}
