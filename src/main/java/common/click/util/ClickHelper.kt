package common.click.util

import android.os.SystemClock
import android.view.View

/** Click listeners that ignore a second tap on the same view within [INTERVAL_MS]. */
object ClickHelper {

    const val INTERVAL_MS = 500L

    interface ClickListener {
        fun onClick()
    }

    fun bind(view: View, listener: ClickListener) {
        view.setOnClickListener(object : View.OnClickListener {
            private var lastClick: Long? = null

            override fun onClick(v: View) {
                val now = SystemClock.elapsedRealtime()
                val last = lastClick
                if (last != null && now - last < INTERVAL_MS) return
                lastClick = now
                listener.onClick()
            }
        })
    }
}
