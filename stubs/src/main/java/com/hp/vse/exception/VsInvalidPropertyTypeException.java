// Stand-in for the missing framework class VsInvalidPropertyTypeException: a WBEM property has the wrong type.
package com.hp.vse.exception;

/** Thrown when a property of a WBEM result does not have the requested type. */
public class VsInvalidPropertyTypeException extends VsException {

    private static final long serialVersionUID = 1L;

    /** Creates an exception for the named property with a description of the mismatch. */
    public VsInvalidPropertyTypeException(String propertyName, String detail) {
        super(propertyName + ": " + detail);
    }
}
