// Stand-in for the missing framework class VsAttributeSet: a set of attributes keyed by attribute type.
package com.hp.vse.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A set of attributes, one per attribute type. Safe for use from several threads. */
public class VsAttributeSet {

    /** The attributes by type; shared with any {@link VsMutableAttributeSet} wrapping this set. */
    final Map<VsAttribute_t, VsAttribute> attributes;

    /** Creates an empty set. */
    public VsAttributeSet() {
        this(Collections.synchronizedMap(new LinkedHashMap<VsAttribute_t, VsAttribute>()));
    }

    /** Creates a set backed by the given (synchronized) map. */
    VsAttributeSet(Map<VsAttribute_t, VsAttribute> attributes) {
        this.attributes = attributes;
    }

    /** Returns the attribute of the given type, or null when absent. */
    public VsAttribute getAttribute(VsAttribute_t type) {
        return attributes.get(type);
    }

    @Override
    public String toString() {
        synchronized (attributes) {
            return attributes.values().toString();
        }
    }
}
