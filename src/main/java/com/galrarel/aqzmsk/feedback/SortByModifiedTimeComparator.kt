/*
 * Orders FileItems by modifiedTime ascending; compareValues ranks a null time first.
 */
package com.galrarel.aqzmsk.feedback

import core.data.model.FileItem

class SortByModifiedTimeComparator : Comparator<FileItem> {
    override fun compare(a: FileItem, b: FileItem): Int {
        return compareValues(a.modifiedTime, b.modifiedTime)
    }
}
