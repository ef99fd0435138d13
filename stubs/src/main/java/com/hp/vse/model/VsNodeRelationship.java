// Stand-in for the missing framework class VsNodeRelationship: a relationship between nodes given by name.
package com.hp.vse.model;

/** A relationship between two nodes named by their node names. */
public class VsNodeRelationship {

    private final String child;
    private final String parent;
    private final String relationshipType;

    /** Creates a relationship from child node to parent node (e.g. "vmInPman"). */
    public VsNodeRelationship(String child, String parent, String relationshipType) {
        this.child = child;
        this.parent = parent;
        this.relationshipType = relationshipType;
    }

    @Override
    public String toString() {
        return relationshipType + "(" + child + " -> " + parent + ")";
    }
}
