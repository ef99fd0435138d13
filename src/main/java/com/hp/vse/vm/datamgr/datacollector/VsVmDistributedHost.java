package com.hp.vse.vm.datamgr.datacollector;

import com.hp.mof.hpvm.HPVM_DistributedHost;
import com.hp.vse.datamgr.wbem.util.VsWbemResult;
import com.hp.vse.exception.VsInvalidPropertyTypeException;
import com.hp.vse.exception.VsObjectCreationException;
import com.hp.vse.exception.VsPropertyNotFoundException;
import com.hp.vse.util.log.VsLog;

import java.util.Vector;

import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;

/**
 * Encapsulates the V!VM distributed host class <br>
 * 
 * 
 */
public class VsVmDistributedHost implements HPVM_DistributedHost {

    /** Vse Log */
    private static final VsLog LOG = VsLog
            .getInstance(VsVmDistributedHost.class);

    /**
     * Server number for unknown server
     */
    public static final int UNKNOWN_SERVER = -1;

    /**
     * Instantiate with wbem query results. The results must at least contain:
     * <ul>
     * <li>String: CreationClassName
     * </ul>
     * 
     * @param result
     *            The result container
     * @throws com.hp.vse.exception.VsObjectCreationException
     *             Invalid data passed in the constructor resulting in an
     *             incomplete object
     */
    public VsVmDistributedHost(VsWbemResult result)
            throws VsObjectCreationException {
        // A null result fails with NullPointerException at this call, which is caught below, so
        // every bad input reaches the caller as VsObjectCreationException.
        try {
            final String ccn = result.getString("CreationClassName");
            // The class name must match exactly, case included; a result from any other WBEM class
            // is rejected rather than read through the getters' defaults. If getString yields
            // null, equals throws NullPointerException, which the catch below also converts.
            if (!ccn.equals("HPVM_DistributedHost")) {
                // totally invalid class name
                // it cannot be used instead of the real thing
                throw new VsObjectCreationException();
            }
            // Assigned only after the check passes, so any constructed instance holds a result
            // whose CreationClassName is HPVM_DistributedHost.
            myWbemData = result;
        } catch (VsInvalidPropertyTypeException e) {
            throw new VsObjectCreationException(e);
        } catch (VsPropertyNotFoundException e) {
            LOG.log("couldn't find property: CreationClassName");
            throw new VsObjectCreationException(e);
        } catch (NullPointerException e) {
            throw new VsObjectCreationException(e);
        }

        LOG.exit();
    }

    /**
     * Instantiate with a host name, ip address, serverId and isLocal boolean.
     * 
     * @param hostName
     *            The hostName
     * @param ipAddress
     *            The IP address
     * @param serverId
     *            The server ID
     * @param isLocal
     *            True if guest is running on the logged in host
     * @throws com.hp.vse.exception.VsObjectCreationException
     *             failed wbem property creation
     */
    public VsVmDistributedHost(final String hostName, final String ipAddress,
            final int serverId, final boolean isLocal)
            throws VsObjectCreationException {
        // The built result goes through the same validation as a query result; createHost always
        // sets the expected class name, so that check passes.
        this(createHost(hostName, ipAddress, serverId, isLocal));
    }

    /**
     * Creates a distributed host result from the given parameters.
     * 
     * @param hostName
     *            The hostName
     * @param ipAddress
     *            The IP address
     * @param serverId
     *            The server ID
     * @param isLocal
     *            True if guest is running on the logged in host
     * @return <code>VsWbemResult</code> The result container
     */
    private static VsWbemResult createHost(final String hostName,
            final String ipAddress, final int serverId, final boolean isLocal) {
        // These property names must match the ones the getters read; renaming one here but not in
        // its getter makes the getter silently return its default.
        final Vector<CIMProperty> properties = new Vector<CIMProperty>();

        CIMValue v = new CIMValue("HPVM_DistributedHost");
        properties.add(new CIMProperty("CreationClassName", v));

        v = new CIMValue(hostName);
        properties.add(new CIMProperty("ServerHostname", v));

        v = new CIMValue(ipAddress);
        properties.add(new CIMProperty("ServerIPAddress", v));

        v = new CIMValue(Integer.valueOf(serverId));
        properties.add(new CIMProperty("ServerID", v));

        v = new CIMValue(Boolean.valueOf(isLocal));
        properties.add(new CIMProperty("IsLocal", v));

        return new VsWbemResult(properties);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.hp.mof.hpvm.HPVM_DistributedHost#getHostName()
     */
    public String getHostName() {
        // A missing host name comes back as an empty string, never null.
        return myWbemData.getString("ServerHostname", "");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.hp.mof.hpvm.HPVM_DistributedHost#getIpAddress()
     */
    public String getIpAddress() {
        return myWbemData.getString("ServerIPAddress", "");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.hp.mof.hpvm.HPVM_DistributedHost#getServerId()
     */
    public int getServerId() {
        // Returns UNKNOWN_SERVER (-1) when ServerID is absent, so callers should test for -1
        // before using the value as a server number.
        return myWbemData.getInt("ServerID", UNKNOWN_SERVER);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.hp.mof.hpvm.HPVM_DistributedHost#isLocal()
     */
    public boolean isLocal() {
        // An absent IsLocal flag is treated as not local.
        return myWbemData.getBoolean("IsLocal", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_DistributedHost
     */
    private final VsWbemResult myWbemData;

    /**
     * Returns string representation of this host
     * 
     * @return string representation of this host
     */
    public String dump() {
        return myWbemData.dump();
    }
}
