/*
 * Tests call show to get a screen's texts for assertions. Texts are collected depth-first before
 * any layout, and the list is printed under name. Drawing happens only once the root has a size.
 */
package com.lf.scan.lightpickup

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File

/** Test helper: what a screen shows, as a person sees it — its visible texts, and a PNG in target/screens. */
object Screens {

    fun show(activity: Activity, name: String): List<String> = show(activity.window.decorView, name)

    fun show(root: View, name: String): List<String> {
        val texts = ArrayList<String>()
        collect(root, texts)
        println("== $name: ${texts.joinToString(" | ")}")
        // A root never laid out has width 0. It is measured at exactly the screen width and at
        // most the screen height, then laid out, so it can be drawn.
        if (root.width == 0) {
            val metrics = root.resources.displayMetrics
            root.measure(
                View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST)
            )
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        }
        // If a side is still zero, the PNG is skipped, since createBitmap rejects zero sizes; the
        // texts are returned anyway.
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The path is relative to the working directory, and a repeated name overwrites the
            // earlier file.
            val file = File("target/screens/$name.png")
            file.parentFile!!.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        return texts
    }

    private fun collect(view: View, texts: MutableList<String>) {
        // A view that is not VISIBLE hides its whole subtree from the list. Blank texts are left
        // out too.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
