// Stand-in for the missing framework class VsWbemException: a failed WBEM operation.
package com.hp.vse.exception;

import org.snia.wbem.cim.CIMException;

/**
 * Thrown by WBEM operations. {@link #getWbemErr()} classifies the failure; for any other
 * value the CIM exception carries the detail.
 */
public class VsWbemException extends VsException {

    private static final long serialVersionUID = 1L;

    /** The connection to the WBEM server failed. */
    public static final int CONNECTION_FAILED = 1;
    /** The operation failed. */
    public static final int FAILURE = 2;
    /** The user has no permission (wrong user or password). */
    public static final int NO_PERMISSION = 3;
    /** The server answered with a CIM error; see {@link #getCIMException()}. */
    public static final int CIM_ERROR = 4;

    private final int wbemErr;
    private final CIMException cimException;

    /** Creates an exception with an error class and the CIM exception behind it (may be null). */
    public VsWbemException(int wbemErr, CIMException cause) {
        super(describe(wbemErr, cause), cause);
        this.wbemErr = wbemErr;
        this.cimException = cause;
    }

    /** Creates an exception with an error class and a message. */
    public VsWbemException(int wbemErr, String message) {
        super(message);
        this.wbemErr = wbemErr;
        this.cimException = null;
    }

    /** Creates an exception for a CIM error answered by the server. */
    public VsWbemException(CIMException cause) {
        this(CIM_ERROR, cause);
    }

    private static String describe(int wbemErr, CIMException cause) {
        String what;
        switch (wbemErr) {
            case CONNECTION_FAILED: what = "WBEM connection failed"; break;
            case FAILURE: what = "WBEM operation failed"; break;
            case NO_PERMISSION: what = "WBEM access denied"; break;
            default: what = "WBEM error"; break;
        }
        if (cause != null) {
            what += ": " + (cause.getMessage() != null ? cause.getMessage() : cause.getID());
        }
        return what;
    }

    /** Returns the CIM exception behind this one, or null. */
    public CIMException getCIMException() {
        return cimException;
    }

    /** Returns the error class: 1 connection failed, 2 failure, 3 no permission, other: CIM error. */
    public int getWbemErr() {
        return wbemErr;
    }
}
