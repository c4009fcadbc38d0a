/*
 * Orders FileItems by size ascending, comparing the values that AToZHelper.toComparable returns
 * for each size.
 */
package com.galrarel.aqzmsk.feedback

import core.data.model.FileItem
import app.util.ext.AToZHelper

class SortBySizeComparator : Comparator<FileItem> {
    override fun compare(a: FileItem, b: FileItem): Int {
        return compareValues(AToZHelper.toComparable(a.size), AToZHelper.toComparable(b.size))
    }
}
