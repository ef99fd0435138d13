// Stand-in for the missing framework class MxpiAttribute: one name/value attribute of a managed node.
package com.hp.vse.mx;

/** One attribute of a node known to the central management server. */
public class MxpiAttribute {
    private final String name;
    private final String value;

    /**
     * Creates an attribute.
     *
     * @param name the attribute name (e.g. "UniqueIdentifier")
     * @param value the value
     */
    public MxpiAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** The attribute name. */
    public String getName() {
        return name;
    }

    /** The value. */
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
