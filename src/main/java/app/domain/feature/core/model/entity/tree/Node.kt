package app.domain.feature.core.model.entity.tree

// A node whose children are nodes of the same kind.
abstract class Node {
    /**
     * Each subclass supplies the list; callers may add or remove children in place.
     */
    abstract val pages: MutableList<Node>
}
