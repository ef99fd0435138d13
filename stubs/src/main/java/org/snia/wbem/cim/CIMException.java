// Stand-in for the missing WBEM client library class CIMException: a CIM error with its status id.
package org.snia.wbem.cim;

/**
 * A CIM error, identified by a status id such as {@code CIM_ERR_INVALID_CLASS}.
 */
public class CIMException extends Exception {

    private static final long serialVersionUID = 1L;

    /** A general failure, also used when the server cannot be reached. */
    public static final String CIM_ERR_FAILED = "CIM_ERR_FAILED";
    /** The user or password was refused. */
    public static final String CIM_ERR_ACCESS_DENIED = "CIM_ERR_ACCESS_DENIED";
    /** A parameter was missing or wrong. */
    public static final String CIM_ERR_INVALID_PARAMETER = "CIM_ERR_INVALID_PARAMETER";
    /** The class does not exist in the namespace. */
    public static final String CIM_ERR_INVALID_CLASS = "CIM_ERR_INVALID_CLASS";
    /** The instance or namespace does not exist. */
    public static final String CIM_ERR_NOT_FOUND = "CIM_ERR_NOT_FOUND";
    /** The method does not exist. */
    public static final String CIM_ERR_METHOD_NOT_FOUND = "CIM_ERR_METHOD_NOT_FOUND";

    private final String id;

    /** Creates an error with the given status id and a detail text. */
    public CIMException(String id, String detail) {
        super(id + ": " + detail);
        this.id = id;
    }

    /** Returns the status id, e.g. {@code CIM_ERR_NOT_FOUND}. */
    public String getID() {
        return id;
    }
}
