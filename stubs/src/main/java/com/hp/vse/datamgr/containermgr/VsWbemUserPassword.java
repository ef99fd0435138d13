// Stand-in for the missing framework class VsWbemUserPassword: a WBEM user name and password pair.
package com.hp.vse.datamgr.containermgr;

/**
 * The user name and password used to log in to a WBEM server. Either value may be null.
 */
public class VsWbemUserPassword {

    private final String user;
    private final String password;

    /**
     * Creates the pair.
     *
     * @param user the WBEM user name
     * @param password the WBEM password
     */
    public VsWbemUserPassword(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /** @return the WBEM user name */
    public String getUser() {
        return user;
    }

    /** @return the WBEM password */
    public String getPassword() {
        return password;
    }
}
