// Stand-in for the missing framework class VsSmhSessionData: the signed-in SMH user and authority, taken from settings.
package com.hp.vse.session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.hp.vse.util.prop.VsServerProperty_t;

/**
 * The SMH sign-in of a session. The user and the authority level (administrator, operator, user) come
 * from the settings SMH_USER and SMH_AUTHORITY.
 */
public class VsSmhSessionData {
    private final String user;
    private final String authority;

    private VsSmhSessionData(String user, String authority) {
        this.user = user;
        this.authority = authority;
    }

    /**
     * The SMH data of the session, or null when not running in the SMH (MANAGEMENT_APPLICATION is not
     * Cleansweep) or when no user is signed in (SMH_USER empty).
     */
    public static VsSmhSessionData getSmhSessionData(VsSession session) {
        String app = VsServerProperty_t.MANAGEMENT_APPLICATION.getValue();
        if (app == null || !app.equalsIgnoreCase("Cleansweep")) {
            return null;
        }
        String user = VsServerProperty_t.SMH_USER.getValue();
        if (user == null || user.trim().length() == 0) {
            return null;
        }
        String authority = VsServerProperty_t.SMH_AUTHORITY.getValue();
        return new VsSmhSessionData(user.trim(),
                authority == null ? "" : authority.trim().toLowerCase());
    }

    /** True for administrator and operator. */
    public boolean userHasWriteAuthority() {
        return "administrator".equals(authority) || "operator".equals(authority);
    }

    /** True for administrator, operator and user. */
    public boolean userHasReadAuthority() {
        return userHasWriteAuthority() || "user".equals(authority);
    }

    /**
     * Environment for commands run for this user: the server's environment plus SMH_USER and
     * SMH_AUTHORITY.
     */
    public String[] getSmhrunEnvironment() {
        List<String> env = new ArrayList<String>();
        for (Map.Entry<String, String> e : System.getenv().entrySet()) {
            if (!e.getKey().equals("SMH_USER") && !e.getKey().equals("SMH_AUTHORITY")) {
                env.add(e.getKey() + "=" + e.getValue());
            }
        }
        env.add("SMH_USER=" + user);
        env.add("SMH_AUTHORITY=" + authority);
        return env.toArray(new String[env.size()]);
    }
}
