// Stand-in for the missing framework class VsAuthInfo: a user's tool authorizations.
package com.hp.vse.datamgr.containermgr;

import com.hp.vse.util.prop.VsServerProperty_t;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A user's tool authorizations: for each tool name, the nodes the user may run it on.
 */
public class VsAuthInfo {

    /**
     * The tools whose authorizations are acquired: the view tool and the VM host commands the tasks
     * run.
     */
    public enum TOOL {
        /** Viewing a VM host (the tool named by the setting VIEW_TOOL_NAME). */
        VIEW(null),
        /** hpvmstart */
        START("hpvmstart"),
        /** hpvmstop */
        STOP("hpvmstop"),
        /** hpvmcreate */
        CREATE("hpvmcreate"),
        /** hpvmmodify */
        MODIFY("hpvmmodify"),
        /** hpvmremove */
        REMOVE("hpvmremove"),
        /** hpvmnet */
        NET("hpvmnet"),
        /** hpvmdevmgmt */
        DEVMGMT("hpvmdevmgmt"),
        /** hpvmstatus */
        STATUS("hpvmstatus"),
        /** run_hpvmmigrate */
        MIGRATE("run_hpvmmigrate"),
        /** run_hpvmsg_move */
        SG_MOVE("run_hpvmsg_move"),
        /** cmrunpkg */
        RUN_PACKAGE("cmrunpkg"),
        /** cmhaltpkg */
        HALT_PACKAGE("cmhaltpkg");

        private final String toolname;

        TOOL(String toolname) {
            this.toolname = toolname;
        }

        /** @return the tool name authorizations are kept under */
        public String getToolname() {
            return toolname != null ? toolname : VsServerProperty_t.VIEW_TOOL_NAME.getValue();
        }
    }

    private final String user;
    private final Map<String, Set<String>> authorized = new HashMap<String, Set<String>>();

    /** Creates the authorizations of no particular user (an administrator's connection). */
    public VsAuthInfo() {
        this(null);
    }

    /** @param user the user the authorizations belong to */
    public VsAuthInfo(String user) {
        this.user = user;
    }

    /** @return the user the authorizations belong to, or null */
    public String getUser() {
        return user;
    }

    /**
     * Replaces the nodes the user may run a tool on.
     *
     * @param toolName the tool name
     * @param nodes the node names
     */
    public synchronized void setAuthorizedNodeNames(String toolName, String[] nodes) {
        authorized.put(toolName, new LinkedHashSet<String>(Arrays.asList(nodes)));
    }
}
