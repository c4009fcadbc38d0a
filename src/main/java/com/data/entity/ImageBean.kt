/*
 * A page path plus its selection flag, which is unchecked when created.
 */
package com.data.entity

/** One page image in the batch-select list. */
class ImageBean(var path: String) {
    var isChecked: Boolean = false
}
