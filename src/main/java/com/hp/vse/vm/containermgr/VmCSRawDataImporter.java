/*
 * Collects host and guest data from a VM host's WBEM server in the root/cimv2/hpvm namespace.
 * discover resets all state, opens a connection, confirms through updateHost that the server
 * reports a VM host, then enumerates HPVM_Guest instances into two maps (by guest name and by
 * container name) and flags guests that share an admin address. updateGuest refreshes one guest
 * into those maps, but only when discover has already built them, and the lookup getters read the
 * same maps, so discover must run first. getGuestInfo and getDeviceInformation each open their own
 * connection, invoke a host method and return a fresh map built from parallel result arrays
 * without touching the guest maps.
 */
package com.hp.vse.vm.containermgr;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.datamgr.wbem.VsVmHost;
import com.hp.vse.datamgr.wbem.util.VsWbemConnection;
import com.hp.vse.datamgr.wbem.util.VsWbemResult;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.exception.VsException;
import com.hp.vse.exception.VsInvalidPropertyTypeException;
import com.hp.vse.exception.VsObjectCreationException;
import com.hp.vse.exception.VsPropertyNotFoundException;
import com.hp.vse.exception.VsWbemException;
import com.hp.vse.model.VsInet;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.datamgr.datacollector.VmGuest;

import java.net.InetAddress;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.snia.wbem.cim.CIMDataType;
import org.snia.wbem.cim.CIMProperty;
import org.snia.wbem.cim.CIMValue;

public class VmCSRawDataImporter implements VmRawDataImporter {

    private static final VsLog LOG = VsLog
            .getInstance(VmCSRawDataImporter.class);

    /**
     * Set by updateHost only after the first HPVM_Host instance passes the isHost check; stays
     * null when discovery stops before that point.
     */
    private VsVmHost host;

    /**
     * Lowercased element name of the host; keeps its earlier value when the element name cannot be
     * read, because updateHost logs that failure and carries on.
     */
    private String hostname = "";

    private InetAddress hostAddress = null;

    /**
     * Guests keyed by guest.getName(), the same key getGuestByUuid looks up; null until discover
     * builds the map.
     */
    private Map<String, VmGuest> guestsByUuid;

    /**
     * Guests keyed by the string built in getContainerName from the lowercased host name and the
     * guest's element name.
     */
    private Map<String, VmGuest> guestsByContainerName;

    private static final String HPVM_NAMESPACE = "root/cimv2/hpvm";

    /**
     * Discover method; connects to the WBEM server of the host and finds the
     * host and guest information.
     * 
     * @param hostAddress
     * @param creds
     * @throws VsCollectionException
     */
    public void discover(InetAddress hostAddress, VsWbemUserPassword creds)
            throws VsCollectionException {
        LOG.enter();
        // State is cleared before the null check, so a failed discover never leaves an earlier
        // host's guests visible through the getters.
        host = null;
        hostname = "";
        guestsByUuid = null;
        guestsByContainerName = null;
        this.hostAddress = hostAddress;
        int numGuests;
        float elapsedSeconds;

        if (hostAddress == null) {
            LOG.log("Host address is null.");
            VsCollectionException e = new VsCollectionException(0);
            LOG.exception(e);
            LOG.exit();
            throw e;
        }

        LOG.log("Host = " + hostAddress.getHostName() + "  address = "
                + hostAddress.getHostAddress() + "  user = "
                + ((creds != null) ? creds.getUser() : ""));

        // Set back to null after each normal close, so the finally block closes the connection
        // only when an exception skipped that close.
        VsWbemConnection c = null;

        try {
            // Lowercased once and reused both for the connection and for container names, so these
            // keys match the ones updateGuest builds.
            String pmanHostName = hostAddress.getHostName().toLowerCase();
            c = new VsWbemConnection(new VsInet(pmanHostName, hostAddress
                    .getHostAddress()), creds);
            // Must run before guest enumeration: it throws when the server has no HPVM_Host
            // instance or that instance is not a VM host, so guests are only read from a confirmed
            // VM host.
            updateHost(c, hostAddress);

            // now enumerate the guests

            long startTime = System.currentTimeMillis();
            List<VsWbemResult> guestValues = c.enumerateInstancesList(
                    "HPVM_Guest", HPVM_NAMESPACE);
            // The connection is released as soon as the enumeration returns; everything after this
            // works on the returned list only.
            c.close();
            c = null;
            numGuests = guestValues.size();

            long endTime = System.currentTimeMillis();
            // Milliseconds become fractional seconds, e.g. a 2500 ms enumeration is logged as 2.5
            // seconds.
            elapsedSeconds = (endTime - startTime) / 1000F;
            String date = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                    DateFormat.SHORT).format(new Date());
            LOG.debug(date + ": Enumerated " + numGuests + " guests in "
                    + elapsedSeconds + " seconds");

            // Convert guest data into VmGuest objects and store them in the
            // host data. Also, spot guests that report the same address.

            guestsByUuid = new HashMap<String, VmGuest>(numGuests);
            guestsByContainerName = new HashMap<String, VmGuest>(numGuests);

            Iterator<VsWbemResult> i = guestValues.iterator();
            while (i.hasNext()) {
                // When two guests report the same name or the same container name, the one
                // enumerated later replaces the earlier entry in that map.
                VmGuest guest = new VmGuest(i.next());
                guestsByUuid.put(guest.getName(), guest);
                guestsByContainerName.put(getContainerName(pmanHostName, guest),
                        guest);
            }

            // Runs only after every guest is in the map, because a shared address can only be
            // spotted across the whole set.
            markDuplicateIPs(guestsByUuid.values());

        } catch (VsWbemException we) {
            LOG.log("exception we caught");
            LOG.exception(we);
            LOG.exit();
            // WBEM failures are rethrown as VsCollectionException carrying the cause, while object
            // creation failures below lose their cause and use code 0.
            throw new VsCollectionException(we);
        } catch (VsObjectCreationException oce) {
            LOG.exception(oce);
            LOG.exit();
            throw new VsCollectionException(0);
        } finally {
            closeLeftOpen(c);
        }

        LOG.exit();
    }

    /**
     * Discover guest information; finds guests and their states.
     * 
     * @param hostAddress
     * @param creds
     * @return Map<String, VmGuestInfo>, mapping guest uuid to info on the
     *         guest.
     * @throws VsCollectionException
     */
    public Map<String, VmGuestInfo> getGuestInfo(InetAddress hostAddress,
            VsWbemUserPassword creds) throws VsCollectionException {

        Map<String, VmGuestInfo> guestInfo = null;

        if (hostAddress == null) {
            LOG.log("Host address is null.");
            VsCollectionException e = new VsCollectionException(0);
            LOG.exception(e);
            LOG.exit();
            throw e;
        }

        LOG.log("Host = " + hostAddress.getHostName() + "  address = "
                + hostAddress.getHostAddress() + "  user = "
                + ((creds != null) ? creds.getUser() : ""));

        VsWbemConnection c = null;

        try {
            c = new VsWbemConnection(new VsInet(hostAddress.getHostName(),
                    hostAddress.getHostAddress()), creds);

            // need to set this.hostAddress
            updateHost(c, hostAddress);

            LOG.log("Getting Guest list for " + hostAddress.getHostName());

            long startTime = System.currentTimeMillis();

            // GetGuestList takes no input parameters, so an empty vector is passed.
            Vector<CIMProperty> in = new Vector<CIMProperty>(0);
            VsWbemResult result = c.invokeMethod("HPVM_Host", "GetGuestList",
                    in, HPVM_NAMESPACE);
            // Name, UUID and State are parallel arrays indexed by guest position; the count is
            // taken from Name, so a shorter UUID or State array raises
            // ArrayIndexOutOfBoundsException, which is caught below and rethrown as
            // VsCollectionException.
            String[] guestNames = result.getStringArray("Name");
            String[] guestUUIDs = result.getStringArray("UUID");
            int[] guestStates = result.getIntArray("State");
            int numGuests = guestNames.length;
            guestInfo = new HashMap<String, VmGuestInfo>(numGuests);

            // these properties might not be available
            boolean[] needsAttention = null;
            boolean[] isOn = null;
            boolean[] isStartedRemotely = null;
            boolean[] isInitializing = null;
            boolean[] isInEFI = null;
            boolean[] isInOS = null;
            boolean[] isDistributed = null;

            // The arrays are fetched in order and the first one that throws ends the block, so it
            // and every later array stay null and their setters are skipped, while arrays fetched
            // before it still apply.
            try {
                needsAttention = result.getBooleanArray("NeedsAttention");
                isOn = result.getBooleanArray("IsOn");
                isStartedRemotely = result
                        .getBooleanArray("IsStartedOnRemoteHost");
                isInitializing = result.getBooleanArray("IsInitializing");
                isInEFI = result.getBooleanArray("IsInEFI");
                isInOS = result.getBooleanArray("IsInOS");
                isDistributed = result.getBooleanArray("IsDistributed");
            } catch (VsException e) {
            } // ignore

            for (int i = 0; i < numGuests; i++) {
                String uuid = guestUUIDs[i];
                VmGuestInfo info = new VmGuestInfo(guestNames[i], uuid,
                        guestStates[i]);
                // Keyed by UUID, so a repeated UUID leaves only the last guest's info in the map.
                guestInfo.put(uuid, info);
                // add optional properties if present
                if (needsAttention != null) {
                    info.setNeedsAttention(needsAttention[i]);
                }
                if (isOn != null) {
                    info.setOn(isOn[i]);
                }
                if (isStartedRemotely != null) {
                    info.setStartedRemotely(isStartedRemotely[i]);
                }
                if (isInitializing != null) {
                    info.setInitializing(isInitializing[i]);
                }
                if (isInEFI != null) {
                    info.setInEFI(isInEFI[i]);
                }
                if (isInOS != null) {
                    info.setInOS(isInOS[i]);
                }
                if (isDistributed != null) {
                    info.setDistributed(isDistributed[i]);
                }
            }

            long endTime = System.currentTimeMillis();
            float elapsedSeconds = (endTime - startTime) / 1000F;
            String date = DateFormat.getDateTimeInstance(DateFormat.SHORT,
                    DateFormat.SHORT).format(new Date());
            LOG.debug(date + ": Discovered " + numGuests + " guests in :"
                    + elapsedSeconds + " seconds");

            c.close();
            c = null;

        } catch (ArrayIndexOutOfBoundsException ex) {
            LOG.exception(ex);
            throw new VsCollectionException(ex);
        } catch (VsInvalidPropertyTypeException ex) {
            LOG.exception(ex);
            throw new VsCollectionException(ex);
        } catch (VsPropertyNotFoundException ex) {
            LOG.exception(ex);
            throw new VsCollectionException(ex);
        } catch (VsWbemException we) {
            // Prints the underlying CIM exception's stack trace to standard error in addition to
            // logging the wrapper.
            we.getCIMException().printStackTrace();
            LOG.exception(we);
            throw new VsCollectionException(we);
        } catch (VsObjectCreationException oce) {
            LOG.exception(oce);
            LOG.exit();
            throw new VsCollectionException(0);
        } finally {
            closeLeftOpen(c);
        }

        return guestInfo;
    }

    /**
     * Get device type information.
     * 
     * @param hostAddress
     * @param creds
     * @param cdsfs
     *            the CDSFs of the devices to check
     * @return Map<String, VmDeviceTypeInfo>, mapping CDSF to device type info
     */
    public Map<String, VmDeviceTypeInfo> getDeviceInformation(
            InetAddress hostAddress, VsWbemUserPassword creds,
            Collection<String> cdsfs) throws VsCollectionException {

        Map<String, VmDeviceTypeInfo> deviceInfo = null;
        int numDsfs;

        if (hostAddress == null) {
            LOG.log("Host address is null.");
            VsCollectionException e = new VsCollectionException(0);
            LOG.exception(e);
            LOG.exit();
            throw e;
        }

        LOG.log("Host = " + hostAddress.getHostName() + "  address = "
                + hostAddress.getHostAddress() + "  user = "
                + ((creds != null) ? creds.getUser() : ""));

        VsWbemConnection c = null;

        try {
            c = new VsWbemConnection(new VsInet(hostAddress.getHostName(),
                    hostAddress.getHostAddress()), creds);

            LOG.log("Getting device data for " + hostAddress.getHostName());

            long startTime = System.currentTimeMillis();
            // The collection is copied once into an array so the same order is used for the
            // request and for matching each result entry back to its CDSF by index.
            String[] cdsfsArray = cdsfs.toArray(new String[0]);
            numDsfs = cdsfsArray.length;

            Vector<CIMProperty> in = new Vector<CIMProperty>(1);
            // All CDSFs go to the server in one call as a single string-array parameter named
            // CDSF.
            in.add(new CIMProperty("CDSF", new CIMValue(cdsfsArray,
                    new CIMDataType(CIMDataType.STRING_ARRAY))));
            VsWbemResult result = c.invokeMethod("HPVM_Host",
                    "GetDeviceInformation", in, HPVM_NAMESPACE);

            // decode the result

            boolean[] hasData = result.getBooleanArray("HasData");
            String[] wwids = result.getStringArray("WWID");
            int[] wwidType = result.getIntArray("WWIDType");
            int[] devType = result.getIntArray("HostResourceType");
            int[] gdevType = result.getIntArray("GuestDeviceType");

            deviceInfo = new HashMap<String, VmDeviceTypeInfo>(numDsfs);

            // Each result array must be at least as long as the request; e.g. with 3 CDSFs but
            // only 2 HasData entries, index 2 throws ArrayIndexOutOfBoundsException and the call
            // fails with VsCollectionException.
            for (int i = 0; i < numDsfs; i++) {
                String cdsf = cdsfsArray[i];
                VmDeviceTypeInfo info = new VmDeviceTypeInfo(cdsf, hasData[i],
                        wwids[i], wwidType[i], devType[i], gdevType[i]);
                deviceInfo.put(cdsf, info);
                LOG.debug("Checked device type " + info);
            }

            long endTime = System.currentTimeMillis();
            float elapsedSeconds = (endTime - startTime) / 1000F;
            LOG.debug("Checked " + numDsfs + " device types in "
                    + elapsedSeconds + " seconds");
            c.close();
            c = null;
        } catch (ArrayIndexOutOfBoundsException ex) {
            LOG.exception(ex);
            throw new VsCollectionException(ex);
        } catch (VsInvalidPropertyTypeException ex) {
            LOG.exception(ex);
            throw new VsCollectionException(ex);
        } catch (VsPropertyNotFoundException ex) {
            LOG.exception(ex);
            throw new VsCollectionException(ex);
        } catch (VsWbemException we) {
            LOG.exception(we);
            throw new VsCollectionException(we);
        } finally {
            closeLeftOpen(c);
        }
        return deviceInfo;
    }

    /**
     * Retrieve the host data over the given connection and check that it is a
     * VM host.
     * 
     * @param c
     * @param hostAddress
     * @throws VsWbemException
     */
    private void updateHost(VsWbemConnection c, InetAddress hostAddress)
            throws VsWbemException, VsObjectCreationException,
            VsCollectionException {

        // Recorded before validation, so the address is kept even when the checks below throw.
        this.hostAddress = hostAddress;

        LOG.log("Enumerating Instances list of hosts");

        List<VsWbemResult> hostValues = c.enumerateInstancesList("HPVM_Host",
                HPVM_NAMESPACE);
        // An empty enumeration means the server exposes no HPVM_Host instance, which is treated as
        // a collection failure.
        if (hostValues.isEmpty()) {
            VsCollectionException e = new VsCollectionException();
            LOG.exception(e);
            LOG.exit();
            throw e;
        }

        // Only the first HPVM_Host instance is examined; any further instances are ignored.
        VsVmHost testHost = new VsVmHost(hostValues.get(0));

        if (testHost.isHost() == false) {
            LOG.error("Host found on host: " + hostAddress.getHostName()
                    + " is not a vm host.");
            VsCollectionException e = new VsCollectionException(0);
            LOG.exception(e);
            LOG.exit();
            throw e;
        }

        this.host = testHost;
        // Failing to read the element name is not fatal; hostname keeps its previous value, which
        // discover has reset to empty.
        try {
            hostname = host.getElementName().toLowerCase();
        } catch (Exception e) {
            LOG.exception(e);
            LOG.log("Unable to get host element name.");
            LOG.exit();
        }
        LOG.log("Host found.");
    }

    /**
     * Retrieve the guest with the given UUID.
     * 
     * @param hostAddress
     * @param creds
     * @param guestUuid
     * @return VmGuest
     */

    public VmGuest updateGuest(InetAddress hostAddress,
            VsWbemUserPassword creds, String guestUuid)
            throws VsCollectionException {

        if (hostAddress == null) {
            LOG.log("Host address is null.");
            VsCollectionException e = new VsCollectionException(0);
            LOG.exception(e);
            throw e;
        }

        VsWbemConnection c = null;

        try {
            String pmanHostName = hostAddress.getHostName().toLowerCase();
            c = new VsWbemConnection(new VsInet(pmanHostName, hostAddress
                    .getHostAddress()), creds);

            // Fetches the single HPVM_Guest instance whose Name property equals guestUuid.
            VmGuest guest = new VmGuest(c.getInstance("HPVM_Guest",
                    HPVM_NAMESPACE, "Name", guestUuid));
            c.close();
            c = null;

            // The fresh guest is merged only when discover has built the maps; otherwise it is
            // returned without being cached. The duplicate-address check reruns because the
            // refreshed address may now collide with another guest.
            if (guestsByUuid != null) {
                guestsByUuid.put(guest.getName(), guest);
                guestsByContainerName
                        .put(getContainerName(pmanHostName, guest), guest);
                markDuplicateIPs(guestsByUuid.values());
            }
            return guest;
        } catch (VsWbemException we) {
            LOG.exception(we);
            throw new VsCollectionException(we);
        } catch (VsObjectCreationException oce) {

            LOG.exception(oce);
            throw new VsCollectionException(0);
        } finally {
            closeLeftOpen(c);
        }

    }

    /**
     * Closes a connection that an error path left open (null when it was already closed). A
     * failure to close is only logged.
     */
    private static void closeLeftOpen(VsWbemConnection c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                LOG.exception(e);
            }
        }
    }

    /**
     * Return the guest with the given UUID
     * 
     * @param uuid
     * @return VmGuest
     */
    public VmGuest getGuestByUuid(String uuid) {
        LOG.enter();
        // A null UUID returns null without consulting the map.
        if (null == uuid) {
            LOG.exit();
            return null;
        }
        // Reads the map built by discover directly, so discover must have completed successfully
        // before this is called.
        VmGuest guest = guestsByUuid.get(uuid);
        if (guest != null)
            LOG.log("Guest " + guest.getElementName() + " matching " + uuid
                    + " found.");
        else
            LOG.log("No guest matching " + uuid + " found.");
        LOG.exit();
        return guest;
    }

    /**
     * Return the guest corresponding to the given container name.
     */

    public VmGuest getGuestByContainerName(String name) {
        if (null == name) {
            LOG.exit();
            return null;
        }

        // Same precondition as getGuestByUuid: the container-name map exists only after a
        // successful discover.
        VmGuest guest = guestsByContainerName.get(name);
        return guest;
    }

    /**
     * @return VsVmHost
     */
    public VsVmHost getHost() {
        return host;
    }

    /**
     * @return String
     */
    public String getHostname() {
        return hostname;
    }

    /**
     * @return InetAddress
     */
    public InetAddress getHostAddress() {
        return hostAddress;
    }

    /**
     * @return Map<String, VmGuest>
     */
    public Map<String, VmGuest> getGuests() {
        // Returns the internal map itself, so later updateGuest calls show through to callers
        // holding it.
        return guestsByUuid;
    }

    /**
     * Returns the container names of the discovered guests.
     * 
     * @return Collection<String>
     */

    public Collection<String> getGuestContainerNames() {
        // The key set is a view backed by the container-name map, so it changes when updateGuest
        // adds entries.
        return guestsByContainerName.keySet();
    }

    /**
     * Check for guests reporting the same IP address. Set admin address invalid
     * on all except one of the guests reporting a particular IP. Prefer a guest
     * that is operational.
     * 
     * @param guestData
     */
    private static void markDuplicateIPs(Collection<VmGuest> guestData) {
        // Groups guests by raw admin address, then within each group of two or more marks at most
        // one address as valid, preferring the first booted guest in iteration order.
        LOG.enter();
        // Collect the guests by address
        HashMap<String, List<VmGuest>> ipMap = new HashMap<String, List<VmGuest>>();
        Iterator<VmGuest> iter = (guestData.iterator());
        while (iter.hasNext()) {
            VmGuest guest = iter.next();
            String adminAddress = guest.getAdminAddress_raw();
            // Guests with an empty raw admin address are never grouped, so this method leaves
            // their validity flag as it was.
            if (adminAddress.length() > 0) {
                List<VmGuest> values = ipMap.get(adminAddress);
                if (values == null) {
                    values = new ArrayList<VmGuest>(2);
                    ipMap.put(adminAddress, values);
                }
                values.add(guest);
            }
        }

        // Now find guests that have the same address

        Iterator<List<VmGuest>> iter1 = ipMap.values().iterator();
        while (iter1.hasNext()) {
            List<VmGuest> guestList = iter1.next();
            // A group with a single guest is skipped and its validity flag is left unchanged.
            if (guestList.size() > 1) {
                // Duplicate IP very likely.
                boolean foundUpGuest = false;
                Iterator<VmGuest> guestIter = guestList.iterator();
                while (guestIter.hasNext()) {
                    VmGuest g = guestIter.next();
                    // Example: three guests share one address and only the second is booted; the
                    // first is marked invalid, the second valid, and the third invalid because a
                    // booted guest was already chosen.
                    if (foundUpGuest == false && g.isBooted()) {
                        LOG.debug("Choosing duplicate IP for guest "
                                + g.getElementName());
                        foundUpGuest = true;
                        g.setAdminAddressValid(true);
                    } else {
                        LOG.debug("Ignoring duplicate IP for guest "
                                + g.getElementName());
                        g.setAdminAddressValid(false);
                    }
                }
                // When no guest in the group is booted, every guest was marked invalid in the loop
                // and the first one in the list is then switched back to valid.
                if (foundUpGuest == false) {
                    // no booted guest, fall back to the first one
                    guestList.get(0).setAdminAddressValid(true);
                }
            }
        }
        LOG.exit();
    }

    /**
     * Creates the name used for the guest's container.
     * 
     * @param pmanHostName
     * @param guest
     * @return String
     */

    static public String getContainerName(String pmanHostName, VmGuest guest) {
        // Example: host name "vmhost1" and guest element name "g1" give "vmhost1.g1"; callers pass
        // the lowercased host name so the keys stay consistent.
        return pmanHostName + "." + guest.getElementName();
    }

}
