/*
 * Orders FileItems by name ascending, with a null name sorting first.
 */
package com.galrarel.aqzmsk.feedback

import core.data.model.FileItem

class SortByNameComparator : Comparator<FileItem> {
    override fun compare(a: FileItem, b: FileItem): Int {
        return compareValues(a.name, b.name)
    }
}
