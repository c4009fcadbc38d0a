/*
 * Gives every Fragment properties named after view ids of the file-list screen, so code writes
 * rv_document instead of calling findViewById. Each getter searches the view tree again on every
 * read, so keep the result in a local when it is used repeatedly. requireView throws
 * IllegalStateException if a getter is read before the fragment has a view or after its view is
 * destroyed. The file-level Suppress silences warnings for accessors that nothing reads.
 */
@file:Suppress("unused")

package kotlinx.android.synthetic.main.duod_layout_file

import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.lf.scan.lightpickup.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Hand-written stand-in for what the Kotlin Android Extensions plugin generated from layout
 * duod_layout_file: one accessor per view id the fragment uses, looked up in the fragment's view.
 */
val Fragment.sry_content: SmartRefreshLayout get() = requireView().findViewById(R.id.sry_content)
val Fragment.rv_document: RecyclerView get() = requireView().findViewById(R.id.rv_document)
val Fragment.fl_container: FrameLayout get() = requireView().findViewById(R.id.fl_container)
val Fragment.ly_top: LinearLayout get() = requireView().findViewById(R.id.ly_top)
val Fragment.ly_top_file: LinearLayout get() = requireView().findViewById(R.id.ly_top_file)
val Fragment.ly_search: LinearLayout get() = requireView().findViewById(R.id.ly_search)
val Fragment.ly_buttom_action: LinearLayout get() = requireView().findViewById(R.id.ly_buttom_action)
val Fragment.tv_back_level: TextView get() = requireView().findViewById(R.id.tv_back_level)
val Fragment.tv_cancel: TextView get() = requireView().findViewById(R.id.tv_cancel)
val Fragment.tv_all_selector: TextView get() = requireView().findViewById(R.id.tv_all_selector)
/**
 * tv_cancle is a different id from tv_cancel, and each resolves its own view.
 */
val Fragment.tv_cancle: TextView get() = requireView().findViewById(R.id.tv_cancle)
val Fragment.tv_share: TextView get() = requireView().findViewById(R.id.tv_share)
val Fragment.tv_delete: TextView get() = requireView().findViewById(R.id.tv_delete)
val Fragment.tv_rename: TextView get() = requireView().findViewById(R.id.tv_rename)
val Fragment.iv_search: ImageView get() = requireView().findViewById(R.id.iv_search)
val Fragment.iv_sort: ImageView get() = requireView().findViewById(R.id.iv_sort)
val Fragment.iv_add_fold: ImageView get() = requireView().findViewById(R.id.iv_add_fold)
val Fragment.et_search_content: EditText get() = requireView().findViewById(R.id.et_search_content)
