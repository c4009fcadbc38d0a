package com.tools.translate.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import translation.core.model.language.LanguageItem

/**
 * A wheel of three rows: the middle row is the selected one. The list given pads both ends with a
 * blank entry, so the selected index is a direct index into it (1 to size - 2).
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ScrollView(context, attrs) {

    private val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val itemHeight = (44 * resources.displayMetrics.density).toInt()
    private var items: List<LanguageItem> = emptyList()
    private var selectedIndex = 1
    private var selectedTextColor = Color.BLACK
    private var listener: ((Int, LanguageItem) -> Unit)? = null

    init {
        isVerticalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        addView(column)
    }

    fun setSelectedTextColor(color: Int) {
        selectedTextColor = color
        paintRows()
    }

    fun setItems(list: List<LanguageItem>) {
        items = list
        column.removeAllViews()
        for (item in list) {
            column.addView(TextView(context).apply {
                text = item.label
                textSize = 16f
                gravity = Gravity.CENTER
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight))
        }
        selectedIndex = 1
        scrollTo(0, 0)
        paintRows()
    }

    fun setOnWheelViewListener(listener: (Int, LanguageItem) -> Unit) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * 3, MeasureSpec.EXACTLY))
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (items.size < 3) return
        val index = ((t + itemHeight / 2) / itemHeight + 1).coerceIn(1, items.size - 2)
        if (index != selectedIndex) {
            selectedIndex = index
            paintRows()
            listener?.invoke(index, items[index])
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val handled = super.onTouchEvent(ev)
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) snapWhenStill(scrollY)
        return handled
    }

    /** Once a fling has stopped, the middle row is brought to the centre. */
    private fun snapWhenStill(lastY: Int) {
        postDelayed({
            if (scrollY != lastY) snapWhenStill(scrollY)
            else smoothScrollTo(0, (selectedIndex - 1) * itemHeight)
        }, 50)
    }

    private fun paintRows() {
        for (i in 0 until column.childCount) {
            (column.getChildAt(i) as TextView).setTextColor(
                if (i == selectedIndex) selectedTextColor else Color.GRAY
            )
        }
    }
}
