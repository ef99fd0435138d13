// Stand-in for the missing framework class VsAuthorizationCheckException: the user is not authorized for a node.
package com.hp.vse.exception;

/** Thrown when the user's authorization for a node is missing or cannot be checked. */
public class VsAuthorizationCheckException extends VsException {

    private static final long serialVersionUID = 1L;

    private final String nodeName;

    /** Creates an exception for the given node. */
    public VsAuthorizationCheckException(String nodeName) {
        super("Not authorized for node " + nodeName);
        this.nodeName = nodeName;
    }

    @Override
    protected Object[] getMessageArguments() {
        return new Object[] { nodeName };
    }
}
