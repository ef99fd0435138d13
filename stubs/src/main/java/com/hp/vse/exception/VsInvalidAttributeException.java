// Stand-in for the missing framework class VsInvalidAttributeException: an attribute a collector cannot serve.
package com.hp.vse.exception;

import com.hp.vse.model.VsAttribute_t;

/** Thrown when an attribute type is not valid for the operation (e.g. a collector does not serve it). */
public class VsInvalidAttributeException extends VsException {

    private static final long serialVersionUID = 1L;

    /** Creates an exception without naming the attribute. */
    public VsInvalidAttributeException() {
        super();
    }

    /** Creates an exception for the given attribute type. */
    public VsInvalidAttributeException(VsAttribute_t type) {
        super(type == null ? null : type.getName());
    }
}
