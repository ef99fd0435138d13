// Stand-in for the missing framework class VsAttribute: a typed attribute value of the model.
package com.hp.vse.model;

/** An attribute: its type and its value (which may be null). */
public class VsAttribute {

    private final VsAttribute_t type;
    /** The value; null for value-less attributes. */
    protected volatile Object value;

    /** Creates an attribute of the given type and value. */
    public VsAttribute(VsAttribute_t type, Object value) {
        this.type = type;
        this.value = value;
    }

    /** Returns the attribute type. */
    public VsAttribute_t getType() {
        return type;
    }

    /** Returns the value as its own type (null when there is none). */
    public Object getAsType() {
        return value;
    }

    /** Returns the value as an Object (null when there is none). */
    public Object getAsObj() {
        return value;
    }

    /** Returns the value as a String (null when there is none). */
    public String getAsString() {
        Object v = value;
        return v == null ? null : v.toString();
    }

    /** Returns the value as a String, or the given default when there is none. */
    public String getAsString(String dflt) {
        Object v = value;
        return v == null ? dflt : v.toString();
    }

    /** Returns the value as an int, or the given default when there is none or it is not a number. */
    public int getAsInt(int dflt) {
        Object v = value;
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() ? 1 : 0;
        }
        if (v != null) {
            try {
                return Integer.parseInt(v.toString().trim());
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
        return dflt;
    }

    @Override
    public String toString() {
        return (type != null ? type.getName() : "?") + "=" + value;
    }
}
