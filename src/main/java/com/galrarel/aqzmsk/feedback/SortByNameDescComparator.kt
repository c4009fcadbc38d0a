package com.galrarel.aqzmsk.feedback

import core.data.model.FileItem

class SortByNameDescComparator : Comparator<FileItem> {
    override fun compare(a: FileItem, b: FileItem): Int {
        // Orders names descending; compareValues puts a null name last.
        return compareValues(b.name, a.name)
    }
}
