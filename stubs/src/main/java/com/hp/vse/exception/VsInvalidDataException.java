// Stand-in for the missing framework class VsInvalidDataException: a value entered or read is not valid.
package com.hp.vse.exception;

/** Thrown when a value is not valid; the message names the value. */
public class VsInvalidDataException extends VsException {

    private static final long serialVersionUID = 1L;

    /** Creates an exception naming the invalid value. */
    public VsInvalidDataException(String message) {
        super(message);
    }
}
