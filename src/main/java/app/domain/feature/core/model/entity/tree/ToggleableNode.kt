/*
 * Abstract Node with a mutable enable flag that starts as true; subclasses must still supply
 * pages.
 */
package app.domain.feature.core.model.entity.tree

abstract class ToggleableNode : Node() {
    var enable: Boolean = true
}
