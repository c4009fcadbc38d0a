/*
 * A mood picker on BaseDialog. initView fills a four-column grid from feelList through
 * FeelAdapter. Tapping a cell hands the matching DocumentItem to listener and closes the dialog.
 * The layout's views are reused under weather-named ids, and the title is replaced with the mood
 * heading. Set the listener before the user taps; without one, a tap only dismisses.
 */
package app.feature.ui.record.dialog

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lf.scan.lightpickup.R
import com.mood.list.view.adapter.FeelAdapter
import app.feature.ui.record.bean.DocumentItem
import app.core.ui.BaseDialog

/**
 * 心情弹框
 */
class FeelDialog(activity: Activity) : BaseDialog(activity) {

    var listener: Listener? = null

    /**
     * Twelve fixed entries, each pairing a number with a mood label. Their order sets the grid
     * order and the index that the click handler reads back.
     */
    val feelList = arrayListOf(
        DocumentItem(2131492965, "开心"),
        DocumentItem(2131492969, "调皮"),
        DocumentItem(2131492970, "得意"),
        DocumentItem(2131492971, "幸福"),
        DocumentItem(2131492972, "恐惧"),
        DocumentItem(2131492973, "伤心"),
        DocumentItem(2131492974, "焦虑"),
        DocumentItem(2131492975, "生气"),
        DocumentItem(2131492976, "思考"),
        DocumentItem(2131492966, "失望"),
        DocumentItem(2131492967, "恶心"),
        DocumentItem(2131492968, "平静")
    )
    /**
     * Assigned only in initView, so it stays null until the dialog content is set up.
     */
    var adapter: FeelAdapter ?=null

    fun setOnSelectListener(lisenter: Listener) {
        listener = lisenter
    }

    override fun getLayoutId(): Int {
        return 2131427400
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_weather)
            .setText("添加心情")

        findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener {
                dismiss()
            }

        // Four columns with vertical scrolling, so the twelve entries fill three rows.
        findViewById<RecyclerView>(R.id.rcv_weather)
            .layoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)

        adapter = FeelAdapter()
        findViewById<RecyclerView>(R.id.rcv_weather).adapter = adapter
        adapter?.setList(feelList)
        // position indexes feelList directly, which holds only because the adapter was given that
        // same list. For example, position 5 yields the entry labeled 伤心.
        adapter?.setOnItemClickListener { adapter, view, position ->
            listener?.onSelect(feelList[position])
            dismiss()
        }
    }

    override fun getModel(): Nothing? {
        return null
    }

    override fun getPresenter(): Nothing? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    interface Listener {
        fun onSelect(documentItem: DocumentItem)
    }
}
