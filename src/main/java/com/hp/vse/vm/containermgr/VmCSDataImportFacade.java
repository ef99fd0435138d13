/*
 * Adapts a raw VM data importer to the facade's node-query contract by resolving a discovery host,
 * running discovery on the importer, and turning the host and its guests into node names,
 * container associations with default workloads, and guest-to-host relationships. The
 * needsDiscovery flag ties these together: replacing the importer or setting the host raises it,
 * and doDiscovery runs the importer's discover once and clears it until the next change.
 * pmanNodeName and hostAddress are set only through setPmanHostName, which
 * getNodeNamesForNodeGroup calls. The name and relationship queries compare names against
 * pmanNodeName, so they depend on that call having run first. The static helpers build and refresh
 * host and guest containers, and the instance overloads feed them data from the current importer.
 */
package com.hp.vse.vm.containermgr;

import com.hp.vse.datamgr.containermgr.VsAuthInfo;
import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.datamgr.datacollector.VsDataImportFacade;
import com.hp.vse.datamgr.wbem.VsVmHost;
import com.hp.vse.datamgr.workloadmgr.VsWorkloadManager;
import com.hp.vse.exception.VsAuthorizationCheckException;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.exception.VsInvalidPropertyTypeException;
import com.hp.vse.exception.VsObjectCreationException;
import com.hp.vse.exception.VsPropertyNotFoundException;
import com.hp.vse.exception.VsRepositoryException;
import com.hp.vse.model.VsAssociation;
import com.hp.vse.model.VsContainer;
import com.hp.vse.model.VsContainerAttributeSet;
import com.hp.vse.model.VsContainerAttribute_t;
import com.hp.vse.model.VsContainer_t;
import com.hp.vse.model.VsInet;
import com.hp.vse.model.VsMutableAttribute;
import com.hp.vse.model.VsMutableAttributeSet;
import com.hp.vse.model.VsNodeRelationship;
import com.hp.vse.model.VsWorkload;
import com.hp.vse.util.VsPlatformId_t;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.datamgr.datacollector.VmGuest;
import com.hp.vse.vm.datamgr.datacollector.VsWbemVmDataCollector;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This facade is responsible for acquiring data from the underlying provider
 * by way of the VmCSRawDataImporter.
 * 
 */
public class VmCSDataImportFacade extends VsDataImportFacade {
	/** Class logger */
	private static final VsLog LOG = VsLog.getInstance(VmCSDataImportFacade.class);
	/**
	 * Holds the discovery results that every query reads; it is replaced only through
	 * setRawDataImporter, which also forces a new discovery.
	 */
	private VmRawDataImporter myRawImporter;
	private VmCSWbemCredentialsManager credentialsManager;
	/**
	 * Resolved address of the discovery host, passed to discover and used as the address of every
	 * host association built here.
	 */
	private InetAddress hostAddress;
	/**
	 * Name under which the server node is reported. Incoming names are compared against it,
	 * ignoring case, to tell the host apart from guests.
	 */
	private String pmanNodeName;
	/**
	 * Starts true so the first query discovers. doDiscovery clears it only after discover
	 * succeeds.
	 */
	private boolean needsDiscovery = true;

	/**
	 * Installs VmCSRawDataImporter by default. Any reflection failure is logged and surfaces as
	 * VsObjectCreationException.
	 */
	public VmCSDataImportFacade() throws VsObjectCreationException {
	    LOG.enter();
	    try{
	        setRawDataImporter(VmCSRawDataImporter.class);
	    }
	    catch(Exception e) {
	    LOG.error("Cannot get data from the VM Provider.");
	    LOG.debug("Cannot import  VmCSRawDataImporter.");
	    LOG.exception(e);
	        throw new VsObjectCreationException();
	    }
	    LOG.exit();
	}
	
	/**
	 * Set the raw data importer.
	 * @param clazz
	 */
	synchronized void setRawDataImporter(@SuppressWarnings("rawtypes") Class clazz) throws InstantiationException, IllegalAccessException {
	    // The class needs an accessible no-argument constructor and must be a VmRawDataImporter
	    // subtype, otherwise the cast throws. A fresh importer holds no discovery data, hence the
	    // flag.
	    this.myRawImporter = (VmRawDataImporter) clazz.newInstance();
        needsDiscovery = true;
	}
	
	@SuppressWarnings("rawtypes")
    synchronized void setRawDataImporter(String clazzname) throws InstantiationException, ClassNotFoundException, IllegalAccessException {
	    // Same as the Class overload, but the class is looked up by its fully qualified name
	    // first.
	    Class clazz = Class.forName(clazzname);
	    this.myRawImporter = (VmRawDataImporter) clazz.newInstance();
	    needsDiscovery = true;
	}
	
	public synchronized VmRawDataImporter getRawDataImporter() {
        return this.myRawImporter;
    }

	/**
	 * Set the hostname used for the discovery. If the hostname
	 * is null, the local host name is used.
	 * 
	 * @param hostname
	 */
    public synchronized void setPmanHostName(String hostname) throws UnknownHostException {
        // Rediscovery is requested even when the same host is given again, and the flag stays
        // raised if the resolution below throws. In that case hostAddress and pmanNodeName keep
        // their previous values.
        this.needsDiscovery = true;
        if (hostname == null) {
            // With no hostname, the node name is the local host's resolved name lowercased, e.g.
            // "Srv1" becomes "srv1". A given hostname is kept exactly as passed.
            hostAddress = InetAddress.getLocalHost();
            this.pmanNodeName = hostAddress.getHostName().toLowerCase();
        } else {
            hostAddress = InetAddress.getByName(hostname);
            this.pmanNodeName = hostname;
        }
    }
    
	@Override
	public synchronized Collection<String> getNodeNamesForNodeGroup(VsAuthInfo auth, String hostname) {
	    LOG.enter();
        try {
            setPmanHostName(hostname);
        } catch (UnknownHostException uhe) {
            LOG.error("Hostname: " + hostname + " not resolved.");
            LOG.exit();
            return new ArrayList<String>();
        }
        // Throws RuntimeException if discovery fails.
        doDiscovery();
        @SuppressWarnings("unchecked")
		Collection<String> guests = myRawImporter.getGuestContainerNames();

        // The server name always comes first, followed by the guest container names in the
        // importer's order.
        Collection<String> retcol = 
            new ArrayList<String>(1 + guests.size());
        
		// add the servers to the collection
		retcol.add(pmanNodeName);

        // add the guests to the collection
		for (Iterator<String> i = guests.iterator(); i.hasNext();) {
			retcol.add(i.next());
		}
		LOG.exit();
		return retcol;
	}

    /**
     * Build the collection of server and guest associations.
     * There is a single server, and zero or multiple guests.
     *   
     * @throws VsRepositoryException
     *             - if the creation of the VsEntity fails
     */
    @SuppressWarnings("unchecked")
    @Override
    public synchronized Collection<VsAssociation> getNodeObjectsForName(VsAuthInfo auth, Collection<String> names)
            throws VsRepositoryException {
        // Each name counts as the server if it matches, ignoring case, pmanNodeName, the
        // importer's hostname or the importer's lowercased resolved host name. Otherwise it is
        // looked up as a guest container name. Unknown guest names are skipped, so the result can
        // be shorter than the input. Duplicate names yield duplicate associations.
        LOG.enter();
        LOG.log("Received these names:");
        LOG.log(names);
        if (null == names) {
            LOG.exit();
            return new ArrayList<VsAssociation>();
        }
        doDiscovery();
        VsVmHost host = myRawImporter.getHost();
        String vmHostname = myRawImporter.getHostname();
        String lowerHostname = myRawImporter.getHostAddress()
                .getHostName().toLowerCase();
        Collection<VsAssociation> retcol = new ArrayList<VsAssociation>();
        
        for (Iterator<String> i = names.iterator(); i.hasNext();) {
            String name = i.next();
            LOG.log("vmHostname:" + vmHostname);
            LOG.log("name:" + name);
            if (!name.equalsIgnoreCase(pmanNodeName) &&
                    !name.equalsIgnoreCase(vmHostname) &&
                    !name.equalsIgnoreCase(lowerHostname) ) { // guest
                // Guests are named from lowerHostname, so their container names use the lowercased
                // host name.
                VmGuest guest = myRawImporter.getGuestByContainerName(name);
                if (null!= guest) {
                    VsAssociation guestAssoc = createGuestAssociation(lowerHostname, guest);
                    retcol.add(guestAssoc);
                }
                else {
                    LOG.log("Fault : " + name);
                    continue;
                }
            }
            else { // server
                LOG.log("Creating association for pman "
                        + name
                        + " ("
                        + vmHostname
                        + ","
                        + lowerHostname
                        + ")");
                // The incoming name, with its original case, becomes the host container's name,
                // while the address comes from the facade's hostAddress rather than the
                // importer's.
                VsAssociation hostAssoc = 
                    createHostAssociation(name, host, hostAddress);
                retcol.add(hostAssoc);
            }
        }
        LOG.exit();
        return retcol;
    }
    
    /**
     * A node relationship links a guest to the server it runs on.
     *  
     */
    public synchronized Collection<VsNodeRelationship> getRelationshipsForNodes(VsAuthInfo auth, Collection<String> names) {
        // Only names that resolve to a known guest produce a relationship. Host aliases and
        // unknown names produce nothing.
        LOG.enter();
        LOG.log("Received these names: ");
        LOG.log(names);
        if (null == names) {
            LOG.exit();
            return new ArrayList<VsNodeRelationship>();
        }
        doDiscovery();

        Collection<VsNodeRelationship> retcol = new ArrayList<VsNodeRelationship>();
        String vmHostname = myRawImporter.getHostname();
        String lowerHostname = myRawImporter.getHostAddress()
                .getHostName().toLowerCase();
        for (Iterator<String> i = names.iterator(); i.hasNext();) {
            String name = i.next();
            // only create the node relationship for guests
            if (!name.equalsIgnoreCase(pmanNodeName) &&
                    !name.equalsIgnoreCase(vmHostname) &&
                    !name.equalsIgnoreCase(lowerHostname) ) {
                VmGuest guest = myRawImporter.getGuestByContainerName(name);
                if (null != guest) {
                    LOG.log("Name matches guest.");
                    LOG.log("Node Relationship = " + name + '-'
                            + "vmInPman" + '-'
                            + pmanNodeName);
                    // The server end is always pmanNodeName, whichever host alias the caller used
                    // elsewhere.
                    VsNodeRelationship rel = new VsNodeRelationship(name,
                            pmanNodeName, "vmInPman");
                    retcol.add(rel);
                }
            }
            else {
                LOG.log("Name matches host.");
            }
        }
        LOG.exit();
        return retcol;
    }
    
	/**
	 * Create a VsContainer from a VsVmHost obtained by the VmRawDataImporter.
	 * 
	 * @param name
	 * @param host
	 * @param address
	 * @return the VsContainer
	 */
	public static VsAssociation createHostAssociation(
			String name, 
	        VsVmHost host, 
	        InetAddress address) throws VsRepositoryException {
		// Host containers are typed SERVER and HPVMHOST, with OS type HPUX and an empty
		// CN_UTILIZATION_DATA attribute, before the collector adds the host attributes.
		HashSet<VsContainer_t> typeSet = new HashSet<VsContainer_t>();
		typeSet.add(VsContainer_t.SERVER);
		typeSet.add(VsContainer_t.HPVMHOST);
		VsContainer container = new VsContainer(name, typeSet);
		container.setAttributeSet(new VsContainerAttributeSet());
		VsMutableAttributeSet attrs = 
		    new VsMutableAttributeSet(container.getAttributeSet());
		attrs.putAttribute(new VsMutableAttribute(
				VsContainerAttribute_t.OS_TYPE,
				VsPlatformId_t.HPUX));
		attrs.putAttribute(new VsMutableAttribute(
				VsContainerAttribute_t.CN_UTILIZATION_DATA));

		// The lowercased name serves as HPVM_HOST and as the container hostname, while VsInet
		// below keeps the case that getHostName returns.
		String vmHostname = address.getHostName().toLowerCase();
		updateHostContainer(container, vmHostname, host);

		VsInet inet = new VsInet(address.getHostName(), address.getHostAddress());
		container.setAddress(inet);
		container.setHostname(vmHostname);

		// the container must be set on the association so we can get a workload
		VsAssociation assn = new VsAssociation();
		assn.setContainer(container);
		
		updateDefaultWorkload(assn);
		
		return assn;
	}

	/**
	 * Update the container and it's attribute set based on
	 * the VsVmHost.
	 * @param container
	 */
	public void updateHostContainer (VsContainer container)
	{
	    // Does not run discovery, so it reflects whatever the importer last discovered.
	    VsVmHost host = myRawImporter.getHost();
	    String vmHostname = myRawImporter.getHostAddress().getHostName();
	    updateHostContainer (container, vmHostname, host);
	}

	/**
	 * Update the container and it's attribute set based on
	 * the VsVmHost.
	 * @param container
	 * @param vmHostname
	 * @param host
	 */
	public static void updateHostContainer(VsContainer container, 
	                                         String vmHostname,
	                                         VsVmHost host) 
	{
	    // Adds HPVMHOST only when it is missing, so a container created elsewhere gains the host
	    // type.
	    if ( !container.isA(VsContainer_t.HPVMHOST)) {
	        container.addType(VsContainer_t.HPVMHOST);
	    }
        VsMutableAttributeSet atts = new VsMutableAttributeSet(
                container.getAttributeSet());
        atts.putAttribute(new VsMutableAttribute(
                VsContainerAttribute_t.HPVM_HOST, vmHostname.toLowerCase()));
        // The collector fills the remaining host attributes into the same attribute set.
        VsWbemVmDataCollector.retrieveHostAttributes(host, atts);
	}
	
	/**
	 * The container name comes from getContainerName, e.g. host "pm1" and guest element name "vmA"
	 * give "pm1.vmA". The guest then gets the same type and attribute treatment as in
	 * updateGuestContainer.
	 */
	public static VsAssociation createGuestAssociation(String vmHostname,
			VmGuest guest) throws VsRepositoryException {
		HashSet<VsContainer_t> typeSet = new HashSet<VsContainer_t>();
		typeSet.add(VsContainer_t.SERVER);
		typeSet.add(VsContainer_t.HPVMGUEST);
		VsContainer container = new VsContainer(getContainerName(vmHostname,
				guest), typeSet);
		container.setAttributeSet(new VsContainerAttributeSet());
		updateGuestContainer(container, vmHostname, guest);

		VsAssociation assn = new VsAssociation();
		assn.setContainer(container);
		updateDefaultWorkload(assn);

		return assn;
	}

	/**
	 * Update the container and it's attribute set based on a VmGuest
	 * @param container
	 */
	public void updateGuestContainer (VsContainer container) {
	    // Does nothing when the container's name is not a guest in the current discovery results.
	    VmGuest guest = myRawImporter.getGuestByContainerName(container.getName());
	    if ( guest != null ) {
	        VmCSDataImportFacade.updateGuestContainer(container,
	                myRawImporter.getHostAddress().getHostName(),
	                guest);
	    }
	}
    /**
     * Update the container and it's attribute set based on a VmGuest
     * 
     * @param container
     * @param vmHostname
     * @param guest
     */
	public static void updateGuestContainer(VsContainer container,
			String vmHostname, VmGuest guest) {
	    if ( !container.isA(VsContainer_t.HPVMGUEST)) {
	        container.addType(VsContainer_t.HPVMGUEST);
	    }
		VsMutableAttributeSet atts = new VsMutableAttributeSet(
				container.getAttributeSet());
		// HPVM_UUID takes the guest's name, while the container name uses the element name.
		atts.putAttribute(new VsMutableAttribute(
		            VsContainerAttribute_t.HPVM_UUID, guest.getName()));
		atts.putAttribute(new VsMutableAttribute(
				VsContainerAttribute_t.HPVM_HOST, vmHostname.toLowerCase()));
		atts.putAttribute(new VsMutableAttribute(
				VsContainerAttribute_t.CN_UTILIZATION_DATA));
		VsWbemVmDataCollector.retrieveGuestAttributes(guest, atts);
		// A null or empty admin address leaves the container's address and hostname unchanged. The
		// same holds when resolution fails, which is only logged.
		String adminAddress = guest.getAdminAddress();
		if (adminAddress != null && adminAddress.length() != 0) {
			try {
				InetAddress address = InetAddress.getByName(adminAddress);
				// The reverse-looked-up name is lowercased and used for both VsInet and the
				// container hostname.
				String hostName = address.getHostName().toLowerCase();
				VsInet inet = new VsInet(hostName, address.getHostAddress());
				container.setAddress(inet);
				container.setHostname(hostName);
                LOG.log("admin address name: " + hostName + 
                          " address: " + address.getHostAddress());
			} catch (UnknownHostException e) {
			    LOG.log("Failed to get inet address for guest "
			                + guest.getElementName() + " using: " + adminAddress 
			                + ".");
			    LOG.exception(e);
			}
		} 
		else {
		    LOG.log("Admin Address not set for " + guest.getElementName() + ".");
		}
	}

	/**
	 * Set the default workload on the association.
	 * @param association
	 * @throws VsRepositoryException
	 */
	public static void updateDefaultWorkload(VsAssociation association) throws VsRepositoryException {
	    // The workload manager chooses the workload from the container, so the association's
	    // container must already be set.
	    VsWorkloadManager manager = VsWorkloadManager.getInstance();
	    VsContainer container = association.getContainer();
	    VsWorkload defaultWorkload = manager.determineDefaultWorkload(container);
	    association.setWorkload(defaultWorkload);
	}

	/**
     * Get a map of the guest info for the provided host.
     * @param hostAddress the host running the guests
     * @param creds the credential object
     * @return the map
     * @throws VsCollectionException if the retrieve fails
     */
    public Map<String,VmGuestInfo> getGuestInfo(InetAddress hostAddress, VsWbemUserPassword creds) throws VsCollectionException {
        // Delegates straight to the importer with the caller's address and credentials, and does
        // not touch the discovery state.
        return myRawImporter.getGuestInfo(hostAddress, creds);
    }

    /**
     * Set the manager that keeps track of the WBEM credentials.
     * @param mgr
     */
    public void setWbemCredentialsManager(VmCSWbemCredentialsManager mgr) {
        // The assertion only runs when assertions are enabled. A null manager makes the credential
        // getters return null.
        assert null != mgr;
        this.credentialsManager = mgr;
    }
    
    /**
     * 
     * @return Facade's Credential Manager
     */
    public VmCSWbemCredentialsManager getWbemCredentialsManager() {
        // The manager is refreshed on each access before it is handed out.
        if(null != this.credentialsManager) {
            this.credentialsManager.update();
        }
        return this.credentialsManager;
    }

    /**
     * Get the credentials for the hostname provided.
     */
    public VsWbemUserPassword getWbemCredentials(String hostname) {
        // Without a manager there are no credentials, so null is returned.
        if(null == this.credentialsManager) {
            return null;
        }
        this.credentialsManager.update();
        return this.credentialsManager.getWbemCredentialsByName(hostname);
    }
    

    /**
     * Get the credentials for the host of the association.
     * @param association 
     * @see VsWbemUserPassword
     */
    @Override
    public VsWbemUserPassword getWbemCredentials(VsAssociation association) {
        if(null == this.credentialsManager) {
            return null;
        }
        this.credentialsManager.update();
        return this.credentialsManager.getWbemCredentials(association);
    }
    
    /**
     * Runs discover only when the flag is raised. Credentials come from the manager under the
     * lowercased discovery host name, or stay null when hostAddress is null. On failure the flag
     * stays raised, so the next query retries, and the caller gets a RuntimeException wrapping the
     * cause.
     */
    private void doDiscovery() {
        if ( this.needsDiscovery ) {
            // use the credentials known for the discovery host, if any
            VsWbemUserPassword creds = null;
            if ( hostAddress != null ) {
                String hostName = hostAddress.getHostName().toLowerCase();
                if ( hostName != null ) {
                    creds = getWbemCredentials(hostName);
                }
            }
            try {
                this.myRawImporter.discover(hostAddress,creds);
            } catch (VsCollectionException ce) {
                LOG.error("Discovery failed for hostname: " + hostAddress);
                throw new RuntimeException(ce);
            }
            this.needsDiscovery = false;
        }       
    }
    
    public boolean isAuthorizedForTool(VsAuthInfo auth, String toolName,
            Collection<String> nodeNames) {

        return true;
    }
    
    /**
     * Create the container name from the hostname and the guest
     * @param hostname
     * @param guest
     * @return the string
     */
    public static String getContainerName(String hostname, VmGuest guest) {
        // Joins with a dot, e.g. "pm1" and element name "vmA" give "pm1.vmA".
        return hostname + "." + guest.getElementName();
    }

    public void acquireAuthorizedNodeNames(VsAuthInfo auth)
			throws VsAuthorizationCheckException {
	    // Reads the last discovery results without triggering discovery. The set removes
	    // duplicates among the host's own name, the importer's hostname, the lowercased resolved
	    // name and the guest names.
	    VsVmHost host = myRawImporter.getHost();
		@SuppressWarnings("unchecked")
		Collection<String> guestList = myRawImporter.getGuestContainerNames();
		Set<String> nameSet = new HashSet<String>();
		try {
		    // If the host's name property is missing or of the wrong type, it is left out and the
		    // other names are still authorized.
		    if (host != null) {
		        nameSet.add(host.getName());
		    }
		}
		catch (VsPropertyNotFoundException pnfe) {
            // ignore while VsVmHost is being populated
		}
		catch (VsInvalidPropertyTypeException ipte) {
            // ignore while VsVmHost is being populated
		}
		nameSet.add(myRawImporter.getHostname());
		nameSet.add(myRawImporter.getHostAddress().getHostName().toLowerCase());
		nameSet.addAll(guestList);
		// The same array of names is authorized for every tool defined in VsAuthInfo.TOOL.
		String[] nodenameArray = nameSet.toArray(new String[0]);
		for (VsAuthInfo.TOOL tool : VsAuthInfo.TOOL.values()) {
			String toolname = tool.getToolname();
			auth.setAuthorizedNodeNames(toolname, nodenameArray);
		}
	}

}
