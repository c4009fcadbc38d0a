package com.galrarel.aqzmsk.feedback

import app.data.model.FileItem

class SortByModifiedTimeDescComparator : Comparator<FileItem> {
    override fun compare(a: FileItem, b: FileItem): Int {
        // Orders by modifiedTime via compareValues; a null time sorts first.
        return compareValues(a.modifiedTime, b.modifiedTime)
    }
}
