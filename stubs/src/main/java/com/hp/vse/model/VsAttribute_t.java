// Stand-in for the missing framework class VsAttribute_t: the identity of an attribute type.
package com.hp.vse.model;

import java.io.Serializable;

/**
 * An attribute type. Each constant is a unique object (compared with {@code ==}); it has a name,
 * an optional strategy class and the class of its values.
 */
public class VsAttribute_t implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    /** Creates an attribute type. */
    protected VsAttribute_t(String name, Class strategy, Class valueType) {
        this.name = name;
    }

    /** Returns the attribute's name. */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
