// Stand-in for the missing framework class VsWbemConnection: a connection to a host's WBEM server over CIMClient.
package com.hp.vse.datamgr.wbem.util;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.exception.VsWbemException;
import com.hp.vse.model.VsInet;
import com.hp.vse.util.log.VsLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMInstance;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMClient;

/**
 * A connection to the WBEM server of a host. Every failure is a {@link VsWbemException} whose
 * {@code getWbemErr()} is 1 (connection failed), 2 (failure), 3 (no permission) or 4 (another
 * CIM error, see {@code getCIMException()}).
 */
public class VsWbemConnection {

    private static final VsLog LOG = VsLog.getInstance(VsWbemConnection.class);

    private static final String DEFAULT_NAMESPACE = "root/cimv2";

    private final String host;
    private final CIMClient client;
    private int timeout;

    /** Connects to the host given by {@code inet} (its address when known, else its host name). */
    public VsWbemConnection(VsInet inet, VsWbemUserPassword creds) throws VsWbemException {
        this(hostOf(inet), creds);
    }

    /** Connects to the host at {@code address}. */
    public VsWbemConnection(InetAddress address, VsWbemUserPassword creds) throws VsWbemException {
        this(address == null ? null : address.getHostAddress(), creds);
    }

    private VsWbemConnection(String host, VsWbemUserPassword creds) throws VsWbemException {
        if (host == null || host.length() == 0) {
            throw new VsWbemException(VsWbemException.CONNECTION_FAILED, "no host to connect to");
        }
        this.host = host;
        String user = creds == null ? null : creds.getUser();
        String password = creds == null ? null : creds.getPassword();
        try {
            client = new CIMClient(new CIMNameSpace("http://" + host + ":5988", DEFAULT_NAMESPACE), user, password);
        } catch (CIMException e) {
            LOG.log("WBEM connection to " + host + " as " + user + " failed: " + e.getMessage());
            throw new VsWbemException(CIMException.CIM_ERR_ACCESS_DENIED.equals(e.getID())
                ? VsWbemException.NO_PERMISSION : VsWbemException.CONNECTION_FAILED, e);
        }
    }

    private static String hostOf(VsInet inet) throws VsWbemException {
        if (inet == null) {
            return null;
        }
        if (inet.getAddress() != null && inet.getAddress().length() > 0) {
            return inet.getAddress();
        }
        if (inet.getHostname() != null && inet.getHostname().length() > 0) {
            return inet.getHostname();
        }
        try {
            return inet.getInetAddress().getHostAddress();
        } catch (UnknownHostException e) {
            throw new VsWbemException(VsWbemException.CONNECTION_FAILED, e.getMessage());
        }
    }

    /** Returns the instances of a class; empty when there are none. */
    public VsWbemResult[] enumerateInstances(String cls, String ns) throws VsWbemException {
        List<VsWbemResult> list = enumerateInstancesList(cls, ns);
        return list.toArray(new VsWbemResult[list.size()]);
    }

    /** Returns the instances of a class as a list. */
    public List<VsWbemResult> enumerateInstancesList(String cls, String ns) throws VsWbemException {
        List<VsWbemResult> list = new ArrayList<VsWbemResult>();
        try {
            Enumeration<CIMInstance> e = client.enumerateInstances(new CIMObjectPath(cls, ns), true, false, false,
                false, null);
            while (e.hasMoreElements()) {
                list.add(new VsWbemResult(e.nextElement()));
            }
        } catch (CIMException e) {
            throw failed("enumerate " + ns + ":" + cls, e);
        }
        return list;
    }

    /** Returns the instance of a class whose key property {@code keyProp} is {@code keyValue}. */
    public VsWbemResult getInstance(String cls, String ns, String keyProp, String keyValue) throws VsWbemException {
        CIMObjectPath path = new CIMObjectPath(cls, ns);
        path.addKey(keyProp, new CIMValue(keyValue));
        try {
            return new VsWbemResult(client.getInstance(path));
        } catch (CIMException e) {
            throw failed("get " + path, e);
        }
    }

    /** Invokes a method of a class; the result holds the out parameters and the return value. */
    public VsWbemResult invokeMethod(String cls, String method, Vector<CIMProperty> in, String ns)
            throws VsWbemException {
        Vector<CIMProperty> out = new Vector<CIMProperty>();
        try {
            CIMValue rv = client.invokeMethod(new CIMObjectPath(cls, ns), method, in, out);
            return new VsWbemResult(out, rv);
        } catch (CIMException e) {
            throw failed("invoke " + ns + ":" + cls + "." + method, e);
        }
    }

    /** Sets the time an operation may take, in milliseconds. */
    public void setTimeout(int ms) {
        this.timeout = ms;
    }

    /** Closes the connection. */
    public void close() {
        client.close();
    }

    private VsWbemException failed(String what, CIMException e) {
        LOG.log("WBEM " + what + " on " + host + " (timeout " + timeout + " ms) failed: " + e.getMessage());
        String id = e.getID();
        if (CIMException.CIM_ERR_ACCESS_DENIED.equals(id)) {
            return new VsWbemException(VsWbemException.NO_PERMISSION, e);
        }
        if (CIMException.CIM_ERR_FAILED.equals(id)) {
            return new VsWbemException(VsWbemException.FAILURE, e);
        }
        return new VsWbemException(e);
    }
}
