package com.galrarel.aqzmsk.feedback

import core.data.model.FileItem

class SortByModifiedTimeDescComparator : Comparator<FileItem> {
    override fun compare(a: FileItem, b: FileItem): Int {
        // Descending modifiedTime order; compareValues puts a null time last.
        return compareValues(b.modifiedTime, a.modifiedTime)
    }
}
