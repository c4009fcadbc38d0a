/*
 * A TextView that draws a moving line over its text. The line's position comes from the clock, so
 * no animator or state is kept.
 */
package com.appview.scan

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.widget.TextView

/**
 * Scanning overlay: a text plus a line that sweeps from top to bottom, again and again, while the
 * view is shown.
 */
class ScanningView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    private val linePaint = Paint().apply {
        color = Color.parseColor("#FF2F6BFF")
        strokeWidth = 4 * resources.displayMetrics.density
    }

    /** One sweep from top to bottom takes this long. */
    private val sweepMillis = 2000L

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Position is the fraction of the current sweep: height 400 at uptime 3500 gives 3500 %
        // 2000 = 1500, so y = 400 * 1500 / 2000 = 300.
        val y = height * (SystemClock.uptimeMillis() % sweepMillis) / sweepMillis.toFloat()
        canvas.drawLine(0f, y, width.toFloat(), y, linePaint)
        // Requests the next frame only while visible; after the view is hidden, drawing stops
        // until something else invalidates it.
        if (visibility == VISIBLE) postInvalidateOnAnimation()
    }
}
