// Stand-in for the missing WBEM client library class CIMProperty: a named CIM value, possibly a key.
package org.snia.wbem.cim;

/**
 * A named property (or method parameter) with its value.
 */
public class CIMProperty {

    private final String name;
    private final CIMValue value;
    private boolean key;

    /** Creates a property. */
    public CIMProperty(String name, CIMValue value) {
        this.name = name;
        this.value = value;
    }

    /** Returns the property name. */
    public String getName() {
        return name;
    }

    /** Returns the type of the value, or null when there is none. */
    public CIMDataType getType() {
        return value == null ? null : value.getType();
    }

    /** Returns the value (may be null). */
    public CIMValue getValue() {
        return value;
    }

    /** True when the property is a key of its class. */
    public boolean isKey() {
        return key;
    }

    /** Marks the property as a key or not. */
    public void setKey(boolean key) {
        this.key = key;
    }

    /** Returns {@code name=value}. */
    @Override
    public String toString() {
        return name + "=" + value;
    }
}
