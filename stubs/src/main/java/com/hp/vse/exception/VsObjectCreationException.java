// Stand-in for the missing framework class VsObjectCreationException: an object could not be built from its data.
package com.hp.vse.exception;

/** Thrown when an object cannot be created from the data given to it. */
public class VsObjectCreationException extends VsException {

    private static final long serialVersionUID = 1L;

    /** Creates an exception without details. */
    public VsObjectCreationException() {
        super();
    }

    /** Creates an exception with a message. */
    public VsObjectCreationException(String message) {
        super(message);
    }

    /** Creates an exception caused by another. */
    public VsObjectCreationException(Throwable cause) {
        super(cause);
    }
}
