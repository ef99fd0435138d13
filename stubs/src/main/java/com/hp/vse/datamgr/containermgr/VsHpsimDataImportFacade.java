// Stand-in for the missing framework class VsHpsimDataImportFacade: SIM-mode importer over the central management server stand-in.
package com.hp.vse.datamgr.containermgr;

import com.hp.vse.datamgr.datacollector.VsDataImportFacade;
import com.hp.vse.datamgr.workloadmgr.VsWorkloadManager;
import com.hp.vse.exception.VsRepositoryException;
import com.hp.vse.model.VsAssociation;
import com.hp.vse.model.VsContainer;
import com.hp.vse.model.VsContainerAttributeSet;
import com.hp.vse.model.VsContainerAttribute_t;
import com.hp.vse.model.VsContainer_t;
import com.hp.vse.model.VsInet;
import com.hp.vse.model.VsMutableAttribute;
import com.hp.vse.model.VsMutableAttributeSet;
import com.hp.vse.util.log.VsLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SIM-mode data importer: nodes, WBEM credentials and tool authorizations come from
 * the central management server stand-in ({@link VsRawDataImporter}, whose class comment gives the
 * file format).
 */
public class VsHpsimDataImportFacade extends VsDataImportFacade {

    private static final VsLog LOG = VsLog.getInstance(VsHpsimDataImportFacade.class);

    private final VsRawDataImporter raw = new VsRawDataImporter();

    /** @return the management server connection this importer reads */
    public VsRawDataImporter getRawDataImporter() {
        return raw;
    }

    /**
     * @param auth the user's authorization
     * @param group a VM host's name or address, or null for every node
     * @return the host and its guests, every node for null, nothing for an unknown host
     */
    @Override
    public Collection<String> getNodeNamesForNodeGroup(VsAuthInfo auth, String group) {
        if (group == null) {
            return new ArrayList<String>(raw.getNodeNames());
        }
        List<String> names = new ArrayList<String>();
        String host = raw.findNode(group);
        if (host != null) {
            names.add(host);
            names.addAll(getGuestsOf(host));
        }
        return names;
    }

    /**
     * @param auth the user's authorization
     * @param names node names or addresses
     * @return a new association for each known node
     * @throws VsRepositoryException when a default workload cannot be determined
     */
    @Override
    public Collection<VsAssociation> getNodeObjectsForName(VsAuthInfo auth, Collection<String> names)
        throws VsRepositoryException {
        List<VsAssociation> result = new ArrayList<VsAssociation>();
        if (names == null) {
            return result;
        }
        for (String name : names) {
            String node = raw.findNode(name);
            if (node == null) {
                LOG.log("Not a managed node: " + name);
            } else {
                result.add(createAssociation(node));
            }
        }
        return result;
    }

    private VsAssociation createAssociation(String node) throws VsRepositoryException {
        boolean guest = raw.isGuest(node);
        Set<VsContainer_t> types = new HashSet<VsContainer_t>();
        types.add(VsContainer_t.SERVER);
        types.add(guest ? VsContainer_t.HPVMGUEST : VsContainer_t.HPVMHOST);
        VsContainer container = new VsContainer(node, types);
        container.setAttributeSet(new VsContainerAttributeSet());
        container.setGUID(raw.getGuid(node));
        String hostname = resolve(container, raw.getAddress(node));
        container.setHostname(hostname);

        VsMutableAttributeSet attrs = new VsMutableAttributeSet(container.getAttributeSet());
        if (guest) {
            String uuid = raw.getNodeProperty(node, "uuid");
            if (uuid != null) {
                attrs.putAttribute(new VsMutableAttribute(VsContainerAttribute_t.HPVM_UUID, uuid));
            }
            String host = getHostOf(node);
            if (host != null) {
                attrs.putAttribute(new VsMutableAttribute(VsContainerAttribute_t.HPVM_HOST,
                    raw.getAddress(host).toLowerCase()));
            }
        } else {
            attrs.putAttribute(new VsMutableAttribute(VsContainerAttribute_t.HPVM_HOST, hostname));
        }
        attrs.putAttribute(new VsMutableAttribute(VsContainerAttribute_t.CN_UTILIZATION_DATA));

        VsAssociation association = new VsAssociation(container,
            VsWorkloadManager.getInstance().determineDefaultWorkload(container));
        return association;
    }

    /** Sets the container's address from the node address; returns its lower-case host name. */
    private static String resolve(VsContainer container, String address) {
        try {
            InetAddress inet = InetAddress.getByName(address);
            String hostname = inet.getHostName().toLowerCase();
            container.setAddress(new VsInet(hostname, inet.getHostAddress()));
            return hostname;
        } catch (UnknownHostException e) {
            LOG.log("Cannot resolve " + address);
            String none = null;
            container.setAddress(new VsInet(address.toLowerCase(), none));
            return address.toLowerCase();
        }
    }

    /**
     * @param node a managed node name
     * @return the VM host node of a guest, or null
     */
    public String getHostOf(String node) {
        if (!raw.isGuest(node)) {
            return null;
        }
        return raw.findNode(raw.getNodeProperty(node, "host"));
    }

    /**
     * @param host a VM host node name
     * @return the guest nodes whose host it is
     */
    public List<String> getGuestsOf(String host) {
        List<String> guests = new ArrayList<String>();
        for (String node : raw.getNodeNames()) {
            if (host.equals(getHostOf(node))) {
                guests.add(node);
            }
        }
        return guests;
    }

    /**
     * @param nameOrAddress a node name or address
     * @return the managed node's name, or null
     */
    public String findNode(String nameOrAddress) {
        return raw.findNode(nameOrAddress);
    }

    /**
     * The node's own WBEM user and password, else the server-wide ones.
     *
     * @param association a node's association (looked up by name, then by host name)
     * @return the credentials, or null when none are set
     */
    @Override
    public VsWbemUserPassword getWbemCredentials(VsAssociation association) {
        String node = raw.findNode(association.getName());
        if (node == null && association.getContainer() != null) {
            node = raw.findNode(association.getContainer().getHostname());
        }
        String user = node == null ? null : raw.getNodeProperty(node, "wbem.user");
        String password = node == null ? null : raw.getNodeProperty(node, "wbem.password");
        if (user == null && password == null) {
            user = raw.getProperty("wbem.user");
            password = raw.getProperty("wbem.password");
        }
        if (user == null && password == null) {
            return null;
        }
        return new VsWbemUserPassword(user, password);
    }

    /**
     * @param auth the user's authorization
     * @param toolName the tool name
     * @param nodeNames node names or addresses
     * @return true when every node is managed and the user may run the tool on it
     */
    @Override
    public boolean isAuthorizedForTool(VsAuthInfo auth, String toolName, Collection<String> nodeNames) {
        List<String> allowed = getAllowedNodes(auth, toolName);
        for (String name : nodeNames) {
            String node = raw.findNode(name);
            if (node == null || !allowed.contains(node)) {
                return false;
            }
        }
        return true;
    }

    /** The managed nodes the file lets the user run the tool on. */
    private List<String> getAllowedNodes(VsAuthInfo auth, String toolName) {
        List<String> allowed = new ArrayList<String>();
        String value = auth == null ? null : raw.getProperty("auth." + auth.getUser() + "." + toolName);
        if (value == null) {
            return allowed;
        }
        if (value.trim().equals("*")) {
            allowed.addAll(raw.getNodeNames());
            return allowed;
        }
        for (String name : Arrays.asList(value.split(","))) {
            String node = raw.findNode(name.trim());
            if (node != null) {
                allowed.add(node);
            }
        }
        return allowed;
    }

    /**
     * Asks the management server to identify nodes again (recorded by the stand-in).
     *
     * @param auth the user's authorization
     * @param nodes node names
     */
    public void reidentifyNodes(VsAuthInfo auth, Collection<String> nodes) {
        raw.reidentifyNodes(auth, nodes);
    }
}
