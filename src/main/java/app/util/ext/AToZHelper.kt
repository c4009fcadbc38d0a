/*
 * Stateless helpers. toComparable turns any size of zero or less into null (0 gives null, 2048
 * gives 2048), so unknown sizes stay apart from real ones.
 */
package app.util.ext

import android.widget.ImageView
import com.lf.scan.lightpickup.R

/** Small helpers of the files tab: the search button's icon and the size sort key. */
object AToZHelper {

    /** Puts the search button back to its plain search icon. */
    fun resetIcon(icon: ImageView) {
        icon.setImageResource(R.drawable.ic_file_search)
    }

    /** A document's size in bytes as a sort key; null when no size is known (no page files on disk). */
    fun toComparable(size: Long): Long? = if (size > 0) size else null
}
