/*
 * Handles a tap on one row of the browser list by reading the item at that position and either
 * descending a folder level or opening a photo screen. Items of type 3 to 8 open PhotoListActivity
 * when they carry image paths, while other items are handled as folders or photo sets. Navigation
 * state lives on the fragment: navigationLevel (0, 1 or 2), parentIndex, pageIndex, documentList
 * and subFolderList. Each descent decodes the clicked folder's JSON children with Gson, raises the
 * level, then sorts and pushes getDisplayList() to the adapter.
 */
package com.galrarel.aqzmsk.feedback

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bramerel.detail.PhotoDetailActivity
import com.google.gson.Gson
import com.lf.scan.lightpickup.R
import com.model.bean.Photo
import core.data.model.FileItem

/**
 * Click handler for one row; position indexes fragment.getDisplayList() at the moment of the
 * click.
 */
class ItemClickAction(private val fragment: FileBrowserFragment, private val position: Int) :
    () -> Unit {
    override fun invoke() {
        execute()
    }

    private fun execute() {
        // A position past the current list (it may have shrunk since the click) is ignored.
        if (fragment.getDisplayList().size <= position) return
        // Types 3 through 8 skip folder handling and go to the else branch below, while any other
        // type is either navigated into or opened in PhotoDetailActivity.
        if (fragment.getDisplayList()[position]!!.getType() != 3 &&
            fragment.getDisplayList()[position]!!.getType() != 4 &&
            fragment.getDisplayList()[position]!!.getType() != 6 &&
            fragment.getDisplayList()[position]!!.getType() != 5 &&
            fragment.getDisplayList()[position]!!.getType() != 7 &&
            fragment.getDisplayList()[position]!!.getType() != 8
        ) {
            if (fragment.getDisplayList().size > position) {
                // Clears any row selection before the shown list changes.
                fragment.adapter.selectAll(false)
                // Records the clicked row for the current level: parentIndex at the top level,
                // pageIndex one level down, and neither at level 2.
                if (fragment.navigationLevel == 0) {
                    fragment.parentIndex = position
                } else if (fragment.navigationLevel == 1) {
                    fragment.pageIndex = position
                }
                if (fragment.getDisplayList()[position]!!.isFolder()) {
                    fragment.requireView().findViewById<TextView>(R.id.tv_back_level)
                        .setVisibility(View.VISIBLE)
                    // At level 0 a folder click fills documentList from its children and moves to
                    // level 1; for example, clicking row 2 sets parentIndex to 2 and reads that
                    // row's children JSON.
                    if (fragment.navigationLevel == 0) {
                        fragment.requireView().findViewById<ImageView>(R.id.iv_add_fold)
                            .setVisibility(View.VISIBLE)
                        if (fragment.getDisplayList()[position]!!.isFolder()) {
                            val type = DocumentListTypeToken().getType()
                            val g = Gson()
                            // parentIndex equals position here because it was just set above; null
                            // or empty children give an empty list without calling Gson.
                            if (!fragment.getDisplayList()[fragment.parentIndex]!!.getChildren().isNullOrEmpty()) {
                                fragment.documentList = g.fromJson<MutableList<FileItem>>(
                                    fragment.getDisplayList()[fragment.parentIndex]!!.getChildren(), type
                                )
                            } else {
                                fragment.documentList = ArrayList<FileItem>()
                            }
                        }
                        // Level 1 is entered before the list is sorted and handed to the adapter.
                        fragment.navigationLevel = 1
                        fragment.applySort()
                        fragment.adapter.setNewInstance(fragment.getDisplayList())
                    } else if (fragment.navigationLevel == 1) {
                        // At level 1 the add-folder icon is hidden, the folder's children fill
                        // subFolderList and the level becomes 2; at level 2 a folder click changes
                        // no state but still re-sorts and refreshes below.
                        fragment.requireView().findViewById<ImageView>(R.id.iv_add_fold)
                            .setVisibility(View.GONE)
                        if (fragment.getDisplayList()[position]!!.isFolder()) {
                            val type = PhotoListTypeToken().getType()
                            val g = Gson()
                            if (!fragment.getDisplayList()[position]!!.getChildren().isNullOrEmpty()) {
                                fragment.subFolderList = g.fromJson<MutableList<FileItem>>(
                                    fragment.getDisplayList()[position]!!.getChildren(), type
                                )
                            } else {
                                fragment.subFolderList = ArrayList<FileItem>()
                            }
                        }
                        fragment.navigationLevel = 2
                    }
                    fragment.applySort()
                    fragment.adapter.setNewInstance(fragment.getDisplayList())
                } else if (!fragment.getDisplayList()[position]!!.getImagePaths().isNullOrEmpty()) {
                    val photoPaths: MutableList<String?> = ArrayList<String?>()
                    val f = Gson().fromJson<MutableList<String>>(
                        fragment.getDisplayList()[position]!!.getImagePaths(),
                        StringListTypeTokenAlt().getType()
                    )
                    for (s in f) {
                        photoPaths.add(s)
                    }
                    val p: Photo?
                    p = Photo(
                        photoPaths,
                        fragment.getTypeLabel(fragment.getDisplayList()[position]!!.getType()),
                        fragment.getDisplayList()[position]!!.getName(),
                        fragment.getDisplayList()[position]!!.getContent(),
                        fragment.navigationLevel,
                        fragment.getDisplayList()[position]!!.getTimestamp()!!
                    )
                    // At the top level the id comes from folderList at position; deeper, it is the
                    // id of the top-level entry remembered in parentIndex.
                    val currentId =
                        if (fragment.navigationLevel == 0) fragment.folderList[position]!!.getId() else fragment.folderList[fragment.parentIndex]!!.getId()
                    fragment.startActivity(
                        Intent(fragment.requireActivity(), PhotoDetailActivity::class.java)
                            .putExtra("id", currentId).putExtra("photos", p)
                    )
                }
                // After any click on a row outside types 3 to 8, the bottom action, search and
                // file bars are hidden and the plain top bar is shown.
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_buttom_action)
                    .setVisibility(View.GONE)
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_search).setVisibility(View.GONE)
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_top_file)
                    .setVisibility(View.GONE)
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_top).setVisibility(View.VISIBLE)
            }
        } else {
            // Types 3 to 8 open PhotoListActivity with the same Photo payload but no id extra;
            // without image paths the click does nothing.
            if (!fragment.getDisplayList()[position]!!.getImagePaths().isNullOrEmpty()) {
                val photoPaths: MutableList<String?> = ArrayList<String?>()
                val f = Gson().fromJson<MutableList<String>>(
                    fragment.getDisplayList()[position]!!.getImagePaths(),
                    StringListTypeToken().getType()
                )
                for (s in f) {
                    photoPaths.add(s)
                }
                val p: Photo?
                p = Photo(
                    photoPaths,
                    fragment.getTypeLabel(fragment.getDisplayList()[position]!!.getType()),
                    fragment.getDisplayList()[position]!!.getName(),
                    fragment.getDisplayList()[position]!!.getContent(),
                    fragment.navigationLevel,
                    fragment.getDisplayList()[position]!!.getTimestamp()!!
                )
                fragment.startActivity(
                    Intent(fragment.requireActivity(), PhotoListActivity::class.java)
                        .putExtra("photos", p)
                )
            }
        }
    }
}
