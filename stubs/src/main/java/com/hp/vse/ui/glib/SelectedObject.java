// Stand-in for the missing framework class SelectedObject: one selected managed object (host, VM, vswitch, device).
package com.hp.vse.ui.glib;

import java.util.Arrays;

/** One selected managed object: id (container name), guid or host, type names and display name. */
public class SelectedObject {
    private final String id;
    private final String guid;
    private final String[] types;
    private final String displayName;

    /** Creates a selected object; guid may be null and types may be null (no type). */
    public SelectedObject(String id, String guid, String[] types, String displayName) {
        this.id = id;
        this.guid = guid;
        this.types = types == null ? new String[0] : types.clone();
        this.displayName = displayName;
    }

    /** The object id (container name). */
    public String getId() {
        return id;
    }

    /** The guid or host, or null. */
    public String getGuid() {
        return guid;
    }

    /** The model type names of the object. */
    public String[] getTypes() {
        return types.clone();
    }

    /** True when the object has the given type name. */
    public boolean hasType(String type) {
        return Arrays.asList(types).contains(type);
    }

    /** The name shown to the user. */
    public String getDisplayName() {
        return displayName == null ? id : displayName;
    }

    /** Equal when id and guid are equal. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SelectedObject)) {
            return false;
        }
        SelectedObject s = (SelectedObject) o;
        return eq(id, s.id) && eq(guid, s.guid);
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Hash of id and guid. */
    @Override
    public int hashCode() {
        return (id == null ? 0 : id.hashCode()) * 31 + (guid == null ? 0 : guid.hashCode());
    }

    /** id (display name). */
    @Override
    public String toString() {
        return id + " (" + getDisplayName() + ")";
    }
}
