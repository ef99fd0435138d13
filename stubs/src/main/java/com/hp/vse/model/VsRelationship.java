// Stand-in for the missing framework class VsRelationship: a typed child-parent link between model objects.
package com.hp.vse.model;

/** A relationship: a child object, its parent and the kind of link. */
public class VsRelationship {

    private final VsObject child;
    private final VsObject parent;
    private final VsRelationshipType type;

    /** Creates a relationship from child to parent. */
    public VsRelationship(VsObject child, VsObject parent, VsRelationshipType type) {
        this.child = child;
        this.parent = parent;
        this.type = type;
    }

    /** Returns the relationship type. */
    public VsRelationshipType getType() {
        return type;
    }

    /** Returns the child. */
    public VsObject getChild() {
        return child;
    }

    /** Returns the child when it is a container, else null. */
    public VsContainer getContainerChild() {
        return child instanceof VsContainer ? (VsContainer) child : null;
    }

    /** Returns the parent when it is a container, else null. */
    public VsContainer getContainerParent() {
        return parent instanceof VsContainer ? (VsContainer) parent : null;
    }

    @Override
    public String toString() {
        return type + "(" + (child != null ? child.getName() : null) + " -> "
            + (parent != null ? parent.getName() : null) + ")";
    }
}
