// Stand-in for the missing framework class VsDataImportFacade: base of the importers that supply nodes and credentials.
package com.hp.vse.datamgr.datacollector;

import com.hp.vse.datamgr.containermgr.VsAuthInfo;
import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.exception.VsRepositoryException;
import com.hp.vse.model.VsAssociation;

import java.util.Collection;

/**
 * Imports managed nodes from a data source (the VM host's WBEM provider in SMH mode, the central
 * management server in SIM mode) and gives the WBEM credentials of each node.
 */
public abstract class VsDataImportFacade {

    /**
     * @param auth the user's authorization
     * @param group the node group (a VM host name), or null
     * @return the names of the nodes in the group
     */
    public abstract Collection<String> getNodeNamesForNodeGroup(VsAuthInfo auth, String group);

    /**
     * @param auth the user's authorization
     * @param names node names
     * @return an association for each known name
     * @throws VsRepositoryException when the associations cannot be built
     */
    public abstract Collection<VsAssociation> getNodeObjectsForName(VsAuthInfo auth, Collection<String> names)
        throws VsRepositoryException;

    /**
     * @param association a node's association
     * @return the WBEM user and password of the node, or null when none is known
     */
    public abstract VsWbemUserPassword getWbemCredentials(VsAssociation association);

    /**
     * @param auth the user's authorization
     * @param toolName the tool name
     * @param nodeNames node names
     * @return true when the user may run the tool on every named node
     */
    public abstract boolean isAuthorizedForTool(VsAuthInfo auth, String toolName, Collection<String> nodeNames);
}
