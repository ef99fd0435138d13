// Stand-in for the missing framework class VsPropertyNotFoundException: a requested WBEM property is missing.
package com.hp.vse.exception;

/** Thrown when a property is not present in a WBEM result. */
public class VsPropertyNotFoundException extends VsException {

    private static final long serialVersionUID = 1L;

    /** Creates an exception for the named property. */
    public VsPropertyNotFoundException(String propertyName) {
        super(propertyName);
    }
}
