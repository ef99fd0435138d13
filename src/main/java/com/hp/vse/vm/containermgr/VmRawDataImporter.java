package com.hp.vse.vm.containermgr;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.datamgr.wbem.VsVmHost;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.vm.datamgr.datacollector.VmGuest;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Map;

public interface VmRawDataImporter {

    /**
     * Discover hostname, IP address and MAC address.  Hand it back to application 
     * to use.
     * 
     * @param ip - To connect to for WBEM connection.
     * @param credentials - For priviledged WBEM authentication, if needed.
     * @throws VsCollectionException if anything goes wrong with the collection.
     */
    public abstract void discover(InetAddress ip, VsWbemUserPassword credentials)
        throws VsCollectionException;

    /**
     * Obtain guest information based upon inbound arguments.
     * 
     * @param ip of the system the collection is being done on.
     * @param credentials - if needed for out of console use.
     * @return Map of guest info for all the guests configured on this host.
     * @throws VsCollectionException if anything goes wrong.
     */
    public abstract Map<String, VmGuestInfo> getGuestInfo(InetAddress ip, 
            VsWbemUserPassword credentials) throws VsCollectionException;

    /**
     * Get the device type info for the given guests.
     * 
     * @param ip - the address of the physical system to pull info from.
     * @param credentials - WBEM authentication credentials of system holding guest.
     * @param guestNames - names of the guests.
     * @return Map of device type info for all storage containers in a system.
     * @throws VsCollectionException if anything goes wrong.
     */
    public abstract Map<String, VmDeviceTypeInfo> getDeviceInformation(
            InetAddress ip, VsWbemUserPassword credentials,
            Collection<String> guestNames) throws VsCollectionException;
    
    /**
     * Retrieve updated information for a guest based upon the name.
     * 
     * @param ip - For WBEM connection to correct system.
     * @param credentials - For priviledged WBEM authentication, if needed.
     * @param name - of the guest to update.
     * 
     * @throws VsCollectionException if anything goes wrong during the update.
     */
    public VmGuest updateGuest(InetAddress ip, VsWbemUserPassword credentials,
            String name) throws VsCollectionException;
     
    /**
     * Get the guest by it's UUID from the in-memory list here.
     * 
     * @param uuid id of the guest to pull out.
     * @return a VmGuest or null if it couldn't be found.
     */
    public VmGuest getGuestByUuid(String uuid);

    /**
     * Get the guest by it's container name from the in-memory list here.
     * 
     * @param name of the guest to find.
     * @return a VmGuest or null if it couldn't be found.
     */
    public VmGuest getGuestByContainerName(String name);

    /**
     * Returns the host being worked with.
     * 
     * @return the host.
     */
    public VsVmHost getHost();
    
    /**
     * Get the hostname to use  when reporting errors.
     * 
     * @return hostname
     */
    public String getHostname();
    
    /**
     * Get the IP address for this host.
     */
    public InetAddress getHostAddress();
    
    public Map<String, VmGuest> getGuests();
    
    /**
     * Retrieve all guest container names known to this VM host.
     * 
     * @return Collection of names.
     */
    public Collection<String> getGuestContainerNames();
}
