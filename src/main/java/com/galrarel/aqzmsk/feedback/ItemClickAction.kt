package com.galrarel.aqzmsk.feedback

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bramerel.detail.PhotoDetailActivity
import com.google.gson.Gson
import com.lf.scan.lightpickup.R
import com.media.model.Photo
import core.data.model.FileItem

/**
 * Click handler for one row; position indexes fragment.getCurrentList() at the moment of the
 * click.
 */
class ItemClickAction(private val fragment: FileBrowserFragment, private val position: Int) :
    () -> Unit {
    override fun invoke() {
        execute()
    }

    private fun execute() {
        // Rows of types 3 to 8 never navigate; they go to the else branch and open
        // PhotoListActivity from their paths JSON.
        if (fragment.getCurrentList()[position]!!.getType() != 3 &&
            fragment.getCurrentList()[position]!!.getType() != 4 &&
            fragment.getCurrentList()[position]!!.getType() != 6 &&
            fragment.getCurrentList()[position]!!.getType() != 5 &&
            fragment.getCurrentList()[position]!!.getType() != 7 &&
            fragment.getCurrentList()[position]!!.getType() != 8
        ) {
            if (fragment.getCurrentList().size > position) {
                fragment.getAdapter().setCheckMode(false)
                // Remembers the clicked index for the current level: parentIndex at level 0,
                // pageIndex at level 1. Later lookups read these back.
                if (fragment.navigationLevel == 0) {
                    fragment.parentIndex = position
                } else if (fragment.navigationLevel == 1) {
                    fragment.pageIndex = position
                }
                // Folders descend one level, with navigationLevel going 0 to 1 to 2; no branch
                // goes below level 2.
                if (fragment.getCurrentList()[position]!!.isFolder()) {
                    fragment.requireView().findViewById<TextView>(R.id.tv_back_level)
                        .setVisibility(View.VISIBLE)
                    if (fragment.navigationLevel == 0) {
                        fragment.requireView().findViewById<ImageView>(R.id.iv_add_fold)
                            .setVisibility(View.VISIBLE)
                        if (fragment.getCurrentList()[position]!!.isFolder()) {
                            val type = DocumentListTypeToken().getType()
                            val g = Gson()
                            // parentIndex was just set to position, so this reads the clicked
                            // row's children. Null or empty JSON gives an empty list without
                            // calling Gson.
                            if (!fragment.getCurrentList()[fragment.parentIndex]!!.getChildrenJson().isNullOrEmpty()) {
                                fragment.folderList = g.fromJson<MutableList<FileItem>>(
                                    fragment.getCurrentList()[fragment.parentIndex]!!.getChildrenJson(), type
                                )
                            } else {
                                fragment.folderList = ArrayList<FileItem>()
                            }
                        }
                        // The level changes before sorting and setItems, so both run after the
                        // move to the new level.
                        fragment.navigationLevel = 1
                        fragment.callApplySort()
                        fragment.getAdapter().setItems(fragment.getCurrentList())
                    } else if (fragment.navigationLevel == 1) {
                        // At level 1 the add-folder icon is hidden, because this click moves to
                        // level 2, the deepest level.
                        fragment.requireView().findViewById<ImageView>(R.id.iv_add_fold)
                            .setVisibility(View.GONE)
                        if (fragment.getCurrentList()[position]!!.isFolder()) {
                            val type = PhotoListTypeToken().getType()
                            val g = Gson()
                            if (!fragment.getCurrentList()[position]!!.getChildrenJson().isNullOrEmpty()) {
                                fragment.subFolderList = g.fromJson<MutableList<FileItem>>(
                                    fragment.getCurrentList()[position]!!.getChildrenJson(), type
                                )
                            } else {
                                fragment.subFolderList = ArrayList<FileItem>()
                            }
                        }
                        fragment.navigationLevel = 2
                    }
                    fragment.callApplySort()
                    fragment.getAdapter().setItems(fragment.getCurrentList())
                } else if (!fragment.getCurrentList()[position]!!.getPathsJson().isNullOrEmpty()) {
                    val photoPaths: MutableList<String?> = ArrayList<String?>()
                    val f = Gson().fromJson<MutableList<String>>(
                        fragment.getCurrentList()[position]!!.getPathsJson(),
                        StringListTypeTokenAlt().getType()
                    )
                    // Copied into a list of nullable strings, the element type Photo is given
                    // here.
                    for (s in f) {
                        photoPaths.add(s)
                    }
                    val p: Photo?
                    p = Photo(
                        photoPaths,
                        fragment.getTypeLabel(fragment.getCurrentList()[position]!!.getType()),
                        fragment.getCurrentList()[position]!!.getName(),
                        fragment.getCurrentList()[position]!!.getDescription(),
                        fragment.navigationLevel,
                        fragment.getCurrentList()[position]!!.getTimestamp()!!
                    )
                    // At level 0 the id comes from leafDirectoryList at the clicked index. Deeper
                    // levels use the stored parentIndex instead.
                    val currentId =
                        if (fragment.navigationLevel == 0) fragment.leafDirectoryList[position]!!.getId() else fragment.leafDirectoryList[fragment.parentIndex]!!.getId()
                    fragment.startActivity(
                        Intent(fragment.requireActivity(), PhotoDetailActivity::class.java)
                            .putExtra("id", currentId).putExtra("photos", p)
                    )
                }
                // Runs after both folder and file clicks: the selection and search bars are hidden
                // and the normal top bar is shown.
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_buttom_action)
                    .setVisibility(View.GONE)
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_search).setVisibility(View.GONE)
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_top_file)
                    .setVisibility(View.GONE)
                fragment.requireView().findViewById<LinearLayout>(R.id.ly_top).setVisibility(View.VISIBLE)
            }
        } else {
            // This branch leaves navigationLevel, check mode and the toolbars unchanged.
            if (!fragment.getCurrentList()[position]!!.getPathsJson().isNullOrEmpty()) {
                val photoPaths: MutableList<String?> = ArrayList<String?>()
                val f = Gson().fromJson<MutableList<String>>(
                    fragment.getCurrentList()[position]!!.getPathsJson(),
                    StringListTypeToken().getType()
                )
                for (s in f) {
                    photoPaths.add(s)
                }
                val p: Photo?
                p = Photo(
                    photoPaths,
                    fragment.getTypeLabel(fragment.getCurrentList()[position]!!.getType()),
                    fragment.getCurrentList()[position]!!.getName(),
                    fragment.getCurrentList()[position]!!.getDescription(),
                    fragment.navigationLevel,
                    fragment.getCurrentList()[position]!!.getTimestamp()!!
                )
                fragment.startActivity(
                    Intent(fragment.requireActivity(), PhotoListActivity::class.java)
                        .putExtra("photos", p)
                )
            }
        }
    }
}
