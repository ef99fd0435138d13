// Stand-in for the missing framework class VsCollectionException: a failure while collecting data.
package com.hp.vse.exception;

/** Thrown when data for a container cannot be collected. */
public class VsCollectionException extends VsException {

    private static final long serialVersionUID = 1L;

    /** Creates an exception without details. */
    public VsCollectionException() {
    }

    /** Creates an exception with an error code. */
    public VsCollectionException(int code) {
        super();
    }

    /** Creates an exception with a message. */
    public VsCollectionException(String message) {
        super(message);
    }

    /** Creates an exception caused by another. */
    public VsCollectionException(Throwable cause) {
        super(cause);
    }
}
