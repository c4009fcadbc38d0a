/*
 * Switches the screen into search mode. It resets the search icon through AToZHelper and clears
 * the search text so no earlier query remains. It then hides the top bar and shows the search bar.
 */
package com.galrarel.aqzmsk.feedback

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import app.util.ext.AToZHelper
import com.lf.scan.lightpickup.R

class ResetSearchAction(private val fragment: FileBrowserFragment) : () -> Unit {

    // 清空搜索内容并显示搜索栏
    override operator fun invoke() {
        val expandButton = fragment.requireView().findViewById<ImageView>(R.id.iv_search)
        AToZHelper.resetIcon(expandButton)
        val editText = fragment.requireView().findViewById<EditText>(R.id.et_search_content)
        editText.setText("")
        fragment.requireView().findViewById<LinearLayout>(R.id.ly_top).visibility = View.GONE
        fragment.requireView().findViewById<LinearLayout>(R.id.ly_search).visibility = View.VISIBLE
    }
}
