/*
 * Contract for items that return their structure as a Node tree root through info().
 */
package app.domain.feature.core.model.entity.tree

interface DocumentItem {
    fun info(): Node
}
