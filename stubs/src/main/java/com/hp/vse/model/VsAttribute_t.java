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
    private final Class strategy;
    private final Class valueType;

    /** Creates an attribute type. */
    protected VsAttribute_t(String name, Class strategy, Class valueType) {
        this.name = name;
        this.strategy = strategy;
        this.valueType = valueType;
    }

    /** Returns the attribute's name. */
    public String getName() {
        return name;
    }

    /** Returns the strategy class (may be null). */
    public Class getStrategy() {
        return strategy;
    }

    /** Returns the class of the attribute's values (may be null for value-less markers). */
    public Class getValueType() {
        return valueType;
    }

    @Override
    public String toString() {
        return name;
    }
}
