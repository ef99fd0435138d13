// Stand-in for the missing framework class VsMutableAttribute: an attribute whose value can be set.
package com.hp.vse.model;

/** An attribute whose value can be changed. */
public class VsMutableAttribute extends VsAttribute {

    /** Creates a value-less attribute. */
    public VsMutableAttribute(VsAttribute_t type) {
        super(type, null);
    }

    /** Creates an attribute with a value. */
    public VsMutableAttribute(VsAttribute_t type, Object value) {
        super(type, value);
    }

    /** Sets the value. */
    public void setValue(Object value) {
        this.value = value;
    }
}
