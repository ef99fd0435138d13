// Stand-in for the missing framework class VsRelationshipType: a named kind of relationship.
package com.hp.vse.model;

/** A kind of relationship between model objects; obtained from {@link VsRelationshipTypeMap}. */
public class VsRelationshipType {

    private final String name;

    /** Creates a relationship type (use {@link VsRelationshipTypeMap#get(String)}). */
    VsRelationshipType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
