/*
 * Collects virtual-machine data for one container over WBEM and puts it into an attribute set.
 * collect() sorts the requested attribute types into category flags with the private predicate
 * methods and rejects types that do not fit the container's kind. It then opens one connection to
 * the host named by the container's HPVM_HOST attribute and runs one block per raised flag, in a
 * fixed order, against classes in the hpvm namespace. Results go into myContainerAttributes,
 * either directly or through the public static retrieve helpers. The failure branches close the
 * connection before throwing, and a finally block always reports a collection event to listeners.
 * getMyUUID() is a separate lookup that opens its own connection.
 */
package com.hp.vse.vm.datamgr.datacollector;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.datamgr.datacollector.VsNodeDataCollector;
import com.hp.vse.datamgr.wbem.VsVmHost;
import com.hp.vse.datamgr.wbem.util.VsWbemConnection;
import com.hp.vse.datamgr.wbem.util.VsWbemResult;
import com.hp.vse.event.VsCollectionEvent;
import com.hp.vse.event.VsEventStatus;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.exception.VsInvalidAttributeException;
import com.hp.vse.exception.VsInvalidPropertyTypeException;
import com.hp.vse.exception.VsObjectCreationException;
import com.hp.vse.exception.VsPropertyNotFoundException;
import com.hp.vse.exception.VsWbemException;
import com.hp.vse.model.VsAttribute;
import com.hp.vse.model.VsAttribute_t;
import com.hp.vse.model.VsContainer;
import com.hp.vse.model.VsContainerAttributeSet;
import com.hp.vse.model.VsContainerAttribute_t;
import com.hp.vse.model.VsContainer_t;
import com.hp.vse.model.VsInet;
import com.hp.vse.model.VsMutableAttribute;
import com.hp.vse.model.VsMutableAttributeSet;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.datamgr.VmContainerAttribute_t;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.snia.wbem.cim.CIMException;

/**
 * Relies on state and calls inherited from VsNodeDataCollector: myAssociation supplies the
 * container, myDataImporter supplies WBEM credentials, getAttributes() lists the requested types
 * and notifyListeners() receives the outcome event.
 */
public class VsWbemVmDataCollector extends VsNodeDataCollector {
    /**
     * Shared by the instance methods and the static retrieve helpers, so all log output from this
     * collector goes to one logger.
     */
    public static final VsLog LOG =
        VsLog.getInstance(VsWbemVmDataCollector.class);
    /**
     * Every query in this class, including the one in getMyUUID(), reads from this one CIM
     * namespace.
     */
    private static final String HPVM_NAMESPACE = "root/cimv2/hpvm";

    /**
     * Rebuilt at the start of each collect() call as a mutable copy of the container's current
     * attribute set, so values that a run does not collect keep their previous contents. The
     * static helpers receive it as a parameter rather than reading the field.
     */
    private VsMutableAttributeSet myContainerAttributes;
        
    /**
     * Runs in three phases: classify the requested types, validate the container's host name and
     * UUID, then query the host once per category. An unrecognised attribute type is ignored. A
     * request containing only unrecognised types fails with VsInvalidAttributeException. Any other
     * problem surfaces as VsCollectionException.
     */
    public void collect() 
        throws VsInvalidAttributeException, VsCollectionException
    {
        LOG.enter();
        // The finally block reads this value, so each branch that sets FAILURE does so before it
        // throws.
        VsEventStatus status = VsEventStatus.SUCCESS;
        try
        {
            // Reused for the two lookups below, first HPVM_HOST and then HPVM_UUID.
            VsAttribute attr;
            
            // Retrieve the attribute set that should be used to put the
            // collected attributes into.
            myContainerAttributes = new VsMutableAttributeSet(
                myAssociation.getContainer().getAttributeSet());

            // Fetched once and used both for the kind checks in the loop and for the host and UUID
            // lookups later.
            VsContainer thisContainer = myAssociation.getContainer();
            
            // Holds the type currently being classified and is reused across loop iterations.
            VsAttribute_t type = null;
            // Each of these twelve flags turns on one query block after the connection is open.
            // Several requested types in the same category raise the same flag, so each category
            // is queried at most once per run. For example, asking for three guest attributes
            // still fetches the guest only once.
            boolean foundGuestAttribute = false;
            boolean foundHostAttribute = false;
            boolean foundEntitlementCapabilitiesAttribute = false;
            boolean foundGuestCapabilitiesAttribute = false;
            boolean foundHostCapabilitiesAttribute = false;
            boolean foundIODeviceAttribute = false;
            boolean foundVSwitchAttribute = false;
            boolean foundIODeviceDBAttribute = false;
            boolean foundDistributedHostAttribute = false;
            boolean foundHostLanDeviceAttribute = false;
            boolean foundMSEServerAttribute = false;
            boolean foundGuestIODeciceDBAttribute = false;

            // The predicates are tried in the order written and the first match wins, so a type is
            // counted in exactly one category. A type that matches none of them is ignored.
            for (Iterator<VsAttribute_t> I = getAttributes().iterator(); 
                I.hasNext(); ) 
            {
                type = I.next();
                // No data from this provider is correct for this container.
                if (guestAttribute(type)) 
                {
                    // Guest attributes are read from one guest instance found by UUID, so asking
                    // for them on any other kind of container aborts the whole collection at once,
                    // before anything has been queried.
                    if (!thisContainer.isA(VsContainer_t.HPVMGUEST))
                    {
                        status = VsEventStatus.FAILURE;
                        throw new VsCollectionException();
                    }
                    foundGuestAttribute = true;
                }
                else if (ioDeviceAttribute(type)) 
                {
                    // I/O devices make sense for a guest, which gets its own devices, or for a
                    // host, which gets all of them. Any other container kind is rejected here.
                    if (!thisContainer.isA(VsContainer_t.HPVMGUEST) &&
                        !thisContainer.isA(VsContainer_t.HPVMHOST))
                    {
                        status = VsEventStatus.FAILURE;
                        throw new VsCollectionException();
                    }
                    foundIODeviceAttribute = true;
                }
                else if (hostAttribute(type))
                {
                    // Host attributes have no container-kind check. Every collection needs
                    // HPVM_HOST and may read HPVM_UUID, and both are in this category.
                    foundHostAttribute = true;                      
                }
                else if (vSwitchAttribute(type))
                {
                    foundVSwitchAttribute = true;
                }
                else if (ioDeviceDBAttribute(type))
                {
                    foundIODeviceDBAttribute = true;
                }
                else if (entitlementCapabilitiesAttribute(type))
                {
                    foundEntitlementCapabilitiesAttribute = true;
                }
                else if (guestCapabilitiesAttribute(type)) 
                {
                    foundGuestCapabilitiesAttribute = true;
                }
                else if (hostCapabilitiesAttribute(type)) 
                {
                    foundHostCapabilitiesAttribute = true;
                }
                else if (distributedHostAttribute(type)) 
                {
                    foundDistributedHostAttribute = true;
                }
                else if (hostLanDeviceAttribute(type))
                {
                    foundHostLanDeviceAttribute = true;
                }
                else if (MSEServerAttribute(type))
                {
                    foundMSEServerAttribute = true;
                }
                else if (GuestIODeviceDBAttribute(type))
                {
                    // Raising this flag or the I/O device database flag runs the same
                    // HPVM_IODeviceDB block, which stores a single database attribute.
                    foundGuestIODeciceDBAttribute = true;
                }
            }
			
			// make sure we have some attributes for
            // this collector to collect and update.
            if (!foundGuestAttribute && 
                !foundHostAttribute && 
                !foundIODeviceAttribute &&
                !foundVSwitchAttribute &&
                !foundIODeviceDBAttribute &&
                !foundEntitlementCapabilitiesAttribute &&
                !foundDistributedHostAttribute &&
                !foundHostCapabilitiesAttribute &&
                !foundHostLanDeviceAttribute &&
                !foundGuestCapabilitiesAttribute &&
                !foundMSEServerAttribute &&
                !foundGuestIODeciceDBAttribute)
            {
                // Raised only when no requested type matched any predicate, including when the
                // request list is empty. No connection has been opened yet, so there is nothing to
                // close.
                status = VsEventStatus.FAILURE;
                VsInvalidAttributeException e =
                    new VsInvalidAttributeException();
                LOG.log("No attributes that this collector can collect were " +
                    "requested");
                LOG.exit();
                throw e;
            }

            // Retrieve the host's name for use when opening connections.  That
            // is pulled from the attribute set for this node.
            VsContainerAttributeSet  attrSet =
                thisContainer.getAttributeSet();

            // The host name and UUID must come from the container's existing attributes. Without
            // that set there is no address to connect to.
            if (attrSet == null)
            {
                LOG.log("Cannot find attributes for this system.  No data can "+
                    "be retrieved.");
                throw new VsCollectionException();
            }
            
            // The host name is read from the container's own set, not from the copy being filled.
            // A value collected by this run therefore cannot affect which host is contacted.
            attr = attrSet.getAttribute(VsContainerAttribute_t.HPVM_HOST);
            if (attr == null)
            {
                LOG.log("Cannot find hostname for this system.  No data can "+
                    "be retrieved.");
                throw new VsCollectionException();
            }
                        
            // A present but empty string is treated the same as a missing one, because it could
            // not be resolved to an address.
            String vmHost = attr.getAsString();            
            if (vmHost == null || vmHost.length() == 0)
            {
                LOG.log("Cannot find hostname for this system.  No data can "+
                        "be retrieved.");
                throw new VsCollectionException();
            }

            // Attempt to retrieve the UUID for use identifying VM Guests.
            attr = attrSet.getAttribute(VsContainerAttribute_t.HPVM_UUID);
            // The UUID stays optional at this point. Only the guest and guest I/O device blocks
            // need it, and they each check for it themselves.
            String uuid = null;
            if (attr != null)
            {
                uuid = attr.getAsString();
            }
            
            // Connect to the VM Host to retrieve the requested data.
            VsWbemConnection c = openConnection(vmHost);

            // First collect the guest.
            if (foundGuestAttribute)
            {
                // Checked only now, after the connection is open, so the connection must be closed
                // before throwing.
                if (uuid == null)
                {                    
                    LOG.log("Cannot find VM guest UUID.  VM Guest data for " +
                            "this guest cannot be retrieved.");
                    status = VsEventStatus.FAILURE;
                    c.close();
                    throw new VsCollectionException();
                }
                
                // The HPVM_Guest instance is fetched by its Name key, which is given the
                // container's UUID. For example, a container whose HPVM_UUID is u selects the
                // guest instance whose Name property equals u.
                VmGuest result = null;
                try 
                {
                    // If either the WBEM lookup or the VmGuest constructor throws, nothing from
                    // the guest is written, because the helper runs only after both succeed.
                    result = new VmGuest(
                            c.getInstance("HPVM_Guest", HPVM_NAMESPACE, 
                                    "Name", uuid));
                    retrieveGuestAttributes(result, myContainerAttributes);
                }
                catch (VsObjectCreationException e)
                {
                    // Couldn't create a VM Guest record.  Instead of
                    // retrieving attributes, let the exception out and then
                    // return when the connection is closed.
                    e.printStackTrace();
                    status = VsEventStatus.FAILURE;

                    LOG.log("Error: Couldn't create VmGuest record");
                    LOG.exception(e);
                    c.close();
                    LOG.exit();
                    throw new VsCollectionException(e);
                }
                catch (VsWbemException e)
                {
                    e.printStackTrace();
                    status = VsEventStatus.FAILURE;

                    LOG.log("Error: Error in WBEM connection");
                    LOG.exception(e);
                    c.close();
                    LOG.exit();
                    throw new VsCollectionException(e);
                }
            }

            // Only the first HostCapabilities instance is used.
            if (foundHostCapabilitiesAttribute)
            {
                // Unlike the guest block, a provider that does not implement this class is
                // tolerated: the catch below only logs it and carries on.
                try
                {
                    List<VsWbemResult> instances = 
                        c.enumerateInstancesList("HPVM_HostCapabilities", 
                                HPVM_NAMESPACE);
                    
                    // Only the first instance is used. An empty enumeration ends the collection
                    // as a failure.
                    if (instances.isEmpty())
                    {
                        status = VsEventStatus.FAILURE;
                        LOG.log("Error: No HPVM_HostCapabilities instance returned");
                        c.close();
                        LOG.exit();
                        throw new VsCollectionException();
                    }
                    // Stored as one object under HPVM_HOST_CAPABILITIES. Any instances after the
                    // first are discarded.
                    VsVmHostCapabilities cap =
                        new VsVmHostCapabilities(instances.get(0));
                    myContainerAttributes.putAttribute(new VsMutableAttribute(
                        VmContainerAttribute_t.HPVM_HOST_CAPABILITIES, cap));
                }
                catch (VsObjectCreationException e)
                {
                    // Couldn't create a VM Host Capabilities record.  Instead
                    // of retrieving attributes, let the exception out and then
                    // return when the connection is closed.
                    status = VsEventStatus.FAILURE;

                    LOG.log("Error: Couldn't create VsVmHostCapabilities " +
                        "record");
                    LOG.exception(e);
                    c.close();
                    LOG.exit();
                    throw new VsCollectionException(e);
                }
                catch (VsWbemException e)
                {
                    // There are 2 possibilities here.  Either the class is
                    // not supported by the HPVM Provider or there is a
                    // connection problem.  The former allows the operation
                    // to continue.
                    CIMException ce = e.getCIMException();
                    // Only these two CIM error IDs mean the class is unsupported, and both are
                    // compared by string. A null CIM exception or any other ID is treated as a
                    // connection failure.
                    if (ce != null && ("CIM_ERR_INVALID_CLASS".equals(ce.getID()) ||
                        "CIM_ERR_NOT_SUPPORTED".equals(ce.getID())))
                    {
                        // An HPVMProvider reports invalid class when
                        // requested to enumerate a class that it doesn't
                        // implement.  This is OK.
                        LOG.log("HPVM_HostCapabilities class not supported in the VM Provider on " +
                            vmHost);
                    }
                    else
                    {
                        status = VsEventStatus.FAILURE;

                        // This did not turn out to be an enumeration problem.
                        LOG.log("Error: Error in WBEM connection");
                        LOG.exception(e);
                        c.close();
                        LOG.exit();
                        throw new VsCollectionException(e);
                    }
                }
            }
            
            // Collect all GuestCapabilities instances on the host.
            if (foundGuestCapabilitiesAttribute)
            {
                try
                {
                    // An empty enumeration is not an error here. It stores an empty list under
                    // HPVM_GUEST_CAPABILITIES.
                    List<VsWbemResult> instances = 
                        c.enumerateInstancesList("HPVM_GuestCapabilities",
                            HPVM_NAMESPACE);

                    // Pre-sized to the instance count, since there is exactly one capabilities
                    // object per instance.
                    ArrayList<VsVmGuestCapabilities> values = 
                        new ArrayList<VsVmGuestCapabilities>(instances.size());
                    Iterator<VsWbemResult> iter = instances.iterator();
                    while (iter.hasNext())
                    {
                        // If any one instance fails to convert, the list is never stored, so the
                        // attribute is all or nothing.
                        VsVmGuestCapabilities cap = 
                            new VsVmGuestCapabilities(iter.next());
                        values.add(cap);
                    }
                    myContainerAttributes.putAttribute(new VsMutableAttribute(
                            VmContainerAttribute_t.HPVM_GUEST_CAPABILITIES, 
                            values));
                }
                catch (VsObjectCreationException e)
                {
                    // Couldn't create a VM Guest Capabilities record.  Instead
                    // of retrieving attributes, let the exception out and then
                    // return when the connection is closed.
                    status = VsEventStatus.FAILURE;

                    LOG.log("Error: Couldn't create VsVmGuestCapabilities " +
                        "record");
                    LOG.exception(e);
                    c.close();
                    LOG.exit();
                    throw new VsCollectionException(e);
                }
                catch (VsWbemException e)
                {
                    status = VsEventStatus.FAILURE;

                    LOG.log("Error: Error in WBEM connection");
                    LOG.exception(e);
                    c.close();
                    LOG.exit();
                    throw new VsCollectionException(e);
                }
            }
            
            // If the user requested information about the distributed host
            // configuration, retrieve that next, keyed by server id.
            if (foundDistributedHostAttribute)
            {
                // The TreeMap keeps the hosts ordered by ascending server id. Two instances with
                // the same id leave only the one enumerated later.
                Map<Integer, VsVmDistributedHost> results = 
                    new TreeMap<Integer, VsVmDistributedHost>();
                try
                {
                    // An empty array stores an empty map, unlike the single-instance blocks, which
                    // treat an empty enumeration as a failure.
                    VsWbemResult[] allHosts = c.enumerateInstances(
                            "HPVM_DistributedHost", HPVM_NAMESPACE);

                    for (int i = 0; i < allHosts.length; i++)
                    {
                        VsVmDistributedHost host =
                            new VsVmDistributedHost(allHosts[i]);
                        
                        // The key comes from the parsed host record. With ids 3, 1 and 3 in that
                        // order, the map ends up holding keys 1 and 3, and key 3 holds the second
                        // instance with that id.
                        results.put(host.getServerId(), host);
                    }
                    
                    VsMutableAttribute distHosts = new VsMutableAttribute(
                        VmContainerAttribute_t.HPVM_DISTRIBUTED_HOSTS, results);
                    myContainerAttributes.putAttribute(distHosts);
                }
                catch (VsObjectCreationException e)
                {
                    // Couldn't create a VM Distributed Host record.  Instead
                    // of retrieving attributes, let the exception out and then
                    // return when the connection is closed.
                    status = VsEventStatus.FAILURE;
                    LOG.log("Error: Couldn't create VsVmDistributedHost " +
                        "record");
                    LOG.exception(e);
                    c.close();
                    LOG.exit();
                    throw new VsCollectionException(e);
                }
                catch (VsWbemException e)
                {
                    // There are 2 possibilities here.  Either the class is
                    // not supported by the HPVM Provider or there is a
                    // connection problem.  The former allows the operation
                    // to continue.
                    CIMException ce = e.getCIMException();
                    if (ce != null && ("CIM_ERR_INVALID_CLASS".equals(ce.getID()) ||
                        "CIM_ERR_NOT_SUPPORTED".equals(ce.getID())))
                    {
                        // An HPVMProvider reports invalid class when
                        // requested to enumerate a class that it doesn't
                        // implement.  This is OK.
                        LOG.log("HPVM_DistributedHost class not supported in the VM Provider on " +
                            vmHost);
                    }
                    else
                    {
                        // This did not turn out to be an enumeration problem.
                        status = VsEventStatus.FAILURE;
                        LOG.log("Error: Error in WBEM connection");
                        LOG.exception(e);
                        c.close();
                        LOG.exit();
                        throw new VsCollectionException(e);
                    }
                }
            }
            
            // Only the first EntitlementCapabilities instance is used.
            if (foundEntitlementCapabilitiesAttribute)
            {
                try
                {
                    List<VsWbemResult> values = 
                        c.enumerateInstancesList("HPVM_EntitlementCapabilities",
                            HPVM_NAMESPACE);
                    // The empty-list throw is a VsCollectionException, which neither catch below
                    // handles, so it leaves the method directly.
                    if (values.isEmpty())
                    {
                        status = VsEventStatus.FAILURE;
                        LOG.log("Error: No HPVM_EntitlementCapabilities instance returned");
                        c.close();
                        LOG.exit();
                        throw new VsCollectionException();
                    }
                    // The record is built first, so a VsObjectCreationException stops the block
                    // before any of the three entitlement values is written.
                    VsVmEntitlementCapabilities ec = 
                        new VsVmEntitlementCapabilities(values.get(0));
                    // The three entitlement values are read from the first instance only. An empty
                    // enumeration ends the collection as a failure above.
                    retrieveEntitlementCapabilitiesAttributes(ec, 
                        myContainerAttributes);
                }
                catch (VsObjectCreationException e)
                {
                    // Couldn't create a VM Entitlement Capabilities record.
                    // Instead of retrieving attributes, let the exception out
                    // and then return when the connection is closed.
                    status = VsEventStatus.FAILURE;

                    LOG.log("Error: Couldn't create VsVmEntitlementCapabilities " +
                        "record");
                    LOG.exception(e);
                    c.close();
                    LOG.exit();
                    throw new VsCollectionException(e);
                }
                catch (VsWbemException e)
                {
                    status = VsEventStatus.FAILURE;
                    LOG.log("Error: Error in WBEM connection");
                    LOG.exception(e);
                    c.close();
                    LOG.exit();
                    throw new VsCollectionException(e);
                }
            }
            
            // Retrieve the list of I/O devices for this entity.
            if (foundIODeviceAttribute)
            {
                // Filled by the filter below and stored even when it ends up empty.
                ArrayList<VsVmIODevice> results = 
                    new ArrayList<VsVmIODevice>();
                // The host check is done again here because the loop test only proved the
                // container is a guest or a host.
                boolean isVmHost = thisContainer.isA(VsContainer_t.HPVMHOST);
                // A host never needs the UUID. A guest without one is rejected just below.
                boolean haveUuid = uuid != null;

                // If the system is a guest, the UUID is needed to uniquely
                // identify which I/O devices belong to it.  This is not
                // necessary if the collection is asked for the host.
                if (!isVmHost && !haveUuid)
                {
                    LOG.log("Attempted to retrieve I/O devices specific to a " +
                        "guest, but cannot find guest UUID.  No data can be " +
                        "retrieved.");
                    status = VsEventStatus.FAILURE;
                    c.close();
                    throw new VsCollectionException();
                }
                
                try
                {
                    // Enumerate all I/O devices in the system and then filter
                    // the results to the ones that belong to the guest
                    // identified by UUID, or keep all of them for the host.
                    VsWbemResult[] allIODevices = 
                        c.enumerateInstances("HPVM_IODevice", HPVM_NAMESPACE);

                    // Every HPVM_IODevice instance on the host is turned into a record, including
                    // devices of other guests. A failure on any one of them aborts the block
                    // before the list is stored.
                    for (int i = 0; i < allIODevices.length; i++)
                    {
                        VsVmIODevice result = 
                            new VsVmIODevice(allIODevices[i]);

                        // For a host every device is kept. For a guest, a device is kept only when
                        // its containing-guest value equals this container's UUID. For example,
                        // with UUID u, devices owned by u are kept and devices owned by other
                        // guests are skipped.
                        if (isVmHost ||
                            (haveUuid && 
                                result.getContainingGuest().equals(uuid)))
                        {
                            results.add(result);
                        }
                    }
                    
                    VsMutableAttribute ioDevices = new VsMutableAttribute(
                        VmContainerAttribute_t.HPVM_IO_DEVICES, results);
                    myContainerAttributes.putAttribute(ioDevices);
                }
                catch (VsObjectCreationException e)
                {
                    // Couldn't create a VsVmIODevice record.  Instead of
                    // retrieving attributes, let the exception out and then
                    // return when the connection is closed.
                    status = VsEventStatus.FAILURE;

                    LOG.log("Error: Couldn't create VsVmIODevice record");
                    LOG.exception(e);
                    c.close();
                    LOG.exit();
                    throw new VsCollectionException(e);
                }
                catch (VsWbemException e)
                {
                    status = VsEventStatus.FAILURE;
                    LOG.log("Error: Error in WBEM connection");
                    LOG.exception(e);
                    c.close();
                    LOG.exit();
                    throw new VsCollectionException(e);
                }
            }
            
            // Collect all vswitches on the host.
            if (foundVSwitchAttribute)
            {
                ArrayList<VsVmSwitch> results = 
                    new ArrayList<VsVmSwitch>();
                try
                {
                    // Switches are collected whatever the container's kind, with no filtering.
                    VsWbemResult[] allVSwitches = 
                        c.enumerateInstances("HPVM_Switch", HPVM_NAMESPACE);
                    
                    for (int i = 0; i < allVSwitches.length; i++)
                    {
                        VsVmSwitch result = 
                            new VsVmSwitch(allVSwitches[i]);
                        
                        results.add(result);
                    }
                    // The list is stored under HPVM_SWITCHES, in enumeration order.
                    VsMutableAttribute ioDevices = new VsMutableAttribute(
                        VmContainerAttribute_t.HPVM_SWITCHES, results);
                    myContainerAttributes.putAttribute(ioDevices);
                }
                catch (VsObjectCreationException e)
                {
                    // Couldn't create a VsVmSwitch record.  Instead of
                    // retrieving attributes, let the exception out and then
                    // return when the connection is closed.
                    status = VsEventStatus.FAILURE;
                    LOG.log("Error: Couldn't create VsVmSwitch record");
                    LOG.exception(e);
                    c.close();
                    LOG.exit();
                    throw new VsCollectionException(e);
                }
                catch (VsWbemException e)
                {
                    status = VsEventStatus.FAILURE;
                    LOG.log("Error: Error in WBEM connection");
                    LOG.exception(e);
                    c.close();
                    LOG.exit();
                    throw new VsCollectionException(e);
                }
            }
            
            // If the I/O device database is being collected, do that now.
            if (foundIODeviceDBAttribute || foundGuestIODeciceDBAttribute)
            {
                // The two database flags share this block, so asking for both still runs one
                // enumeration.
                try
                {
                    // The whole array is handed to one VsVmIODeviceDB object rather than converted
                    // instance by instance. No VsObjectCreationException is caught here, unlike
                    // the other blocks.
                    VsWbemResult[] deviceDbInstances = 
                        c.enumerateInstances("HPVM_IODeviceDB", HPVM_NAMESPACE);
                    VsVmIODeviceDB deviceDb =
                        new VsVmIODeviceDB(deviceDbInstances);
                    // Both request types land under the single HPVM_IO_DEVICE_DB attribute.
                    VsMutableAttribute dbAttr = new VsMutableAttribute(
                        VmContainerAttribute_t.HPVM_IO_DEVICE_DB, deviceDb);
                    myContainerAttributes.putAttribute(dbAttr);
                }
                catch (VsWbemException e)
                {
                    status = VsEventStatus.FAILURE;
                    LOG.log("Error: Error in WBEM connection");
                    LOG.exception(e);
                    c.close();
                    LOG.exit();
                    throw new VsCollectionException(e);
                }
            }
            
            // If collecting HostLanDevices, enumerate all of them and put
            // the list into the attribute set.
            if (foundHostLanDeviceAttribute) 
            {
                try
                {
                    // Created inside the try, so an unsupported class leaves no
                    // HPVM_HOST_LAN_DEVICES attribute written at all.
                    ArrayList<VsVmHostLanDevice> results = 
                        new ArrayList<VsVmHostLanDevice>();

                    VsWbemResult[] hostLanDevices = 
                        c.enumerateInstances("HPVM_HostLanDevice", HPVM_NAMESPACE);
                    
                    for (int i = 0; i < hostLanDevices.length; i++)
                    {
                        results.add(new VsVmHostLanDevice(hostLanDevices[i]));
                    }
                    
                    VsMutableAttribute ioDevices = new VsMutableAttribute(
                        VmContainerAttribute_t.HPVM_HOST_LAN_DEVICES, results);
                    myContainerAttributes.putAttribute(ioDevices);
                }
                catch (VsObjectCreationException e)
                {
                    // Couldn't create a VsVmHostLanDevice record.  Instead of
                    // retrieving attributes, let the exception out and then
                    // return when the connection is closed.
                    status = VsEventStatus.FAILURE;
                    LOG.log("Error: Couldn't create VsVmHostLanDevice record");
                    LOG.exception(e);
                    c.close();
                    LOG.exit();
                    throw new VsCollectionException(e);
                }
                catch (VsWbemException e)
                {
                    // There are 2 possibilities here.  Either the class is
                    // not supported by the HPVM Provider or there is a
                    // connection problem.  The former allows the operation
                    // to continue.
                    CIMException ce = e.getCIMException();
                    if (ce != null && ("CIM_ERR_INVALID_CLASS".equals(ce.getID()) ||
                        "CIM_ERR_NOT_SUPPORTED".equals(ce.getID())))
                    {
                        // An HPVMProvider reports invalid class when
                        // requested to enumerate a class that it doesn't
                        // implement.  This is OK.
                        LOG.log("HPVM_HostLanDevice class not supported in the VM Provider on " +
                            vmHost);
                    }
                    else
                    {
                        // This did not turn out to be an enumeration problem.
                        status = VsEventStatus.FAILURE;
                        LOG.log("Error: Error in WBEM connection");
                        LOG.exception(e);
                        c.close();
                        LOG.exit();
                        throw new VsCollectionException(e);
                    }
                }
            }
            
            // Only the first VsVmHost record is used.
            if (foundHostAttribute)
            {
                try
                {
                    // This block runs after all the others, so the host values it writes replace
                    // any that earlier blocks wrote for the same types.
                    List<VsWbemResult> values = c.enumerateInstancesList("HPVM_Host", 
                        HPVM_NAMESPACE);
                    // Only the first HPVM_Host instance is used. An empty enumeration ends the
                    // collection as a failure.
                    if (values.isEmpty())
                    {
                        status = VsEventStatus.FAILURE;
                        LOG.log("Error: No HPVM_Host instance returned");
                        c.close();
                        LOG.exit();
                        throw new VsCollectionException();
                    }
                    // Only the first instance is read. A host with several HPVM_Host instances
                    // contributes just that one record.
                    VsVmHost hostResult = new VsVmHost(values.get(0));
                    // The helper logs property problems instead of throwing, so a partly readable
                    // host record still counts as a success here.
                    retrieveHostAttributes(hostResult, myContainerAttributes);
                }
                catch (VsObjectCreationException e)
                {
                    // Couldn't create a VM Host record.  Instead of
                    // retrieving attributes, let the exception out and then
                    // return when the connection is closed.
                    status = VsEventStatus.FAILURE;
                    LOG.log("Error: Couldn't create VsVmHost record");
                    LOG.exception(e);
                    c.close();
                    LOG.exit();
                    throw new VsCollectionException(e);
                }
                catch (VsWbemException e)
                {
                    status = VsEventStatus.FAILURE;
                    LOG.log("Error: Error in WBEM connection");
                    LOG.exception(e);
                    c.close();
                    LOG.exit();
                    throw new VsCollectionException(e);
                }
            }

            // Collect the MSE Servers defined on the VM Host, keyed by
            // server id.
            if (foundMSEServerAttribute)
            {
                // Same keyed layout as the distributed hosts: ordered by server id, and a repeated
                // id keeps the instance enumerated later.
                Map<Integer, VmMSEServer> results = new TreeMap<Integer, VmMSEServer>();
                try
                {
                    VsWbemResult[] allMseServers = c.enumerateInstances(
                            "HPVM_MSEServer", HPVM_NAMESPACE);

                    for (int i = 0; i < allMseServers.length; i++)
                    {
                        VmMSEServer server = new VmMSEServer(
                                allMseServers[i]);
                        // The key comes from getServerID() on the parsed record, not from a
                        // position in the enumeration.
                        results.put(server.getServerID(), server);
                    }
                    VsMutableAttribute mseServers = new VsMutableAttribute(
                            VmContainerAttribute_t.HPVM_MSE_SERVER, results);
                    myContainerAttributes.putAttribute(mseServers);
                }
                catch (VsObjectCreationException e)
                {
                    // Couldn't create a HPVM_MSEServer record.
                    // Instead of retrieving attributes, let the exception
                    // out and then return when the connection is closed.
                    status = VsEventStatus.FAILURE;
                    LOG.log("Error: Couldn't create HPVM_MSEServer record");
                    LOG.exception(e);
                    c.close();
                    LOG.exit();
                    throw new VsCollectionException(e);
                }
                catch (VsWbemException e)
                {
                    // There are 2 possibilities here. Either the class is
                    // not supported by the HPVM Provider or there was a
                    // connection problem. The former is allowed.
                    CIMException ce = e.getCIMException();
                    if (ce != null && ("CIM_ERR_INVALID_CLASS".equals(ce.getID()) ||
                            "CIM_ERR_NOT_SUPPORTED".equals(ce.getID())))
                    {
                        // An HPVMProvider reports invalid class when
                        // requested to enumerate a class that it doesn't
                        // implement.
                        LOG.log("HPVM_MSEServer class not supported in the VM Provider on " +
                            vmHost);
                    }
                    else
                    {
                        // This did not turn out to be an enumeration problem.
                        status = VsEventStatus.FAILURE;
                        LOG.log("Error: Error in WBEM connection");
                        LOG.exception(e);
                        c.close();
                        LOG.exit();
                        throw new VsCollectionException(e);
                    }                    
                }
            }

            // Finally, close the connection and exit
            c.close();
            // Reached only when every requested block succeeded or was skipped as unsupported, so
            // the status is still SUCCESS here.
            LOG.exit();
        }
        finally
        {
            // Runs on every exit, including exceptions from validation, from opening the
            // connection and from the query blocks. The event carries whatever status was set at
            // that moment.
            notifyListeners(new VsCollectionEvent(getAssociation(), status));
        }
    }
    
    /**
     * Method to retrieve the UUID by connecting to the VM Host namespace.
     * 
     * @return the UUID associated with the system, or null if it could not
     *      be retrieved
     */
    String getMyUUID()
    {
        // Unlike collect(), this connects to the container's own address rather than to its
        // HPVM_HOST value, and it does not use the shared attribute set.
        LOG.enter();
        String uuid = null;
        VsWbemConnection c = null;
        try
        {
            // Open the connnection
            VsInet address = myAssociation.getContainer().getAddress();
            // A missing address is turned into an exception so that it follows the same path as
            // any other failure: logged by the catch below, with null returned.
            if (null == address) {
                    LOG.log("Address for " + myAssociation.getName() + " was null.");
                    throw new VsCollectionException(0); 
            } 
            
            VsWbemUserPassword creds = 
                myDataImporter.getWbemCredentials(myAssociation);
            // Assigned only after credentials are found, so the finally block closes a connection
            // only if one was actually opened.
            c = new VsWbemConnection(address, creds);
            
            // An empty result makes get(0) throw IndexOutOfBoundsException. The broad catch turns
            // that into a null return, the same as a connection failure.
            List<VsWbemResult> values = c.enumerateInstancesList("HPVM_Host", 
                HPVM_NAMESPACE);
            // Only the first HPVM_Host instance is read, matching the host block in collect().
            VsVmHost hostResult = new VsVmHost(values.get(0));
            uuid = hostResult.getUUID();
        }
        catch (Exception ex)
        {
            LOG.exception(ex);
        }
        finally
        {
            // The connection stays null if the address check or the credential lookup failed, so
            // this check avoids closing nothing.
            if (null != c) {
                c.close();
            }
            LOG.exit();
        }

        return uuid;
    }
    
    private boolean guestAttribute(VsAttribute_t type) 
    {
        // Compares by reference, so a type counts only if it is the same constant object as one in
        // this list. Most of these are the types that retrieveGuestAttributes writes, and asking
        // for any one of them fetches the whole guest record.
        return VmContainerAttribute_t.HPVM_EXPECTED_OS == type ||
            VsContainerAttribute_t.HPVM_GUEST_NAME == type ||
            VmContainerAttribute_t.HPVM_GUEST_DESC == type ||
            VmContainerAttribute_t.HPVM_ADMIN_USERS == type ||
            VmContainerAttribute_t.HPVM_ADMIN_GROUPS == type ||
            VmContainerAttribute_t.HPVM_OPERATOR_USERS == type ||
            VmContainerAttribute_t.HPVM_OPERATOR_GROUPS == type ||
            VmContainerAttribute_t.HPVM_BOOT_TYPE == type ||
            VmContainerAttribute_t.HPVM_GRACEFUL_STOP_TIMEOUT == type ||
            VmContainerAttribute_t.HPVM_MAX_MEMORY_SIZE == type ||
            VmContainerAttribute_t.HPVM_MEMORY_SIZE == type ||
            VmContainerAttribute_t.HPVM_MIN_MEMORY_SIZE == type ||
            VmContainerAttribute_t.HPVM_MEMORY_SIZE_UNITS == type ||
            VmContainerAttribute_t.HPVM_MAX_MEMORY_SIZE_UNITS == type ||
            VmContainerAttribute_t.HPVM_MIN_MEMORY_SIZE_UNITS == type ||
            VmContainerAttribute_t.HPVM_IS_STARTED == type ||
            VmContainerAttribute_t.HPVM_IS_STARTED_REMOTELY == type ||
            VmContainerAttribute_t.HPVM_IS_INITIALIZING == type ||
            VmContainerAttribute_t.HPVM_IS_IN_EFI == type ||
            VmContainerAttribute_t.HPVM_IS_IN_OS == type ||
            VmContainerAttribute_t.HPVM_NEEDS_ATTENTION == type ||
            VmContainerAttribute_t.HPVM_IS_DISTRIBUTED == type ||
            VmContainerAttribute_t.HPVM_IS_SERVICE_GUARDED == type ||
            VmContainerAttribute_t.HPVM_SERVICE_GUARD_PACKAGE == type ||
            VmContainerAttribute_t.HPVM_ACTIVE_HOST_ID == type ||
            VmContainerAttribute_t.HPVM_PROCESSOR_COUNT == type ||
            VmContainerAttribute_t.HPVM_MAX_PROCESSOR_COUNT == type ||
            VmContainerAttribute_t.HPVM_MIN_PROCESSOR_COUNT == type ||
            VmContainerAttribute_t.HPVM_PROCESSOR_ENTITLEMENT == type ||
            VmContainerAttribute_t.HPVM_PROCESSOR_ENTITLEMENT_UNITS == type ||
            VmContainerAttribute_t.HPVM_PROCESSOR_ENTITLEMENT_SUBUNITS == type ||
            VmContainerAttribute_t.HPVM_MAXIMUM_PROCESSOR_ENTITLEMENT == type ||
            VmContainerAttribute_t.HPVM_MAXIMUM_PROCESSOR_ENTITLEMENT_UNITS == type ||
            VmContainerAttribute_t.HPVM_MAXIMUM_PROCESSOR_ENTITLEMENT_SUBUNITS == type ||
            VmContainerAttribute_t.HPVM_PROCESSOR_SPEED == type ||
            VmContainerAttribute_t.HPVM_ADMIN_ADDRESS == type ||
            VmContainerAttribute_t.HPVM_GUEST_STATE == type ||
            VmContainerAttribute_t.HPVM_IS_STARTABLE == type ||
            VmContainerAttribute_t.HPVM_VCPU_PERCENT_USAGE == type ||
            VmContainerAttribute_t.HPVM_GUEST == type ||
            VmContainerAttribute_t.HPVM_ONLINE_MIGRATING == type ||
            VmContainerAttribute_t.HPVM_MIGRATION_SOURCE == type ||
            VmContainerAttribute_t.HPVM_MIGRATION_TARGET == type ||
            VmContainerAttribute_t.HPVM_MIGRATION_SOURCE_ALIAS == type ||
            VmContainerAttribute_t.HPVM_MIGRATION_TARGET_ALIAS == type ||
            VmContainerAttribute_t.HPVM_MIGRATION_PHASE == type ||
            VmContainerAttribute_t.HPVM_MIGRATION_PHASE_PERCENT_DONE == type ||
            VmContainerAttribute_t.HPVM_RUNNABLE_STATE == type ||
            VmContainerAttribute_t.HPVM_NOT_RUNNABLE_SET_BY == type ||
            VmContainerAttribute_t.HPVM_NOT_RUNNABLE_REASON == type ||
            VmContainerAttribute_t.HPVM_GUEST_MIGRATABLE == type;
    }
    
    /**
     * Includes HPVM_HOST and HPVM_UUID. So a request for the host's own identity attributes runs
     * the HPVM_Host enumeration even when the container is a guest.
     */
    private boolean hostAttribute(VsAttribute_t type) {
        return VsContainerAttribute_t.HPVM_HOST == type ||
            VsContainerAttribute_t.HPVM_UUID == type ||
            VsContainerAttribute_t.CPU_COUNT == type ||
            VsContainerAttribute_t.CPU_SPEED == type ||
            VsContainerAttribute_t.MEM_SIZE == type ||
            VmContainerAttribute_t.RESERVED_MEM_SIZE == type ||
            VmContainerAttribute_t.MEM_AVAIL == type || 
            VmContainerAttribute_t.HPVM_HAS_EXTERNAL_CONTROLLER == type ||
            VmContainerAttribute_t.HPVM_EXTERNAL_CONTROLLER_NAME == type ||
            VmContainerAttribute_t.HPVM_EXTERNAL_CONTROLLER_HOSTNAME == type ||
            VmContainerAttribute_t.HPVM_EXTERNAL_CONTROLLER_URL == type ||
            VmContainerAttribute_t.HPVM_VERSION == type ||
            VmContainerAttribute_t.HPVM_PROVIDER_VERSION == type ||
            VmContainerAttribute_t.HPVM_HOST_OGM_ENABLED == type ||
            VmContainerAttribute_t.HPVM_HOST_OGM_LICENSED == type;
    }
    
    /**
     * Each of these single-type predicates maps one attribute to one query block in collect().
     * Adding a type to a category only takes effect if the matching block writes it.
     */
    private boolean distributedHostAttribute(VsAttribute_t type) {
        return VmContainerAttribute_t.HPVM_DISTRIBUTED_HOSTS == type;
    }
    
    /**
     * All three types are served by one HPVM_EntitlementCapabilities query, and that query writes
     * all three whichever of them was asked for.
     */
    private boolean entitlementCapabilitiesAttribute(VsAttribute_t type) {
        return VmContainerAttribute_t.HPVM_ENTITLEMENT_DELTA == type ||
            VmContainerAttribute_t.HPVM_MINIMUM_ENTITLEMENT == type ||
            VmContainerAttribute_t.HPVM_RECOMMENDED_MINIMUM_ENTITLEMENT == type;
    }

    private boolean guestCapabilitiesAttribute(VsAttribute_t type) {
        return VmContainerAttribute_t.HPVM_GUEST_CAPABILITIES == type;
    }
    
    private boolean hostCapabilitiesAttribute(VsAttribute_t type) {
        return VmContainerAttribute_t.HPVM_HOST_CAPABILITIES == type;
    }

    private boolean ioDeviceAttribute(VsAttribute_t type) {
        return VmContainerAttribute_t.HPVM_IO_DEVICES == type;
    }
    
    private boolean vSwitchAttribute(VsAttribute_t type) {
        return VmContainerAttribute_t.HPVM_SWITCHES == type;
    }
    
    private boolean ioDeviceDBAttribute(VsAttribute_t type) {
        return VmContainerAttribute_t.HPVM_IO_DEVICE_DB == type;
    }
    
    private boolean hostLanDeviceAttribute(VsAttribute_t type) {
        return VmContainerAttribute_t.HPVM_HOST_LAN_DEVICES == type;
    }
    
    private boolean MSEServerAttribute(VsAttribute_t type) {
        return VmContainerAttribute_t.HPVM_MSE_SERVER == type;
    }

    /**
     * This type has no block of its own. collect() serves it from the shared I/O device database
     * block.
     */
    private boolean GuestIODeviceDBAttribute(VsAttribute_t type) {
        return VmContainerAttribute_t.HPVM_GUEST_IO_DEVICE_DB == type;
    }

    /**
     * Private helper method to open a connection to the VM Host.
     *  
     * @param vmHost name of the host to open the connection to.
     * @return Return a VsWbemConnection that can be used to retrieve data 
     *      from a VM Host.
     * @throws VsCollectionException thrown if the connection cannot be opened.
     */
    private VsWbemConnection openConnection(String vmHost) 
        throws VsCollectionException 
    {
        // Both failure causes, an unresolvable name and a failed WBEM connection, reach the caller
        // as VsCollectionException. The caller has no open connection to close in either case.
        VsWbemConnection c = null;
        
        try {
            // Name resolution happens here, so a host name that does not resolve fails before any
            // credentials are fetched.
            InetAddress address = java.net.InetAddress.getByName(vmHost);
            // Credentials are looked up for the collector's association, not for the host name.
            // Every host reached through one association uses the same credentials.
            VsWbemUserPassword creds = 
                myDataImporter.getWbemCredentials(myAssociation);
            c = new VsWbemConnection(address, creds);                                    
        } catch (UnknownHostException e) {
            // Couldn't resolve the host's name.
            LOG.log("Error: Couldn't resolve host name");
            LOG.exception(e);
            throw new VsCollectionException(e);
        } catch (VsWbemException e) {
            // Procedure for opening a connection failed.
            LOG.log("Error: Error in WBEM connection");
            LOG.exception(e);
            throw new VsCollectionException(e);
        }

        return c;
    }
        
    /** 
     * The HPVM_Guest object's attribute is loaded into the container set 
     * that is being assembled by this collection. 
     *  
     * @param result The Guest result object
     * @param attributes The attribute set to put the collected attributes 
     *      into
     */
    public static void retrieveGuestAttributes
        (VmGuest result, VsMutableAttributeSet attributes)  
    {
        // Writes every guest property into the given set. Most are written unconditionally, so a
        // null getter result is stored as the value. The Boolean status flags are the exception:
        // they are written only when non-null.
        LOG.enter();
        
        // The element name goes under the shared VsContainerAttribute_t guest-name type, which
        // guestAttribute() also accepts.
        VsMutableAttribute guestName = new VsMutableAttribute( 
            VsContainerAttribute_t.HPVM_GUEST_NAME, result.getElementName());
        attributes.putAttribute(guestName);
        
        VsMutableAttribute description = new VsMutableAttribute( 
            VmContainerAttribute_t.HPVM_GUEST_DESC, 
            result.getGuestDescription());
        attributes.putAttribute(description);

        VsMutableAttribute status = new VsMutableAttribute( 
            VmContainerAttribute_t.HPVM_GUEST_STATE, 
            result.getGuestState());
        attributes.putAttribute(status);

        VsMutableAttribute expectedOS = new VsMutableAttribute( 
            VmContainerAttribute_t.HPVM_EXPECTED_OS,
            result.getExpectedOS());
        attributes.putAttribute(expectedOS);
        
        VsMutableAttribute gracefulStopTimeout = new VsMutableAttribute( 
            VmContainerAttribute_t.HPVM_GRACEFUL_STOP_TIMEOUT,
            result.getGracefulTimeout());
        attributes.putAttribute(gracefulStopTimeout);
        
        VsMutableAttribute memSize = new VsMutableAttribute( 
            VmContainerAttribute_t.HPVM_MEMORY_SIZE,
            result.getMemorySize());
        attributes.putAttribute(memSize);
        
        VsMutableAttribute maxMemSize = new VsMutableAttribute( 
            VmContainerAttribute_t.HPVM_MAX_MEMORY_SIZE,
            result.getMaxMemorySize());
        attributes.putAttribute(maxMemSize);
        
        VsMutableAttribute minMemSize = new VsMutableAttribute( 
            VmContainerAttribute_t.HPVM_MIN_MEMORY_SIZE,
            result.getMinMemorySize());
        attributes.putAttribute(minMemSize);

        VsMutableAttribute memSizeUnits = new VsMutableAttribute( 
            VmContainerAttribute_t.HPVM_MEMORY_SIZE_UNITS,
            result.getMemorySizeUnits());
        attributes.putAttribute(memSizeUnits);
        
        VsMutableAttribute minMemSizeUnits = new VsMutableAttribute( 
            VmContainerAttribute_t.HPVM_MIN_MEMORY_SIZE_UNITS,
            result.getMinMemorySizeUnits());
        attributes.putAttribute(minMemSizeUnits);
        
        VsMutableAttribute maxMemSizeUnits = new VsMutableAttribute( 
            VmContainerAttribute_t.HPVM_MAX_MEMORY_SIZE_UNITS,
            result.getMaxMemorySizeUnits());
        attributes.putAttribute(maxMemSizeUnits);
        
        // Set the guest object itself into the HPVM GUEST 
        // attribute for this container for later use
        VsMutableAttribute hpvmGuest = new VsMutableAttribute(
            VmContainerAttribute_t.HPVM_GUEST, result);
        // Keeps the whole VmGuest object as an attribute value, so later readers can reach guest
        // properties that have no attribute type of their own.
        attributes.putAttribute(hpvmGuest);
        
        // A null flag is simply not written. Because collect() fills a copy of the existing set,
        // the previous value for that type is left as it was instead of being cleared.
        Boolean bool = result.isStarted();
        if (bool != null) 
        {
            VsMutableAttribute attr = new VsMutableAttribute(
                VmContainerAttribute_t.HPVM_IS_STARTED, bool);
            attributes.putAttribute(attr);
        }

        bool = result.isStartedRemotely();
        if (bool != null) 
        {
            VsMutableAttribute attr = new VsMutableAttribute(
                VmContainerAttribute_t.HPVM_IS_STARTED_REMOTELY, bool);
            attributes.putAttribute(attr);
        }

        bool = result.isInitializing();
        if (bool != null) 
        {
            VsMutableAttribute attr = new VsMutableAttribute(
                VmContainerAttribute_t.HPVM_IS_INITIALIZING, bool);
            attributes.putAttribute(attr);
        }

        bool = result.isInEFI();
        if (bool != null) 
        {
            VsMutableAttribute attr = new VsMutableAttribute(
                VmContainerAttribute_t.HPVM_IS_IN_EFI, bool);
            attributes.putAttribute(attr);
        }

        bool = result.isInOS();
        if (bool != null) 
        {
            VsMutableAttribute attr = new VsMutableAttribute(
                VmContainerAttribute_t.HPVM_IS_IN_OS, bool);
            attributes.putAttribute(attr);
        }

        bool = result.needsAttention();
        if (bool != null) 
        {
            VsMutableAttribute attr = new VsMutableAttribute(
                VmContainerAttribute_t.HPVM_NEEDS_ATTENTION, bool);
            attributes.putAttribute(attr);
        }

        bool = result.isDistributed();
        if (bool != null) 
        {
            VsMutableAttribute attr = new VsMutableAttribute(
                VmContainerAttribute_t.HPVM_IS_DISTRIBUTED, bool);
            attributes.putAttribute(attr);
        }
        
        bool = result.isServiceGuarded();
        if (bool != null) 
        {
            VsMutableAttribute isStarted = new VsMutableAttribute(
                VmContainerAttribute_t.HPVM_IS_SERVICE_GUARDED, bool);
            attributes.putAttribute(isStarted);
        }
        
        // From here on, values are written even when the getter returns null, unlike the status
        // flags above.
        VsMutableAttribute sgPkg = new VsMutableAttribute( 
            VmContainerAttribute_t.HPVM_SERVICE_GUARD_PACKAGE,
            result.getServiceGuardPackage());
        attributes.putAttribute(sgPkg);
        
        VsMutableAttribute activeHostId = new VsMutableAttribute( 
            VmContainerAttribute_t.HPVM_ACTIVE_HOST_ID,
            result.getActiveHostId());
        attributes.putAttribute(activeHostId);
        
        VsMutableAttribute processorCount = new VsMutableAttribute( 
            VmContainerAttribute_t.HPVM_PROCESSOR_COUNT,
            result.getProcessorCount());
        attributes.putAttribute(processorCount);
        
       VsMutableAttribute maxProcessorCount = new VsMutableAttribute( 
           VmContainerAttribute_t.HPVM_MAX_PROCESSOR_COUNT,
           result.getMaxProcessorCount());
       attributes.putAttribute(maxProcessorCount);
      
       VsMutableAttribute minProcessorCount = new VsMutableAttribute( 
           VmContainerAttribute_t.HPVM_MIN_PROCESSOR_COUNT,
           result.getMinProcessorCount());
       attributes.putAttribute(minProcessorCount);
       
       VsMutableAttribute processorEntitlement = new VsMutableAttribute( 
           VmContainerAttribute_t.HPVM_PROCESSOR_ENTITLEMENT,
           result.getProcessorEntitlement());
       attributes.putAttribute(processorEntitlement);
       
       VsMutableAttribute processorEntitlementUnits = new VsMutableAttribute( 
           VmContainerAttribute_t.HPVM_PROCESSOR_ENTITLEMENT_UNITS,
           result.getProcessorEntitlementUnits());
       attributes.putAttribute(processorEntitlementUnits);
      
       VsMutableAttribute processorEntitlementSubunits = new VsMutableAttribute( 
           VmContainerAttribute_t.HPVM_PROCESSOR_ENTITLEMENT_SUBUNITS,
           result.getProcessorEntitlementSubunits());
       attributes.putAttribute(processorEntitlementSubunits);

       VsMutableAttribute maximumProcessorEntitlement = new VsMutableAttribute( 
           VmContainerAttribute_t.HPVM_MAXIMUM_PROCESSOR_ENTITLEMENT,
           result.getMaximumProcessorEntitlement());
       attributes.putAttribute(maximumProcessorEntitlement);
       
       VsMutableAttribute maximumProcessorEntitlementUnits = new VsMutableAttribute( 
           VmContainerAttribute_t.HPVM_MAXIMUM_PROCESSOR_ENTITLEMENT_UNITS,
           result.getMaximumProcessorEntitlementUnits());
       attributes.putAttribute(maximumProcessorEntitlementUnits);
      
       VsMutableAttribute maximumProcessorEntitlementSubunits = new VsMutableAttribute( 
           VmContainerAttribute_t.HPVM_MAXIMUM_PROCESSOR_ENTITLEMENT_SUBUNITS,
           result.getMaximumProcessorEntitlementSubunits());
       attributes.putAttribute(maximumProcessorEntitlementSubunits);

       VsMutableAttribute processorSpeed = new VsMutableAttribute( 
           VmContainerAttribute_t.HPVM_PROCESSOR_SPEED,
           result.getProcessorSpeed());
       attributes.putAttribute(processorSpeed);
       
       VsMutableAttribute vcpuPercentUsage = new VsMutableAttribute( 
           VmContainerAttribute_t.HPVM_VCPU_PERCENT_USAGE,
           result.getVcpuPercentUsage());
       attributes.putAttribute(vcpuPercentUsage);
      
        VsMutableAttribute adminUsers = new VsMutableAttribute( 
            VmContainerAttribute_t.HPVM_ADMIN_USERS,
            result.getAdminUsers());
        attributes.putAttribute(adminUsers);
      
        VsMutableAttribute adminGroups = new VsMutableAttribute( 
            VmContainerAttribute_t.HPVM_ADMIN_GROUPS,
            result.getAdminGroups());
        attributes.putAttribute(adminGroups);
      
        VsMutableAttribute operatorUsers = new VsMutableAttribute( 
            VmContainerAttribute_t.HPVM_OPERATOR_USERS,
            result.getOperatorUsers());
        attributes.putAttribute(operatorUsers);
        
        VsMutableAttribute operatorGroups = new VsMutableAttribute( 
            VmContainerAttribute_t.HPVM_OPERATOR_GROUPS,
            result.getOperatorGroups());
        attributes.putAttribute(operatorGroups);
        
        VsMutableAttribute bootType = new VsMutableAttribute( 
            VmContainerAttribute_t.HPVM_BOOT_TYPE,
            result.getBootType());
        attributes.putAttribute(bootType);
      
         VsMutableAttribute adminAddr = new VsMutableAttribute( 
             VmContainerAttribute_t.HPVM_ADMIN_ADDRESS,
             result.getAdminAddress());
         attributes.putAttribute(adminAddr);
      
         // Written unconditionally, unlike the status flags, so no null check protects this value.
         VsMutableAttribute isStartable = new VsMutableAttribute( 
             VmContainerAttribute_t.HPVM_IS_STARTABLE,
             result.isStartable());
         attributes.putAttribute(isStartable);
         
         VsMutableAttribute isOnlineMigrating = new VsMutableAttribute( 
             VmContainerAttribute_t.HPVM_ONLINE_MIGRATING,
             result.isOnlineMigrating());
         attributes.putAttribute(isOnlineMigrating);
         
         VsMutableAttribute isMigrationSource = new VsMutableAttribute( 
             VmContainerAttribute_t.HPVM_MIGRATION_SOURCE,
             result.isMigrationSource());
         attributes.putAttribute(isMigrationSource);

         VsMutableAttribute isMigrationTarget = new VsMutableAttribute( 
             VmContainerAttribute_t.HPVM_MIGRATION_TARGET,
             result.isMigrationTarget());
         attributes.putAttribute(isMigrationTarget);

         VsMutableAttribute migrationSourceAlias = new VsMutableAttribute( 
             VmContainerAttribute_t.HPVM_MIGRATION_SOURCE_ALIAS,
             result.getOnlineMigrationSourceAlias());
         attributes.putAttribute(migrationSourceAlias);
         
         VsMutableAttribute migrationTargetAlias = new VsMutableAttribute( 
             VmContainerAttribute_t.HPVM_MIGRATION_TARGET_ALIAS,
             result.getOnlineMigrationTargetAlias());
         attributes.putAttribute(migrationTargetAlias);
         
         VsMutableAttribute migrationPhase = new VsMutableAttribute( 
             VmContainerAttribute_t.HPVM_MIGRATION_PHASE,
             result.getMigrationPhase());
         attributes.putAttribute(migrationPhase);
         
         VsMutableAttribute migrationPhasePercentDone = new VsMutableAttribute( 
             VmContainerAttribute_t.HPVM_MIGRATION_PHASE_PERCENT_DONE,
             result.getMigrationPhasePercentDone());
         attributes.putAttribute(migrationPhasePercentDone);
         
         VsMutableAttribute runnableState = new VsMutableAttribute( 
             VmContainerAttribute_t.HPVM_RUNNABLE_STATE,
             result.getRunnableState());
         attributes.putAttribute(runnableState);

         VsMutableAttribute notRunnableSetBy = new VsMutableAttribute( 
             VmContainerAttribute_t.HPVM_NOT_RUNNABLE_SET_BY,
             result.getNotRunnableSetBy());
         attributes.putAttribute(notRunnableSetBy);

         VsMutableAttribute notRunnableReason = new VsMutableAttribute( 
             VmContainerAttribute_t.HPVM_NOT_RUNNABLE_REASON,
             result.getNotRunnableReason());
         attributes.putAttribute(notRunnableReason);

         VsMutableAttribute guestMigratable = new VsMutableAttribute( 
             VmContainerAttribute_t.HPVM_GUEST_MIGRATABLE,
             result.getGuestMigratable());
         attributes.putAttribute(guestMigratable);
        
        // No exceptions are caught in this helper, so any thrown by a getter go straight to the
        // caller. In collect() such an exception would skip the catches, which only handle
        // creation and WBEM errors.
        LOG.exit();
    }
    
    /**
     * The HPVM_Host object's attributes is loaded into the container 
     * set that is being assembled by this collection.
     *  
     * @param host host object from VM Host
     * @param atts the attribute set that the data is being collected into
     */
    public static void retrieveHostAttributes
        (VsVmHost host, VsMutableAttributeSet atts) 
    {
        // Writes the host properties. The UUID is handled on its own so that a missing UUID does
        // not stop the rest. Any other property error ends the remaining writes and is only
        // logged, so the caller never sees it.
        LOG.enter();
        // Extract the host UUID, processor count, processor speed, physical
        // memory, and reserved memory information.
        try {
            // The inner try catches only a missing UUID property. A wrong-type UUID still reaches
            // the outer catch and skips everything after it.
            try 
            {
                atts.putAttribute(new VsMutableAttribute(
                    VsContainerAttribute_t.HPVM_UUID,
                    host.getUUID()));                
            } catch (VsPropertyNotFoundException ex)
            {
                // The UUID may be missing from the provider's HPVM_Host
                // instance; log it and continue with the other properties.
                LOG.error("Couldn't retrieve VM host UUID. This may be due" +
                    " to an HPVM provider that is not backward compatable with" +
                    " the version of HPVM on the system.");
            }
            
            // The processor count is stored under both the generic CPU_COUNT type and the
            // HPVM-specific type, so readers of either see the same value. Processor speed is
            // written the same way just below.
            atts.putAttribute(new VsMutableAttribute(
                VsContainerAttribute_t.CPU_COUNT,
                host.getProcessorCount()));
            
            atts.putAttribute(new VsMutableAttribute(
                VmContainerAttribute_t.HPVM_PROCESSOR_COUNT,
                host.getProcessorCount()));
            
            atts.putAttribute(new VsMutableAttribute(
                VsContainerAttribute_t.CPU_SPEED,
                host.getProcessorSpeed()));
            
            atts.putAttribute(new VsMutableAttribute(
                VmContainerAttribute_t.HPVM_PROCESSOR_SPEED,
                host.getProcessorSpeed()));
            
            // Total memory goes under HPVM_MEMORY_SIZE. The guest helper writes the guest's memory
            // size under this same type.
            atts.putAttribute(new VsMutableAttribute(
                VmContainerAttribute_t.HPVM_MEMORY_SIZE,
                host.getTotalMemory()));
            
            atts.putAttribute(new VsMutableAttribute(
                VmContainerAttribute_t.RESERVED_MEM_SIZE,
                host.getReservedMemory()));

            atts.putAttribute(new VsMutableAttribute(
                VmContainerAttribute_t.MEM_AVAIL,
                host.getAvailableMemory()));

            atts.putAttribute(new VsMutableAttribute(
                VmContainerAttribute_t.HPVM_HAS_EXTERNAL_CONTROLLER,
                host.hasExternalController()));
                        
            atts.putAttribute(new VsMutableAttribute(
                VmContainerAttribute_t.HPVM_EXTERNAL_CONTROLLER_NAME,
                host.getExternalControllerName()));
            
            atts.putAttribute(new VsMutableAttribute(
                VmContainerAttribute_t.HPVM_EXTERNAL_CONTROLLER_HOSTNAME,
                host.getExternalControllerHostname()));
            
            atts.putAttribute(new VsMutableAttribute(
                VmContainerAttribute_t.HPVM_EXTERNAL_CONTROLLER_URL,
                host.getExternalControllerURL()));

            atts.putAttribute(new VsMutableAttribute(
                VmContainerAttribute_t.HPVM_VERSION,
                host.getHpvmVersion()));     
            
            atts.putAttribute(new VsMutableAttribute(
                VmContainerAttribute_t.HPVM_PROVIDER_VERSION,
                host.getProviderVersion()));                

            atts.putAttribute(new VsMutableAttribute(
                VmContainerAttribute_t.HPVM_HOST_OGM_ENABLED,
                host.getHostOnlineMigrationEnabled()));   
            
            atts.putAttribute(new VsMutableAttribute(
                VmContainerAttribute_t.HPVM_HOST_OGM_LICENSED,
                host.getHostOnlineMigrationLicensed()));                
            
        } catch (VsInvalidPropertyTypeException e) {
            // Attributes written before the failing property stay in the set. For example, if the
            // reserved-memory property is missing, the UUID, count, speed and total memory are
            // kept and everything after it is skipped.
            LOG.error("Error: Couldn't retrieve VM Host properties.");
            LOG.exception(e);
        } catch (VsPropertyNotFoundException e) {
            LOG.error("Error: Couldn't retrieve VM Host properties.");
            LOG.exception(e);
        }
        // Reached on success and after a logged error alike, because neither catch rethrows.
        LOG.exit();
    }

    /**
     * The HPVM_EntitlementCapabilities object's attributes is loaded into the 
     * container set that is being assembled by this collection.
     *  
     * @param capabilities host entitlement capabilities object
     * @param atts the attribute set that the data is being collected into
     */
    public static void retrieveEntitlementCapabilitiesAttributes
        (VsVmEntitlementCapabilities capabilities, VsMutableAttributeSet atts)
    {
        // Writes exactly the three entitlement types that entitlementCapabilitiesAttribute()
        // accepts. Nothing is caught here, so an exception from a getter reaches the caller.
        LOG.enter();
        atts.putAttribute(new VsMutableAttribute(
                 VmContainerAttribute_t.HPVM_ENTITLEMENT_DELTA,
                 capabilities.getEntitlementDelta()));
       atts.putAttribute(new VsMutableAttribute(
                 VmContainerAttribute_t.HPVM_MINIMUM_ENTITLEMENT,
                 capabilities.getMinimumEntitlement()));
       atts.putAttribute(new VsMutableAttribute(
                 VmContainerAttribute_t.HPVM_RECOMMENDED_MINIMUM_ENTITLEMENT,
                 capabilities.getRecommendedMinimumEntitlement()));
       LOG.exit();
   }
}
