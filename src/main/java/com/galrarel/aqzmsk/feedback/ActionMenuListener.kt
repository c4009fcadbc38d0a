/*
 * Turns a chosen sort action into state on the fragment: each listed id stores a sort mode from 0
 * to 5, sets isMultiSelect, then calls applySort to reorder the list. Even modes clear
 * isMultiSelect and odd modes set it, so sort_date_asc gives mode 1 with isMultiSelect true. An id
 * not listed here changes nothing.
 */
package com.galrarel.aqzmsk.feedback

import com.lf.scan.lightpickup.R
import com.ixletra.dialog.SearchFilter

class ActionMenuListener(private val fragment: FileBrowserFragment) : SearchFilter.ActionCallback {
    override fun onActionSelected(actionId: Int) {
        when (actionId) {
            R.id.sort_date_desc -> {
                // The mode is set before applySort, so the re-sort uses the new mode.
                fragment.sortMode = 0
                fragment.isMultiSelect = false
                fragment.applySort()
            }

            R.id.sort_date_asc -> {
                fragment.sortMode = 1
                fragment.isMultiSelect = true
                fragment.applySort()
            }

            R.id.sort_name_desc -> {
                fragment.sortMode = 2
                fragment.isMultiSelect = false
                fragment.applySort()
            }

            R.id.sort_name_asc -> {
                fragment.sortMode = 3
                fragment.isMultiSelect = true
                fragment.applySort()
            }

            R.id.sort_size_asc -> {
                fragment.sortMode = 4
                fragment.isMultiSelect = false
                fragment.applySort()
            }

            R.id.sort_size_desc -> {
                fragment.sortMode = 5
                fragment.isMultiSelect = true
                fragment.applySort()
            }
        }
    }
}
