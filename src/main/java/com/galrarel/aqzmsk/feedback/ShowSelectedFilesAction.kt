/*
 * Shares the images behind every checked row: each checked item's image paths JSON is decoded into
 * strings, each path becomes a File, and the collected list goes to ExportUtil.shareFiles.
 * Afterwards the top bar returns, the file and bottom action bars are hidden, and all rows are
 * unchecked.
 */
package com.galrarel.aqzmsk.feedback

import android.view.View
import android.widget.LinearLayout
import com.google.gson.Gson
import com.lf.scan.lightpickup.R
import core.common.util.ExportUtil
import java.io.File

class ShowSelectedFilesAction(private val fragment: FileBrowserFragment) : () -> Unit {
    override fun invoke() {
        execute()
    }

    private fun execute() {
        val deleteList: MutableList<File> = ArrayList<File>()
        if (fragment.getDisplayList() != null && fragment.getDisplayList().size > 0) {
            for (i in 0..<fragment.getDisplayList().size) {
                if (fragment.getDisplayList()[i]!!.isChecked()) {
                    // Checked items without image paths add nothing, so an empty selection still
                    // calls shareFiles with an empty list.
                    if (!fragment.getDisplayList()[i]!!.getImagePaths().isNullOrEmpty()) {
                        val type = FileListTypeToken().getType()
                        val g = Gson()
                        val f = g.fromJson<MutableList<String>>(fragment.getDisplayList()[i]!!.getImagePaths(), type)
                        for (s in f) {
                            deleteList.add(File(s))
                        }
                    }
                }
            }
        }
        ExportUtil.shareFiles(fragment.requireActivity(), deleteList)
        fragment.requireView().findViewById<LinearLayout>(R.id.ly_top).setVisibility(View.VISIBLE)
        fragment.requireView().findViewById<LinearLayout>(R.id.ly_top_file).setVisibility(View.GONE)
        fragment.requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).setVisibility(View.GONE)
        // Unchecking runs after sharing, so the selection is read before it is cleared.
        fragment.adapter.selectAll(false)
    }
}
