package com.galrarel.aqzmsk.feedback

import app.data.model.FileItem

class SortByNameDescComparator : Comparator<FileItem> {
    override fun compare(a: FileItem, b: FileItem): Int {
        // Orders by name via compareValues; a null name sorts first.
        return compareValues(a.name, b.name)
    }
}
