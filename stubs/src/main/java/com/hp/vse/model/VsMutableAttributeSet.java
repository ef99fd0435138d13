// Stand-in for the missing framework class VsMutableAttributeSet: a writable view of an attribute set.
package com.hp.vse.model;

import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * A writable view of an attribute set. Changes write through to the wrapped set, so readers of
 * the wrapped set (e.g. {@code container.getAttributeSet()}) see them.
 */
public class VsMutableAttributeSet extends VsAttributeSet {

    /** Creates a writable view of the given set (a new empty set when null). */
    public VsMutableAttributeSet(VsAttributeSet set) {
        super(set != null ? set.attributes
            : Collections.synchronizedMap(new LinkedHashMap<VsAttribute_t, VsAttribute>()));
    }

    /** Puts the attribute, replacing any attribute of the same type. */
    public void putAttribute(VsMutableAttribute attribute) {
        if (attribute != null && attribute.getType() != null) {
            attributes.put(attribute.getType(), attribute);
        }
    }
}
