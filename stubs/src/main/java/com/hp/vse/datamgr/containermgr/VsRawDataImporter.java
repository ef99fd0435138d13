// Stand-in for the missing framework class VsRawDataImporter: the central management server's node list, read from a settings file.
package com.hp.vse.datamgr.containermgr;

import com.hp.vse.util.log.VsLog;
import com.hp.vse.util.prop.VsServerProperty_t;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * The central management server (SIM mode), standing in as a properties file named by the setting
 * SIM_NODES_FILE. Format (java.util.Properties):
 * <pre>
 * nodes=vmhost1,vm1                      the managed nodes, in order
 * node.vmhost1.type=host                 host (a VM host, the default) or guest
 * node.vmhost1.address=localhost         DNS name or IP the node is reached at (default: its name)
 * node.vmhost1.guid=4711                 the node's GUID (default: its name)
 * node.vmhost1.wbem.user=root            the node's WBEM user and password
 * node.vmhost1.wbem.password=secret
 * node.vm1.type=guest
 * node.vm1.host=vmhost1                  a guest's VM host
 * node.vm1.uuid=4383696a-9a54-...        a guest's HPVM UUID (lower case)
 * wbem.user=root                         WBEM user and password of nodes without their own
 * wbem.password=secret
 * auth.alice.hpvmremove=vmhost1,vm1      nodes user alice may run a tool on; * = every node
 * </pre>
 * Node names are matched ignoring case, also against the address. Deleted nodes (by GUID) are kept
 * in memory for the life of the server; deletes and re-identifies are appended to
 * {@code sim-nodes.log} in the setting APPLICATION_LOG_DIR.
 */
public class VsRawDataImporter {

    private static final VsLog LOG = VsLog.getInstance(VsRawDataImporter.class);

    /** GUIDs of the nodes deleted from the server. */
    private static final Set<String> DELETED_GUIDS = new HashSet<String>();

    private Properties props;
    private boolean connected;

    /** Reads the node list. */
    public VsRawDataImporter() {
        props = load();
    }

    /**
     * Opens an administrator connection (rereads the node list).
     *
     * @param auth the caller's authorization
     */
    public synchronized void connect(VsAuthInfo auth) {
        props = load();
        connected = true;
    }

    /**
     * Deletes nodes from the server.
     *
     * @param auth the caller's authorization
     * @param guids the GUIDs of the nodes to delete
     */
    public synchronized void deleteNodes(VsAuthInfo auth, String[] guids) {
        if (!connected) {
            throw new IllegalStateException("not connected");
        }
        for (String guid : guids) {
            synchronized (DELETED_GUIDS) {
                DELETED_GUIDS.add(guid);
            }
            record("delete " + guid, auth);
        }
    }

    /**
     * Closes the administrator connection.
     *
     * @param auth the caller's authorization
     */
    public synchronized void disconnect(VsAuthInfo auth) {
        connected = false;
    }

    /**
     * Records that nodes are to be identified again, and rereads the node list.
     *
     * @param auth the caller's authorization
     * @param names the node names
     */
    public synchronized void reidentifyNodes(VsAuthInfo auth, Iterable<String> names) {
        for (String name : names) {
            record("reidentify " + name, auth);
        }
        props = load();
    }

    /** @return the managed nodes that were not deleted, in file order */
    public synchronized List<String> getNodeNames() {
        List<String> names = new ArrayList<String>();
        for (String name : props.getProperty("nodes", "").split(",")) {
            name = name.trim();
            if (name.length() > 0 && !isDeleted(getGuid(name))) {
                names.add(name);
            }
        }
        return Collections.unmodifiableList(names);
    }

    /**
     * @param nameOrAddress a node name or address
     * @return the managed node with that name or address (ignoring case), or null
     */
    public synchronized String findNode(String nameOrAddress) {
        if (nameOrAddress == null) {
            return null;
        }
        for (String name : getNodeNames()) {
            if (name.equalsIgnoreCase(nameOrAddress) || getAddress(name).equalsIgnoreCase(nameOrAddress)) {
                return name;
            }
        }
        return null;
    }

    /**
     * @param node a node name as listed
     * @param key the key after {@code node.<name>.}
     * @return the value, or null
     */
    public synchronized String getNodeProperty(String node, String key) {
        return props.getProperty("node." + node + "." + key);
    }

    /**
     * @param key a top-level key
     * @return the value, or null
     */
    public synchronized String getProperty(String key) {
        return props.getProperty(key);
    }

    /**
     * @param node a node name
     * @return true when the node is a VM guest
     */
    public boolean isGuest(String node) {
        return "guest".equalsIgnoreCase(getNodeProperty(node, "type"));
    }

    /**
     * @param node a node name
     * @return where the node is reached (default: its name)
     */
    public String getAddress(String node) {
        String address = getNodeProperty(node, "address");
        return address == null ? node : address;
    }

    /**
     * @param node a node name
     * @return the node's GUID (default: its name)
     */
    public String getGuid(String node) {
        String guid = getNodeProperty(node, "guid");
        return guid == null ? node : guid;
    }

    private static boolean isDeleted(String guid) {
        synchronized (DELETED_GUIDS) {
            return DELETED_GUIDS.contains(guid);
        }
    }

    private static Properties load() {
        Properties p = new Properties();
        String path = VsServerProperty_t.SIM_NODES_FILE.getValue();
        if (path == null || path.length() == 0) {
            LOG.error("SIM_NODES_FILE is not set; no managed nodes.");
            return p;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            p.load(in);
        } catch (IOException e) {
            LOG.error("Cannot read the SIM nodes file " + path, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LOG.exception(e);
                }
            }
        }
        return p;
    }

    private static synchronized void record(String change, VsAuthInfo auth) {
        String user = auth == null || auth.getUser() == null ? "-" : auth.getUser();
        String line = new Date() + " " + user + " " + change;
        LOG.log("SIM change: " + line);
        File log = new File(VsServerProperty_t.APPLICATION_LOG_DIR.getValue(), "sim-nodes.log");
        PrintWriter out = null;
        try {
            out = new PrintWriter(new FileWriter(log, true));
            out.println(line);
        } catch (IOException e) {
            LOG.error("Cannot append to " + log, e);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
