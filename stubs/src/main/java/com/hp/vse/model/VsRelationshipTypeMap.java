// Stand-in for the missing framework class VsRelationshipTypeMap: the registry of relationship types.
package com.hp.vse.model;

import java.util.HashMap;
import java.util.Map;

/** Registry of relationship types by name; one type object per name. */
public class VsRelationshipTypeMap {

    private static final VsRelationshipTypeMap INSTANCE = new VsRelationshipTypeMap();

    private final Map<String, VsRelationshipType> types = new HashMap<String, VsRelationshipType>();

    private VsRelationshipTypeMap() {
    }

    /** Returns the registry. */
    public static VsRelationshipTypeMap getInstance() {
        return INSTANCE;
    }

    /** Returns the relationship type of the given name (e.g. "HPVMGuestToHPVMHost"). */
    public synchronized VsRelationshipType get(String name) {
        VsRelationshipType t = types.get(name);
        if (t == null) {
            t = new VsRelationshipType(name);
            types.put(name, t);
        }
        return t;
    }
}
