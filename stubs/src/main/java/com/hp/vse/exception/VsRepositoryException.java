// Stand-in for the missing framework class VsRepositoryException: a failure of the model repository.
package com.hp.vse.exception;

/** Thrown when the model repository cannot answer a request. */
public class VsRepositoryException extends VsException {

    private static final long serialVersionUID = 1L;

    /** Creates an exception with a message. */
    public VsRepositoryException(String message) {
        super(message);
    }
}
