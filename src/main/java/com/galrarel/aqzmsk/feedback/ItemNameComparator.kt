/*
 * Orders FileItem entries by the getSortKey of their names; a null item throws.
 */
package com.galrarel.aqzmsk.feedback

import core.data.model.FileItem
import core.text.util.getSortKey

class ItemNameComparator<T> : Comparator<FileItem?> {
    override fun compare(lhs: FileItem?, rhs: FileItem?): Int {
        return compareValues(
            getSortKey(lhs!!.getName()),
            getSortKey(rhs!!.getName())
        )
    }
}
