// Stand-in for the missing framework class VsHpsimFactory: connects to the central management server stand-in.
package com.hp.vse.mx;

import com.hp.vse.datamgr.containermgr.VsRawDataImporter;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the administrator interface of the central management server. The server stand-in is the
 * SIM nodes file (setting SIM_NODES_FILE), read through {@link VsRawDataImporter}; see there for
 * its format. A node's UniqueIdentifier is its {@code uuid} entry when set, else its GUID.
 */
public final class VsHpsimFactory {

    private static VsHpsim shared;

    private VsHpsimFactory() {
    }

    /**
     * Opens the administrator interface.
     *
     * @param reuse true to use one connection shared by every caller that asks for reuse, false for
     *        a new connection (which reads the nodes file afresh)
     * @return the interface
     */
    public static synchronized VsHpsim createAdminRmiInterface(boolean reuse) {
        if (!reuse) {
            return new FileHpsim(new VsRawDataImporter());
        }
        if (shared == null) {
            shared = new FileHpsim(new VsRawDataImporter());
        }
        return shared;
    }

    /** The administrator interface over the nodes file. */
    private static final class FileHpsim implements VsHpsim {
        private final VsRawDataImporter server;

        FileHpsim(VsRawDataImporter server) {
            this.server = server;
        }

        public MxpiGetNodesResults getNodes(String[] nodeNames) throws RemoteException {
            List<MxpiGetNodesResults.Node> nodes = new ArrayList<MxpiGetNodesResults.Node>();
            for (String name : nodeNames) {
                String node = server.findNode(name);
                if (node == null) {
                    throw new RemoteException("Not a managed node: " + name);
                }
                String uuid = server.getNodeProperty(node, "uuid");
                MxpiAttribute[] attrs = {
                    new MxpiAttribute("Name", node),
                    new MxpiAttribute("Address", server.getAddress(node)),
                    new MxpiAttribute("Type", server.isGuest(node) ? "guest" : "host"),
                    new MxpiAttribute("UniqueIdentifier", uuid != null ? uuid : server.getGuid(node))
                };
                nodes.add(new MxpiGetNodesResults.Node(node, attrs));
            }
            return new MxpiGetNodesResults(nodes);
        }
    }
}
