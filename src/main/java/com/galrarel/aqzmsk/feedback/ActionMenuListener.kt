package com.galrarel.aqzmsk.feedback

import com.lf.scan.lightpickup.R
import com.ixletra.dialog.SearchFilter

/**
 * Each sort choice stores a mode and a multi-select flag, then re-sorts with them.
 */
class ActionMenuListener(private val fragment: FileBrowserFragment) : SearchFilter.ActionCallback {
    override fun onActionSelected(actionId: Int) {
        when (actionId) {
            R.id.sort_date_desc -> {
                // The mode is set before callApplySort, so the re-sort uses the new mode.
                fragment.setSortMode(3)
                fragment.setMultiSelect(false)
                fragment.callApplySort()
            }

            R.id.sort_date_asc -> {
                fragment.setSortMode(2)
                fragment.setMultiSelect(true)
                fragment.callApplySort()
            }

            R.id.sort_name_desc -> {
                fragment.setSortMode(1)
                fragment.setMultiSelect(false)
                fragment.callApplySort()
            }

            R.id.sort_name_asc -> {
                fragment.setSortMode(0)
                fragment.setMultiSelect(true)
                fragment.callApplySort()
            }

            R.id.sort_size_asc -> {
                fragment.setSortMode(4)
                fragment.setMultiSelect(false)
                fragment.callApplySort()
            }

            R.id.sort_size_desc -> {
                fragment.setSortMode(5)
                fragment.setMultiSelect(true)
                fragment.callApplySort()
            }
        }
    }
}
