// Stand-in for the missing framework class VsCollectionException: a failure while collecting data.
package com.hp.vse.exception;

/** Thrown when data for a container cannot be collected. */
public class VsCollectionException extends VsException {

    private static final long serialVersionUID = 1L;

    private final int code;

    /** Creates an exception without details. */
    public VsCollectionException() {
        this.code = 0;
    }

    /** Creates an exception with an error code. */
    public VsCollectionException(int code) {
        super();
        this.code = code;
    }

    /** Creates an exception with a message. */
    public VsCollectionException(String message) {
        super(message);
        this.code = 0;
    }

    /** Creates an exception caused by another. */
    public VsCollectionException(Throwable cause) {
        super(cause);
        this.code = 0;
    }

    /** Returns the error code (0 when none was given). */
    public int getCode() {
        return code;
    }
}
