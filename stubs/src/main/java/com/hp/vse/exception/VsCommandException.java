// Stand-in for the missing framework class VsCommandException: a command that failed to run or returned an error.
package com.hp.vse.exception;

/** Thrown when a command cannot be run, times out or exits with an error. */
public class VsCommandException extends VsException {

    private static final long serialVersionUID = 1L;

    /** Creates an exception with a message. */
    public VsCommandException(String message) {
        super(message);
    }

    /** Creates an exception with a message and a cause. */
    public VsCommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
