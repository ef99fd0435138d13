/*
 * Keeps, per session, a model of one selected VM host and its guests for the UI: which host is
 * chosen, which guest containers belong to it, and up-to-date attribute data for both. getInstance
 * stores one instance in the session. setPmanName selects the host and resets everything derived
 * from the old one. updateContainerList then builds the host and guest view nodes. When inSMH() is
 * true it does this with one repository query; otherwise it combines relationships with a live
 * WBEM guest discovery matched by UUID. updateContainerData asks the collector facade to refresh
 * groups of attributes. Asynchronous requests are tracked by DataListener objects, so a repeated
 * request is skipped while one is still running and callers can wait with a timeout.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.datamgr.VsCollectorFacade;
import com.hp.vse.datamgr.VsCollectorFacadeable;
import com.hp.vse.datamgr.VsSessionObjFactory;
import com.hp.vse.datamgr.containermgr.VsAuthInfo;
import com.hp.vse.datamgr.containermgr.VsHpsimDataImportFacade;
import com.hp.vse.datamgr.containermgr.VsRawDataImporter;
import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.datamgr.criterion.VsCriterion;
import com.hp.vse.datamgr.criterion.VsCriterionForVmmgr;
import com.hp.vse.datamgr.datacollector.VsDataImportFacade;
import com.hp.vse.datamgr.datacollector.VsDataImportFactory;
import com.hp.vse.datamgr.model.VsModel;
import com.hp.vse.datamgr.repository.VSEFactory;
import com.hp.vse.datamgr.wbem.VsVmHost;
import com.hp.vse.datamgr.wbem.util.VsWbemConnection;
import com.hp.vse.datamgr.wbem.util.VsWbemResult;
import com.hp.vse.datamgr.workloadmgr.VsWorkloadManager;
import com.hp.vse.event.VsCollectionEvent;
import com.hp.vse.event.VsCollectionEventListener;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.exception.VsInvalidPropertyTypeException;
import com.hp.vse.exception.VsPropertyNotFoundException;
import com.hp.vse.exception.VsRepositoryException;
import com.hp.vse.exception.VsWbemException;
import com.hp.vse.model.VsAssociation;
import com.hp.vse.model.VsAttribute;
import com.hp.vse.model.VsAttributeSet;
import com.hp.vse.model.VsAttribute_t;
import com.hp.vse.model.VsContainer;
import com.hp.vse.model.VsContainerAttribute_t;
import com.hp.vse.model.VsContainer_t;
import com.hp.vse.model.VsInet;
import com.hp.vse.model.VsMutableAttribute;
import com.hp.vse.model.VsMutableAttributeSet;
import com.hp.vse.model.VsRelationship;
import com.hp.vse.model.VsRelationshipType;
import com.hp.vse.model.VsRelationshipTypeMap;
import com.hp.vse.model.VsWorkload;
import com.hp.vse.mx.MxpiAttribute;
import com.hp.vse.mx.MxpiGetNodesResults;
import com.hp.vse.mx.VsHpsim;
import com.hp.vse.mx.VsHpsimFactory;
import com.hp.vse.session.VsSession;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.util.prop.VsServerProperty_t;
import com.hp.vse.vcm.ui.VcContainerViewNode;
import com.hp.vse.vm.containermgr.SmhRepositoryFactory;
import com.hp.vse.vm.containermgr.VmCSDataImportFacade;
import com.hp.vse.vm.containermgr.VmCSRawDataImporter;
import com.hp.vse.vm.containermgr.VmCSWbemCredentialsManager;
import com.hp.vse.vm.containermgr.VmDeviceTypeInfo;
import com.hp.vse.vm.containermgr.VmGuestInfo;
import com.hp.vse.vm.containermgr.VmRawDataImporter;
import com.hp.vse.vm.datamgr.VmContainerAttribute_t;
import com.hp.vse.vm.datamgr.datacollector.VmGuest;
import com.hp.vse.vm.datamgr.datacollector.VsDiskDevice;
import com.hp.vse.vm.datamgr.model.VsModelSmhImpl;
import com.hp.vse.vm.ui.tasks.VmRemoveTask;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.snia.wbem.cim.CIMException;

/**
 * Discovery inside a container 
 */
public class VmDiscovery
{
	private static final VsLog LOG = VsLog.getInstance(VmDiscovery.class);

	/**
	 * Session attribute name under which getInstance keeps the single VmDiscovery for a session;
	 * any later call with that session gets the stored object back instead of a new one.
	 */
	private static final String SESSION_ATTRIBUTE_KEY = "VMMGR_DISCOVERY";
	/**
	 * Timeouts are in milliseconds and go to DataListener.waitFor, which returns early as soon as
	 * every requested container has reported.
	 */
	private static final int VSWITCH_COLLECT_TIMEOUT = 60*1000; // 1 minute
	/**
	 * Used for the disk, VxVM and LVM groups in waitForPmanDeviceCollectorData; the file system
	 * group in the same method waits only VM_COLLECT_TIMEOUT.
	 */
	private static final int STORAGE_COLLECT_TIMEOUT = 2*60*1000; // 2 minutes 
	/**
	 * Default wait for the VM, LAN and Gwlm collector groups and for a single guest state request
	 * in updateGuestData.
	 */
	private static final int VM_COLLECT_TIMEOUT = 30*1000; // 30 seconds

    /**
     * Guest data group requested for started guests in updateGuestContainerData: the utilization
     * attributes plus OS_INFO and PCI_LAN_DEVICES, built once in the static initializer and shared
     * by every instance.
     */
    private static List<VsAttribute_t> guestAttributes;
    private static List<VsAttribute_t> guestVmAttributes;
    /**
     * Utilization attributes for the host, requested in updatePmanContainerData without a
     * listener, so nothing can wait on them.
     */
    private static List<VsAttribute_t> pmanAttributes;
    /**
     * Each pman group list is also the key under which updatePmanAttributes stores its listener.
     * ArrayList equality goes by contents, so the matching wait method must pass this same list or
     * an equal one to find that listener.
     */
    private static List<VsAttribute_t> pmanVmCollectorAttributes;
	private static List<VsAttribute_t> pmanLanCollectorAttributes;
	private static List<VsAttribute_t> pmanDiskCollectorAttributes;
    private static List<VsAttribute_t> pmanVxvmCollectorAttributes;
    private static List<VsAttribute_t> pmanLvmCollectorAttributes;
    private static List<VsAttribute_t> pmanGwlmCollectorAttributes;
    private static List<VsAttribute_t> pmanFsCollectorAttributes;

    /**
     * The session this object was created for; its locale labels view nodes and its collector
     * facade receives every data request.
     */
    private VsSession vsSession;
    private VsCollectorFacadeable collectorFacade;
    private List<VsAssociation> pmanContainers = new ArrayList<VsAssociation>(1); // always 0 or 1 elements
    /**
     * Maps a guest UUID (the VmGuest name) to the association created for a guest that was not
     * found among the host's related containers. resolveMissingGuests replaces the whole map, so
     * an entry survives only until the next resolution pass; a guest rediscovered in that next
     * pass reuses its association instead of getting a new one.
     */
    private Map<String, VsAssociation> privateAssocCache = new HashMap<String, VsAssociation>(); 

    /**
     * The three lookup maps hold the same VmViewNode objects, keyed by guest UUID, guest name and
     * container name. Every helper below changes all three together.
     */
    private Map<String, VmViewNode> vmViewNodeUUIDMap = new HashMap<String, VmViewNode>();
    private Map<String, VmViewNode> vmViewNodeNameMap = new HashMap<String, VmViewNode>();
    private Map<String, VmViewNode> vmViewNodeContainerMap = new HashMap<String, VmViewNode>();
    /**
     * Name of the selected host; null means no host, and updateContainerList then only empties the
     * maps. setPmanName compares it ignoring case.
     */
    private String pmanName;
    private PmanViewNode pmanViewNode;
    private VcContainerViewNode pmanParentViewNode;
    
    /**
     * Set only when updateContainerList finishes without an exception; a failed rebuild leaves the
     * previous time in place.
     */
    private Date lastUpdate = null;
    /**
     * Raised by requestUpdate after changes made outside a normal refresh and cleared by the next
     * successful updateContainerList, so a poller can see whether a rebuild is due.
     */
    private boolean updateRequested = false;

    /**
     * Cached version text and support flags for the host. Once a support flag is true the matching
     * check is skipped; setPmanName resets all four so a newly chosen host is checked again.
     */
    private String pmanOSVersion = null;
    private boolean isPmanOSSupported = false;
    private String pmanHPVMVersion = null;
    private boolean isPmanHPVMSupported = false;
    /**
     * checkPmanHPVMVersion returns at once while this is false; it starts false.
     */
    private boolean checkHPVMVersion = false;

    /**
     * Listener per requested pman data group. The key is the single VsAttribute_t object when the
     * request comes from updatePmanAttribute, and the attribute collection when it comes from
     * updatePmanAttributes.
     */
    private Map<Object, DataListener> pmanListeners = new HashMap<Object, DataListener>(10);
    /**
     * Guest UUID to a map from attribute to listener. setPmanName replaces the outer map, so
     * listeners still running for the old host's guests are simply forgotten.
     */
    private Map<String, Map<Object, DataListener>> guestListeners = new HashMap<String, Map<Object, DataListener>>(10);
    /**
     * Set once in the static initializer from the management application property and returned by
     * inSMH(); it selects which workflow every mode-dependent method takes.
     */
    private static boolean isCleansweep;
    /**
     * pmanIsNpar is trusted only after checkedPmanIsNpar is true. The flag is set only after a
     * probe succeeds, so a probe that failed is tried again on the next call.
     */
    private boolean pmanIsNpar = false;
    private boolean checkedPmanIsNpar = false;
 
    /**
     * WBEM namespaces; the NPAR probe appends "/npar" to ROOT_NAMESPACE, and the guest provider
     * version query uses HPVM_NAMESPACE.
     */
    private static final String ROOT_NAMESPACE = "root/cimv2";
    private static final String HPVM_NAMESPACE = "root/cimv2/hpvm";

	// Tracks a collection request and signals when all containers have reported back
	class DataListener implements VsCollectionEventListener
	{
		/**
		 * Becomes true only when the last outstanding container reports and no report failed. It
		 * stays false if waitFor times out or is interrupted, or if any container failed.
		 */
		private boolean success = false;
		private boolean sawAFailure = false;
		/**
		 * Outstanding containers. This is a copy of the caller's collection, so clearing
		 * pmanContainers later does not change which reports this listener still expects.
		 */
		private HashSet<VsAssociation> items;
		/**
		 * Kept only for toString, to name the requested attributes in logs.
		 */
		private Collection<VsAttribute_t> attrs;
		
		/**
		 * Wraps a single attribute in a one-element list so toString treats both constructors the
		 * same way.
		 */
		public DataListener (Collection<VsAssociation> containers, VsAttribute_t attr) 
		{
			items = new HashSet<VsAssociation>(containers);
			attrs = new ArrayList<VsAttribute_t>(1);
			attrs.add(attr);
		}

		/**
		 * Keeps the caller's collection itself rather than a copy; the lists passed in are the
		 * static group lists.
		 */
		public DataListener (Collection<VsAssociation> containers, Collection<VsAttribute_t> attrs) 
		{
			items = new HashSet<VsAssociation>(containers);
			this.attrs = attrs;
		}

		/**
		 * Called once per container by the collector; the event source must be the requested
		 * VsAssociation, or remove finds nothing. When the last container reports, success is
		 * fixed and waiting threads are woken. Example: two containers where the first reports
		 * failure and the second success leaves success false.
		 */
		public synchronized void dataCollected(VsCollectionEvent e)
		{
			if (!e.isSuccess()) {
				sawAFailure = true;
			}
			// We'll assume update is succeeded if all succeed:
			VsAssociation assoc = (VsAssociation) e.getSource();
			items.remove(assoc);
			if (items.isEmpty()) {
			   success = !sawAFailure;
			   notifyAll();
			}
		}

		/**
		 * True while any container has not yet reported; the update methods use it to skip a
		 * second request for the same group.
		 */
		public synchronized boolean isCollecting() {
			return !items.isEmpty();
		}

		/**
		 * Waits at most timeout milliseconds, and only if reports are still outstanding. It
		 * returns success, which is false on timeout, after an interrupt, or if any container
		 * failed. A listener built with no containers returns false at once.
		 */
		public synchronized boolean waitFor(int timeout) 
		{
		   // The check happens under the same lock as dataCollected, so a notifyAll that already
		   // happened cannot be missed and leave the caller waiting the full timeout.
		   if (!items.isEmpty()) {
			  try {
			    wait(timeout);
			  }
			  catch (InterruptedException ex) {
			  }
		   }
		   return success;
		}
		
		/**
		 * Joins the attribute names with commas and no trailing separator, for toString.
		 */
		private String toString(Collection<VsAttribute_t> c) {
			StringBuffer b = new StringBuffer();
			for (Iterator<VsAttribute_t> iter = c.iterator(); iter.hasNext(); ) {
				b.append(iter.next().toString());
				if (iter.hasNext()) {
					b.append(",");
				}
			}
			return b.toString();
		}
		
		/**
		 * Joins association names the same way; called with the outstanding set, so the log shows
		 * only containers that have not reported yet.
		 */
		private String assocToString(Collection<VsAssociation> c) {
			StringBuffer b = new StringBuffer();
			for (Iterator<VsAssociation> iter = c.iterator(); iter.hasNext();) {
				b.append(iter.next().getName());
				if (iter.hasNext()) {
					b.append(",");
				}
			}
			return b.toString();
		}
		
		public String toString() {
			return "Listener: containers=" + assocToString(items) + " attrs=" + toString(attrs);
		}
	}

    static {
        // If the property value were null, equalsIgnoreCase below would throw and class
        // initialization would fail. The comparison ignores case, and it runs before any instance
        // exists, so the repository factory is installed before the first constructor asks for the
        // model.
        String managementApp = VsServerProperty_t.MANAGEMENT_APPLICATION.getValue();
        isCleansweep = managementApp.equalsIgnoreCase("Cleansweep");

        // Treat the Management Application as a flag to indicate that VSE
        // is inside the CSFW and can be made to see the SmhEntity Model
        // This is achieved by installing a new Repository Factory
        if (isCleansweep) {
            VSEFactory.setFactory(new SmhRepositoryFactory());
        }
    	// Both groups start as copies of the utilization list, so adding OS_INFO and
    	// PCI_LAN_DEVICES to the guest group leaves the list from VmViewNode and the host group
    	// unchanged.
    	guestAttributes = new ArrayList<VsAttribute_t>(VmViewNode.getUtilizationAttributes());
    	pmanAttributes = new ArrayList<VsAttribute_t>(VmViewNode.getUtilizationAttributes());
    	// The initial capacities are only hints; the VM collector group ends up with ten
    	// attributes, and the disk, VxVM and LVM groups have two, three and three.
    	pmanVmCollectorAttributes = new ArrayList<VsAttribute_t>(3);
		pmanLanCollectorAttributes = new ArrayList<VsAttribute_t>(1);
		pmanDiskCollectorAttributes = new ArrayList<VsAttribute_t>(2);
        pmanVxvmCollectorAttributes = new ArrayList<VsAttribute_t>(3);
        pmanLvmCollectorAttributes = new ArrayList<VsAttribute_t>(3);
        pmanGwlmCollectorAttributes = new ArrayList<VsAttribute_t>(1);
        pmanFsCollectorAttributes = new ArrayList<VsAttribute_t>(1);

		guestAttributes.add(VmContainerAttribute_t.OS_INFO);
		guestAttributes.add(VmContainerAttribute_t.PCI_LAN_DEVICES);

		guestVmAttributes = new ArrayList<VsAttribute_t>(); 
		guestVmAttributes.add(VmContainerAttribute_t.HPVM_GUEST_STATE);

		pmanLanCollectorAttributes.add(VmContainerAttribute_t.PCI_LAN_DEVICES);
		pmanDiskCollectorAttributes.add(VmContainerAttribute_t.DISK_DEVICES);
		pmanDiskCollectorAttributes.add(VmContainerAttribute_t.PCI_STORAGE_DEVICES);
        pmanVxvmCollectorAttributes.add(VmContainerAttribute_t.VXVM_LOGICAL_VOLUMES);
        pmanVxvmCollectorAttributes.add(VmContainerAttribute_t.VXVM_DISK_GROUPS);
        pmanVxvmCollectorAttributes.add(VmContainerAttribute_t.VXVM_PHYSICAL_DISKS);
        pmanLvmCollectorAttributes.add(VmContainerAttribute_t.LVM_LOGICAL_VOLUMES);
        pmanLvmCollectorAttributes.add(VmContainerAttribute_t.LVM_VOLUME_GROUPS);
        pmanLvmCollectorAttributes.add(VmContainerAttribute_t.LVM_PHYSICAL_VOLUMES);
        pmanFsCollectorAttributes.add(VmContainerAttribute_t.FS_INFO);

        // pmanVmCollectorAttributes list the attrs that are collected directly on pman
		pmanVmCollectorAttributes.add(VmContainerAttribute_t.HPVM_ENTITLEMENT_DELTA);
		pmanVmCollectorAttributes.add(VmContainerAttribute_t.HPVM_GUEST_CAPABILITIES);
        pmanVmCollectorAttributes.add(VmContainerAttribute_t.HPVM_HOST_CAPABILITIES);
		pmanVmCollectorAttributes.add(VmContainerAttribute_t.HPVM_DISTRIBUTED_HOSTS);
		pmanVmCollectorAttributes.add(VmContainerAttribute_t.HPVM_MSE_SERVER);
		pmanVmCollectorAttributes.add(VmContainerAttribute_t.HPVM_SWITCHES);
		pmanVmCollectorAttributes.add(VmContainerAttribute_t.HPVM_IO_DEVICES);
		pmanVmCollectorAttributes.add(VmContainerAttribute_t.HPVM_IO_DEVICE_DB);
		pmanVmCollectorAttributes.add(VmContainerAttribute_t.HPVM_HOST_LAN_DEVICES);
		pmanGwlmCollectorAttributes.add(VmContainerAttribute_t.GWLM_POLICY_MAPPINGS);

		// Added after the Gwlm line but still part of the VM collector group, so it is requested
		// and waited for together with the other HPVM attributes.
		pmanVmCollectorAttributes.add(VmContainerAttribute_t.HPVM_GUEST_IO_DEVICE_DB);
	}

    /**
     * The class-wide lock makes look-up-and-create atomic, so two concurrent first calls for the
     * same session cannot store two different instances. The lock does not cover other code that
     * writes the session attribute.
     */
    public static synchronized VmDiscovery getInstance(VsSession vsSession) {
        VmDiscovery discovery = (VmDiscovery) vsSession.getAttribute(SESSION_ATTRIBUTE_KEY);
        if (discovery == null) {
            discovery = new VmDiscovery(vsSession);
            vsSession.setAttribute(SESSION_ATTRIBUTE_KEY, discovery);
        }
		return discovery;
	}

    /**
     * Takes the collector facade from the session once; every later data request and association
     * lookup goes through this facade or through vsSession.getCollectorFacade().
     */
    protected VmDiscovery(VsSession vsSession) {
        this.vsSession = vsSession;
        collectorFacade = vsSession.getCollectorFacade();

        // The session factory needs to be injected into the model 
        VsSessionObjFactory factory = collectorFacade.getSessionObjs();
        VsModel model = factory.getModel();
        // Only an SMH-backed model receives the session factory; any other model type is left
        // unchanged.
        if (model instanceof VsModelSmhImpl) {
            VsModelSmhImpl smhModel = (VsModelSmhImpl) model;
            smhModel.setSessionObjFactory(factory);

        }
    }

    /**
     * Keeps all state when the new name equals the current one ignoring case, so "HostA" followed
     * by "hosta" keeps the caches. Any other change, including null to null, resets the host view
     * nodes, maps, listeners, NPAR cache and version caches. Callers must then call
     * updateContainerList before any data request does anything.
     */
    public synchronized void setPmanName(String newPmanName) 
    {
        if (    (pmanName != null && newPmanName != null) &&
                (pmanName.equalsIgnoreCase(newPmanName)))
        {
            return;
        }

        pmanName = newPmanName;
        checkedPmanIsNpar = false;
        pmanIsNpar = false;
        pmanViewNode = null;
        pmanParentViewNode = null;
        // Clears the existing map objects in place, so a values view obtained earlier from
        // getVmsFromMaps becomes empty.
        clearVmMaps();
        pmanListeners.clear();
        pmanContainers.clear();
        
        // stop listening for guest attr changes ...
        guestListeners = new HashMap<String, Map<Object, DataListener>>();

        // Clearing the versions and flags forces checkPmanOSVersion to query the new host on the
        // next rebuild.
        pmanOSVersion = null;
        isPmanOSSupported = false;
        pmanHPVMVersion = null;
        isPmanHPVMSupported = false;
    }

	/**
	 * Static, so the mode applies to all sessions in the process.
	 */
	public static boolean inSMH() {
        return isCleansweep;
    }

	/**
	 * The order matters: data requests go only to containers recorded by the list rebuild, so
	 * refreshing the data first would use the previous host's containers.
	 */
	public synchronized void updateAll() throws Exception {
        updateContainerList();
        updateContainerData();
    }

	/**
	 * The host state is cleared before branching, so if either branch throws, the host view node
	 * is null and pmanContainers is empty or partly filled. lastUpdate and updateRequested change
	 * only on normal completion.
	 */
	protected synchronized void updateContainerList() throws Exception {
        pmanViewNode = null;
        pmanParentViewNode = null;
        pmanContainers.clear();

        if (pmanName == null) {
            clearVmMaps();
            return;
        }


        // Keeping the Cleansweep and non-SMH workflows separate 
        if (inSMH()) {
            updateContainerListCleansweep();
        } else {
            updateContainerListHPSIM();
        }

        lastUpdate = new Date();
        updateRequested = false;
    }

      
    /**
     * Probes the host for the local partition class in the NPAR namespace. Any returned instance
     * means the host is a partition, and an empty result means it is not. The credentials come
     * from the session's data importer for that association.
     */
    private boolean systemIsNpar(VsAssociation assoc) throws Exception {
        try {
            final String LOCAL_NPAR_OBJECT_PATH = "HP_NParLocalPartition";
            final String NPAR_NAME_SPACE = ROOT_NAMESPACE + "/npar";

            VsInet vsInetAddr = assoc.getContainer().getAddress();
            VsWbemUserPassword cred = getDataImporter().getWbemCredentials(assoc);
            VsWbemResult[] out = getWbemInstances(vsInetAddr, cred, LOCAL_NPAR_OBJECT_PATH, NPAR_NAME_SPACE);
            if (out.length <= 0) {
                return false;
            } else {
                return true;
            }
        }
        catch (VsWbemException wex) {
            // The error ID is compared instead of the message. Not-supported and not-found both
            // mean the namespace is absent, so the answer is "not a partition"; any other WBEM
            // error propagates to isPmanNpar.
            CIMException cex = wex.getCIMException();
            String cexID = cex.getID();
            // Rely on a couple of non-localized constant string IDs from the CIMException.
            if (("CIM_ERR_NOT_SUPPORTED".equals(cexID)) || ("CIM_ERR_NOT_FOUND".equals(cexID))){
                // If the class namespace isn't installed, then we're not an NPAR.
                return false;
            } else {
                // Rethrow the caught *UNRECOGNIZED* exception
                throw wex;
            }
        }

    }

    /**
     * Probes at most once per host, and only after pmanViewNode exists; before that it returns the
     * cached false. Any exception returns false without marking the check done, so the next call
     * probes again.
     */
    private boolean isPmanNpar() {
        if (!checkedPmanIsNpar && pmanViewNode != null) {
            try {
                pmanIsNpar = systemIsNpar(pmanViewNode.getAssociation());
                checkedPmanIsNpar = true;
            }
            catch(Exception ex) {
                return false; // pmanIsNpar is false by default. Don't set checkedPmanIsNpar = true
            }
        }
        return pmanIsNpar;
    }

    
    /**
     * Version check first, so an unsupported host throws before any container is recorded. One
     * repository query by collection name returns the host and its guests, keyed by name. The host
     * entry is taken by pmanName, and the remaining HPVMGUEST containers become guest view nodes.
     * The host node is built before the guests because each guest node takes it as parent.
     */
    protected synchronized void updateContainerListCleansweep() throws Exception {

		final Locale locale = vsSession.getLocale();
        checkPmanOSVersion();
		// do pman
		final VsCollectorFacadeable database = vsSession.getCollectorFacade();
		VsCriterion criterion = new VsCriterionForVmmgr();
		criterion.setCollectionName (pmanName);		

        // Make the VsContainer model here
        Map<String,VsContainer> nodeMap = database.getContainers(criterion);
        VsContainer pmanContainer = nodeMap.get (pmanName);

        // Attach Workload to the Host container
		VsWorkloadManager wlManager = database.getSessionObjs().getWorkloadManager();
		// The host and every guest get their default workload from the session's workload manager;
		// a VsAssociation pairs a container with that workload.
		VsWorkload pmanWorkload = wlManager.determineDefaultWorkload(pmanContainer);
		VsAssociation pmanAssoc = new VsAssociation(pmanContainer, pmanWorkload);
		
		pmanContainers.add(pmanAssoc);
		
		// The cast relies on the session's data importer being a VmCSDataImportFacade in this
		// mode; any other importer would fail with ClassCastException here.
		VmCSDataImportFacade dataImporter = (VmCSDataImportFacade)getDataImporter();
		dataImporter.updateHostContainer(pmanAssoc.getContainer());

		pmanViewNode = new PmanViewNode(pmanAssoc, locale);
        // Must follow the PmanViewNode construction, because isPmanNpar does nothing while
        // pmanViewNode is null.
        pmanViewNode.setNpar(isPmanNpar());

		// now do guests
        initializeVmMaps(nodeMap.size());
        for (VsContainer container : nodeMap.values()) {
             // Everything else in the result, including the host itself, is skipped here.
             if (container.isA(VsContainer_t.HPVMGUEST)) {

                dataImporter.updateGuestContainer(container);
                VsWorkload workload = wlManager.determineDefaultWorkload(container);
                VsAssociation association = new VsAssociation(container, workload);
                VmViewNode vm = new VmViewNode(association, locale, pmanViewNode);
                addVmToMaps(vm);
            }
        }
	}
    
	/**
	 * Runs under updateContainerList's lock. An unsupported host OS or HPVM version throws from
	 * checkPmanOSVersion and leaves no container recorded.
	 */
	protected void updateContainerListHPSIM() throws Exception {
		final Locale locale = vsSession.getLocale();
		// A name the facade cannot resolve aborts the rebuild with a message key as the exception
		// text.
		VsAssociation pmanAssoc = collectorFacade.getAssociation(pmanName);
		
		if (pmanAssoc == null) {
			throw new Exception("invalid.vmhost.error.label");
		}
		
		// Recorded before the version check because, outside SMH mode, getWbemInstancesFromPman
		// takes the address and credentials from pmanContainers.get(0). Without this entry the
		// version queries would get a null address.
		pmanContainers.add(pmanAssoc);
		try {
			checkPmanOSVersion();
		} catch (VsCollectionException ex) {
			pmanContainers.clear();
			throw ex;
		}
		
		VsContainer pmanContainer = pmanAssoc.getContainer();
		VsInet pmanAddress = pmanContainer.getAddress();
		String pmanHostName = pmanAddress.getHostname();

		pmanViewNode = new PmanViewNode(pmanAssoc, locale);
		
		// find parent container and GVs
		VsCriterion criterion = new VsCriterionForVmmgr();
		// The host's relationships serve two lookups: the first relationship whose child is the
		// host gives the parent, and the HPVMGuestToHPVMHost relationships give the related guest
		// associations.
		Collection<VsRelationship> relationships = collectorFacade.getRelationships(criterion, pmanContainer);
		VsAssociation parentAssociation = getParentAssociation(relationships, pmanContainer);
		Collection<VsAssociation> childAssociations = getChildAssocations(relationships);
		if (parentAssociation != null) {
			pmanParentViewNode = new VcContainerViewNode(parentAssociation, locale);
		}

        // The container type is checked first, so the WBEM probe runs only when the type does not
        // already say NPAR.
        pmanViewNode.setNpar(   pmanContainer.isA(VsContainer_t.NPAR) ||
                                isPmanNpar());

		// The credentials for guest discovery come from a newly created import facade; the cast to
		// VsHpsimDataImportFacade further down relies on this facade's concrete type.
		VsDataImportFactory fact = new VsDataImportFactory();
        VsDataImportFacade facade = fact.createImportFacade();
		VsWbemUserPassword creds = facade.getWbemCredentials(pmanAssoc);
		

		/*
		 * do a discovery, to see what guests are running. match the discovered guests by UUID
		 * against the guests already related to this host; a matching entry is updated, any
		 * other discovered guest is resolved as missing.
		 */
		
		Collection<VmGuest> discoveredGuests = discoverGuests(pmanAssoc, creds);
		// childAssociations are the existing associations in the container
		HashMap<String, VmGuest> missingGuests = new HashMap<String, VmGuest>();
		// guestsInSim maps a lower-cased HPVM UUID to an already related guest. Related guests
		// with no UUID go straight to extraGuestsInSim. Example: related A with UUID u1 and B with
		// none, discovered u1 and u2. A is refreshed and kept, u2 goes to missingGuests, and B
		// stays in the extra list.
		HashMap<String, VsAssociation> guestsInSim = new HashMap<String, VsAssociation>();
		List<VsAssociation> extraGuestsInSim = new ArrayList<VsAssociation>();
		List<VsAssociation> guestAssociations = new ArrayList<VsAssociation>(); 
		
		for (VsAssociation childAssoc : childAssociations) {
			String uuid = getHpvmUUID(childAssoc);
			if (uuid != null) {
				guestsInSim.put(uuid, childAssoc);
			}
			else {
				extraGuestsInSim.add(childAssoc);
			}
		}
 
		for (VmGuest guest : discoveredGuests) {
			// The VmGuest name is the UUID. Keys from getHpvmUUID are lower-cased and HashMap
			// lookup is case-sensitive, so a discovered name with upper-case letters is treated as
			// missing.
			String guestUUID = guest.getName();
			VsAssociation guestAssoc = guestsInSim.get(guestUUID);
			if (guestAssoc != null) {
				// not missing!
				VmCSDataImportFacade.updateGuestContainer(guestAssoc.getContainer(), pmanHostName, guest);
				// Removing matched entries leaves guestsInSim holding only related guests that
				// discovery did not report.
				guestsInSim.remove(guestUUID);
				guestAssociations.add(guestAssoc);
			}
			else {
				// add into missing guests
				missingGuests.put(guestUUID, guest);
			}
		}

		// collect the names of the extra guests in SIM
		StringBuffer s = new StringBuffer("Extra guests in SIM");
        
		// Related guests that were not discovered join the no-UUID guests. Nothing in this list is
		// added to guestAssociations, so none of them gets a view node in this pass.
		extraGuestsInSim.addAll(guestsInSim.values());
		
		// Builds a comma-separated list of their names; iter.hasNext decides the separator, so a
		// null entry at the end can leave a trailing ", ".
		for (Iterator<VsAssociation> iter = extraGuestsInSim.iterator(); iter.hasNext(); ) {
			VsAssociation assoc = iter.next();
			if (assoc == null) {
				// better to skip a null entry then to crash
				continue;
			}
			s.append(assoc.getName());
			if (iter.hasNext()) {
				s.append(", ");
			}
		}

        VsHpsimDataImportFacade fsFacade = (VsHpsimDataImportFacade)facade;
        fsFacade.getRawDataImporter();
        
		// now use the missing guests to resolve
		Collection<VsAssociation> addedGuests = resolveMissingGuests(missingGuests, pmanHostName, pmanAssoc);
		
		// The final guest list is the matched related guests plus the resolved missing ones; the
		// maps below are rebuilt from it alone.
		guestAssociations.addAll(addedGuests);
		
		initializeVmMaps(guestAssociations.size());
		for (VsAssociation childAssoc : guestAssociations) {
            VmViewNode vm = new VmViewNode(childAssoc, locale, pmanViewNode);
            addVmToMaps(vm);
        }
        LOG.exit();
    }

    /**
     * Replaces the maps with new objects instead of clearing them. A values view taken earlier
     * keeps showing the old map, while getVmsFromMaps returns the new contents.
     */
    private void initializeVmMaps(int initialSize) {
        vmViewNodeUUIDMap = new HashMap<String, VmViewNode>(initialSize);
        vmViewNodeNameMap = new HashMap<String, VmViewNode>(initialSize);
        vmViewNodeContainerMap = new HashMap<String, VmViewNode>(initialSize);
    }

    /**
     * Empties the existing maps, unlike initializeVmMaps, so views taken earlier see the change.
     */
    private void clearVmMaps() {
        vmViewNodeUUIDMap.clear();
        vmViewNodeNameMap.clear();
        vmViewNodeContainerMap.clear();
    }
    
    /**
     * One node goes in under three keys. A later node with an equal key replaces the earlier one
     * only in that map. Example: two guests with the same guest name but different UUIDs both stay
     * in the UUID map, but only the second is in the name map.
     */
    private void addVmToMaps(VmViewNode vm) {
        vmViewNodeUUIDMap.put(vm.getGuestUUID(), vm);
        vmViewNodeNameMap.put(vm.getGuestName(), vm);
        vmViewNodeContainerMap.put(vm.getName(), vm);
    }

    /**
     * Removes by each node's own keys; if another node has replaced it under a shared key, that
     * other node is removed from that map as well.
     */
    private void removeVmsFromMaps(Collection<VmViewNode> vmsToRemove) {
        for (VmViewNode vm : vmsToRemove) {
            vmViewNodeUUIDMap.remove(vm.getGuestUUID());
            vmViewNodeNameMap.remove(vm.getGuestName());
            vmViewNodeContainerMap.remove(vm.getName());
        }
    }
    
    /**
     * Returns the live values view of the UUID map, not a copy. Changing the maps while iterating
     * it throws ConcurrentModificationException, which is why updateGuestInfo collects deletions
     * first.
     */
    private Collection<VmViewNode> getVmsFromMaps() {
        return vmViewNodeUUIDMap.values();
    }
    
	/**
	 * Given a collection of relationships, get all associations for the guests in that collection.
	 * @param relationships
	 * @return the associations of the guest containers
	 */
	private Collection<VsAssociation> getChildAssocations(Collection<VsRelationship> relationships) {
		// Only HPVMGuestToHPVMHost relationships count, and their child is the guest. A child
		// whose workload lookup fails is dropped because getAssociation returns null.
		ArrayList<VsAssociation> result = new ArrayList<VsAssociation>();
		VsRelationshipType hpvmType = VsRelationshipTypeMap.getInstance().get("HPVMGuestToHPVMHost");
		for (VsRelationship relationship : relationships) {
			if (relationship.getType().equals(hpvmType)) {
				VsContainer container = relationship.getContainerChild();
				VsAssociation association = getAssociation(container);
				if (association != null) {
					result.add(association);
				}
			}
		}
		
		return result;
	}
	
	private VsAssociation getAssociation (VsContainer container) {
		try {
			// Uses the process-wide VsWorkloadManager.getInstance rather than the session's
			// manager used in the SMH workflow.
			VsWorkloadManager manager = VsWorkloadManager.getInstance();
			VsWorkload workload = manager.determineDefaultWorkload(container);
			VsAssociation association = new VsAssociation(container, workload);
			return association;
		} catch (VsRepositoryException e) {
			// A repository failure is logged and turned into null; callers skip or ignore the
			// container.
			LOG.exception(e, true);
			return null;
		}
	}


	private VsAssociation getParentAssociation(Collection<VsRelationship> relationships, VsContainer pmanContainer) {
		// Returns the parent of the first relationship, in iteration order, whose child equals the
		// host; if none matches, the host has no parent node.
		for (VsRelationship relationship : relationships) {
			if (relationship.getChild().equals(pmanContainer)) {
				VsContainer parent = relationship.getContainerParent();
				return getAssociation(parent);
			}
		}
		return null;
	}
    
    /**
     * Resolves the guest's admin address through InetAddress. When a literal IP address cannot be
     * reverse-resolved, getHostName returns the address text itself, so the result can be an IP
     * string rather than null. Null comes back only for an empty address or an
     * UnknownHostException.
     */
    private String getAdminHostname(VmGuest guest) {
    	String hostName = null;
    	
    	String adminAddress = guest.getAdminAddress();
    	if ((adminAddress != null) && (adminAddress.length() > 0)) {
    		try {
    			InetAddress address = InetAddress.getByName(adminAddress);
    			hostName = address.getHostName();
    		} catch (UnknownHostException e) {
				LOG.debug("Failed to get hostname for guest " + guest.getElementName() + " using: " + adminAddress + "." );
			}
        }
    	
    	return hostName;
    	
    }
	
	/**
	 * Returns the HPVM_UUID attribute lower-cased, for example "ABC-12" becomes "abc-12". A null
	 * association, container or attribute, or an empty value, all give null. Lower-casing lets the
	 * same guest reported with different case match.
	 */
	private String getHpvmUUID(VsAssociation assoc) {
		String uuid = null;
				
		if (assoc == null) return uuid;
		if (assoc.getContainer() == null) return uuid;
		
		VsAttribute attr = assoc.getContainer().getAttributeSet().getAttribute(VsContainerAttribute_t.HPVM_UUID);
		if (attr != null) {
			uuid = attr.getAsString();
			if (uuid != null) {
				if (uuid.length() == 0) {
					uuid = null;
				}
				else {
					uuid = uuid.toLowerCase();
				}
			}
		}
		
		return uuid;
	}
	
	/* 
	 * Searches the extra guests linearly; a guest that is not booted locally
	 * must also match by UUID.
	 */ 
	private VsAssociation getAssociation(VmGuest guest, Collection<VsAssociation> extraGuestsInSim) {
		// The loop does not stop at a match, so the last matching extra guest wins. A match needs
		// an equal host name or element name. A guest that is running locally in its OS needs
		// nothing more; any other guest must also match by UUID.
		VsAssociation assoc = null;
		// still need to compare admin address
		String guestHostName = getAdminHostname(guest); 
		String guestName = guest.getElementName();
		String guestUUID = guest.getName();
		boolean guestIsBootedLocally = isLocalAndInOs(guest);

		/*
		 * try to find in existing SIM list
		 */
		for (VsAssociation extraAssoc : extraGuestsInSim) {
			// matchesHostName accepts a fully qualified guest host name whose first label equals
			// the short name on record.
			if  (	(matchesHostName(guestHostName, extraAssoc.getHostname())) ||
					(matches(extraAssoc.getName(), guestName))	) {
				if (guestIsBootedLocally || matches(getHpvmUUID(extraAssoc), guestUUID)) {
					// we have a winner
					assoc = extraAssoc;	
				}
			}
		}
		
		// A matched entry is removed from the list, so a second discovered guest cannot claim the
		// same association.
		if (assoc != null) {
			extraGuestsInSim.remove(assoc);
		}
		else if (guestHostName != null) {
			/*
			 * if the search doesn't find it in the SIM list, call containermgr.
			 */
			List<String> nodeNames = new ArrayList<String>(1);
			nodeNames.add(guestHostName);
			Collection<VsAssociation> result;
			try {
				result = collectorFacade.getAssociations(nodeNames);
				// Falls back to the facade's lookup by host name and takes the first returned
				// association. The UUID check still applies unless the guest is running locally in
				// its OS; a lookup failure is logged and gives null.
				if (result.size() > 0) {
					assoc = result.iterator().next();
					if (!guestIsBootedLocally) {
						if (!matches(getHpvmUUID(assoc), guestUUID)) {
							assoc = null;
						}
					}				
				}
			} catch (VsRepositoryException e) {
				LOG.debug("containermgr lookup failed for association " + guestName + " using: " + guestHostName + "." , e);
			}
		}		

		return assoc;
	}
	

	/**
	 * A null first argument never matches; a null second argument with a non-null first also gives
	 * false, because equalsIgnoreCase(null) is false.
	 */
	protected static boolean matches(String a, String b) {
		return (a != null && a.equalsIgnoreCase(b));
	}

	/**
	 * Compares ignoring case. If that fails and the first name has a dot, the part before the
	 * first dot is compared to the second name. Example: "a.b" against "A" is true, but "a"
	 * against "a.b" is false, because only the first argument is shortened. With a dotted first
	 * argument and a null second argument, the last comparison throws NullPointerException.
	 */
	protected static boolean matchesHostName(final String hostname, final String assocHostname) {

		if (hostname == null) {
			return false;
		}
		if (hostname.equalsIgnoreCase(assocHostname)) {
			return true;
		}
		else {
			int dotIndex = hostname.indexOf('.');
			if (dotIndex >= 0) {
				String shortName = hostname.substring(0, dotIndex);
				return assocHostname.equalsIgnoreCase(shortName);
			}
		}
		return false;
	}
	

    /**
     * Each missing guest gets a cached or newly created association, and the new map then replaces
     * the whole cache. Example: cache {u1,u2} and missing {u2,u3} reuse u2, create u3, and forget
     * u1. A repository exception from any guest stops the loop and leaves the old cache in place.
     */
    private Collection<VsAssociation> resolveMissingGuests(Map<String, VmGuest> missingGuestsMap, String pmanHostName, VsAssociation pmanAssoc) throws VsRepositoryException {
		Collection<VmGuest> guests = missingGuestsMap.values();
		HashMap<String, VsAssociation> newGuests = new HashMap<String, VsAssociation>(guests.size());
		for (VmGuest guest : guests) {
			VsAssociation assoc = resolveMissingGuest(pmanAssoc, pmanHostName, guest);
			newGuests.put(guest.getName(), assoc);
		}

		// cache and return the newly created and resolved guests
		privateAssocCache = newGuests;
		
		return newGuests.values();
	}
	
	/**
	 * Reuses the cached association of a missing guest or creates a new one
	 * @param guest
	 * @return the guest association
	 */
	private VsAssociation resolveMissingGuest(VsAssociation pmanAssoc, String pmanHostName, VmGuest guest) throws VsRepositoryException {
		// resolve the guest association
		VsAssociation assoc = privateAssocCache.get(guest.getName());

		// A cached association is refreshed with the new guest data and its default workload
		// recalculated, rather than recreated, so view nodes keep pointing at the same association
		// object.
		if (assoc != null) {
			VmCSDataImportFacade.updateGuestContainer(assoc.getContainer(), pmanHostName, guest);
			VmCSDataImportFacade.updateDefaultWorkload(assoc);
		}
		else {
			assoc = VmCSDataImportFacade.createGuestAssociation(pmanHostName, guest);
		}

		return assoc;
	}


    /**
     * Does nothing in SMH mode or for a null or empty UUID list. The session user must hold the
     * remove tool's authorization for the current host. The deletion itself then runs through a
     * separate admin importer with a fresh VsAuthInfo. Any Throwable is logged, not rethrown, and
     * an update is requested in every case that gets past the first check.
     */
    public void deleteGuestsFromFramework(Collection<String> guids) {
     

        if (inSMH() || guids == null || guids.size() <= 0) {
            return;
        }
        
        try {
            VsDataImportFactory fact = new VsDataImportFactory();
            VsHpsimDataImportFacade facade 
                = (VsHpsimDataImportFacade)fact.createImportFacade();
            VsAuthInfo auth = getSessionObjs().getAuth();
            List<String> vmhost = new ArrayList<String>(1);
            vmhost.add(getPmanName());
            String tool = VmRemoveTask.getToolName();
            if (!facade.isAuthorizedForTool(auth, tool, vmhost)) {
               LOG.error("Cannot delete VM guests from HP SIM without authorization.");
               LOG.debug("Cannot delete VM guests from HP SIM without authority for " + tool);
            } else {
                    
                VsRawDataImporter adminImporter 
                    = VsDataImportFactory.createAdminRawImporter();
                VsAuthInfo adminAuth = new VsAuthInfo();
                // connect and disconnect are paired through the inner finally, so the admin
                // session is closed even when deleteNodes throws.
                adminImporter.connect(adminAuth);

                // deleteNodes expects an array
                String[] guidsArray = guids.toArray(new String[guids.size()]);

                try {
                    adminImporter.deleteNodes(adminAuth, guidsArray);
                
                    VsCollectorFacadeable collect = getSessionObjs().getFacade();
                    // The facade caches are cleared only after deleteNodes succeeds; they are not
                    // cleared on failure.
                    collect.clearCaches();
                } finally {
                    adminImporter.disconnect(adminAuth);
                } 
            }
        } catch (Throwable ex) {
            LOG.error("Cannot remove VM guests from HP SIM.");
            LOG.debug("Cannot remove VM guests from HP SIM: " + ex.getMessage());
        } finally {
            requestUpdate();
        }
    }

    /**
     * Asks the framework to re-identify the host by its container name, taken from the view node.
     * Returns without requesting an update in SMH mode or when no host view node exists. Errors
     * are logged and an update is requested afterwards either way.
     */
    public void reidentifyVmHostInFramework() {
        
        if (inSMH()) {
            return;
        }

		PmanViewNode pman = getPmanContainerViewNode();
		if (pman == null) {
			return;
		}
		String pmanName = pman.getContainer().getName();

        try {
            VsDataImportFactory fact = new VsDataImportFactory();
            VsHpsimDataImportFacade facade 
                = (VsHpsimDataImportFacade)fact.createImportFacade();
            VsAuthInfo auth = getSessionObjs().getAuth();
            ArrayList<String> nodes = new ArrayList<String>(1);
            nodes.add(pmanName);
            facade.reidentifyNodes(auth, nodes);
        }
        catch (Exception ex) {
            LOG.log(ex.getMessage());
        } finally {
            requestUpdate();
        }
    }

	/**
	 * A guest is considered booted and local if all three conditions are met:
	 * 1) isInOS == True
	 * 2) isStartedRemotely == False
	 * 3) isStarted == True
	 */
	 
	private boolean isLocalAndInOs(VmGuest guest) {
		// Each Boolean that is null counts as false. Example: started true, started-remotely null
		// and in-OS true gives true; any null in started or in-OS gives false.
		boolean result = false;
		
		Boolean startedRemotelyBool = guest.isStartedRemotely();
		boolean startedRemotely = startedRemotelyBool != null && startedRemotelyBool.booleanValue();
		
		Boolean isOnBool = guest.isStarted();
		boolean isOn = isOnBool != null && isOnBool.booleanValue();

		Boolean isInOSBool = guest.isInOS();
		boolean isInOS = isInOSBool != null && isInOSBool.booleanValue();

		result = !startedRemotely && isOn && isInOS; 
				
		return result;
	}
	
    /**
     * Perform a guest discovery action on the vmhost and return a Collection of VmGuest
     * @param hostAssoc The association of the vm host to perform the discovery on
     * @param creds The WBEM credentials
     * @return A Collection of VmGuest
     * @throws VsCollectionException 
     */
    public Collection<VmGuest> discoverGuests(VsAssociation hostAssoc, VsWbemUserPassword creds) throws VsCollectionException
    {
        // The assert only runs with assertions enabled; otherwise a null association fails with
        // NullPointerException on the next line.
        assert hostAssoc != null;
        VsContainer hostContainer = hostAssoc.getContainer();
        VsInet hostAddress = hostContainer.getAddress();
        String hostName = hostAddress.getHostname();

        VmCSRawDataImporter rawImporter = new VmCSRawDataImporter();
		try {
			// Discovery failures are logged and rethrown; any exception that is not a
			// VsCollectionException is wrapped in one, so callers only have to handle that type.
			rawImporter.discover(hostAddress.getInetAddress(), creds);
		} catch (VsCollectionException ce) {
			LOG.error("Discovery failed for hostname: " + hostName);
			LOG.debug("Discovery failed for hostname: " + hostName, ce);
	    	throw ce;
		} catch (Exception ex) {
			LOG.error("Discovery failed for hostname: " + hostName);
			LOG.debug("Discovery failed for hostname: " + hostName, ex);
			throw new VsCollectionException(ex);
		}
		
		VsVmHost host = rawImporter.getHost();
        // As a side effect, the host container is refreshed with the host data found during the
        // same discovery before the guests are returned.
        VmCSDataImportFacade.updateHostContainer(hostContainer, hostName, host);

        Map<String, VmGuest> guests = rawImporter.getGuests();
        return guests.values();
    }

	/**
	 * Retrieve the current list of guests
	 * If pmanAssoc is null, the host is looked up by the pman name,
	 * otherwise the address of the pman container is used and the container is updated.
	 * 
	 * @param creds
	 * @param pmanAssoc (can be null)
	 * @return the current guests
	 * @throws VsCollectionException
	 */
    public Map<String, VmGuestInfo> getCurrentGuests(VsWbemUserPassword creds, VsAssociation pmanAssoc) throws VsCollectionException
    {
    	
    	// With an association, the address comes from the host container, and the container is
    	// refreshed afterwards. Without one, pmanName is resolved by DNS and nothing is refreshed.
    	// The log lines always name pmanName, even when the address came from the association.
    	VmRawDataImporter rawImporter = getVmRawDataImporter();
        String hostName;
        Map<String, VmGuestInfo> guests;
        try {
        	InetAddress hostAddress;
        	if (pmanAssoc != null) {
	            VsInet inet = pmanAssoc.getContainer().getAddress();
	            hostName = inet.getHostname();
	            hostAddress = inet.getInetAddress();
	       }
        	else {
        		hostName = pmanName;
        		hostAddress = InetAddress.getByName(pmanName);
        	}
	        guests = rawImporter.getGuestInfo(hostAddress, creds);
        }
        catch (VsCollectionException ce) {
			LOG.error("Discovery failed for hostname: " + pmanName);
			LOG.debug("Discovery failed for hostname: " + pmanName, ce);
	    	throw ce;
		} catch (Exception ex) {
			LOG.error("Discovery failed for hostname: " + pmanName);
			LOG.debug("Discovery failed for hostname: " + pmanName, ex);
			throw new VsCollectionException(ex);
		}

        if (pmanAssoc != null) {
            // getHost is read from the same importer instance that just fetched the guest list;
            // outside SMH mode that instance is new for this call.
            VsVmHost host = rawImporter.getHost();
            VmCSDataImportFacade.updateHostContainer(pmanAssoc.getContainer(), hostName, host);
        }
        return guests;
    }
    
    /**
     * Get the Map of device files to device type information
     *
     * @param creds The WBEM credentials
     * @param pmanAssoc (can be null)
     * @param cdsfs
     * @return A Map of device files to device type information, or null if no pman
     * @throws VsCollectionException 
     */
    private Map<String, VmDeviceTypeInfo> getDeviceInformation(VsWbemUserPassword creds, VsAssociation pmanAssoc, Collection<String> cdsfs) throws VsCollectionException
    {
    	// Returns null for a null association without contacting the host; other failures come
    	// back as VsCollectionException.
    	Map<String, VmDeviceTypeInfo> deviceInfo = null;
    	
    	if (pmanAssoc != null) {
	    	VmRawDataImporter rawImporter = getVmRawDataImporter();
	        try {
		            VsInet inet = pmanAssoc.getContainer().getAddress();
		            InetAddress hostAddress = inet.getInetAddress();
			        deviceInfo = rawImporter.getDeviceInformation(hostAddress, creds, cdsfs);
	        }
	        catch (VsCollectionException ce) {
		    	throw ce;
			} catch (Exception ex) {
				throw new VsCollectionException(ex);
			}
    	}

        return deviceInfo;
    }
    
    /**
	 * Get the device information for disk devices with character device files
	 * (burners or not).  Only the devices that are missing identification are
	 * updated and the results are kept.
     * @param assoc
     * @param burnersOnly  if true, then only disks that are burners are updated, otherwise all 
     * disks that are not present are updated
	 */
    @SuppressWarnings("unchecked")
    public void updateDeviceTypeInfo(VsAssociation assoc, boolean burnersOnly) {

		// Returns without doing anything if the container lacks DISK_DEVICES or DSF_DISK_MAP, or
		// either value is null. For each disk without a type mapping, the first character device
		// file is sent to the host. The answers are attached to the disks through the device file
		// map and added to typeInfoMap. Files the host did not answer for are asked about again
		// next time.
		VsAttributeSet attrSet = assoc.getContainer().getAttributeSet();
		
		VsAttribute attr = attrSet.getAttribute(VmContainerAttribute_t.DISK_DEVICES);
		if (attr == null) {
			return;
		}

		List<VsDiskDevice> diskDevices = (List<VsDiskDevice>) attr.getAsType();
		if (diskDevices == null) {
			return;
		}

		attr = attrSet.getAttribute(VmContainerAttribute_t.DSF_DISK_MAP);
		if (attr == null) {
			return;
		}
		Map<String, VsDiskDevice> dsfMap = (Map<String, VsDiskDevice>) attr.getAsType();
		if (dsfMap == null) {
			return;
		}

		Map<String, VmDeviceTypeInfo> typeInfoMap = null;
		attr = attrSet.getAttribute(VmContainerAttribute_t.HPVM_IO_DEVICE_TYPE);
		if (attr != null) {
			typeInfoMap = (Map<String, VmDeviceTypeInfo>) attr.getAsType();
		}
		// With no stored HPVM_IO_DEVICE_TYPE value, a new map is created, sized to the disk count,
		// and put as that attribute before any lookups run.
		if (typeInfoMap == null) {
			typeInfoMap = new HashMap<String, VmDeviceTypeInfo>(diskDevices.size());
			VsMutableAttributeSet attrs = new VsMutableAttributeSet(attrSet);
			attrs.putAttribute(new VsMutableAttribute(
					VmContainerAttribute_t.HPVM_IO_DEVICE_TYPE, typeInfoMap));
		}
		
		List<String> unknownTypes = new ArrayList<String>(diskDevices.size());
		for (VsDiskDevice disk : diskDevices) {
			// With burnersOnly set, only disks flagged as burners are checked; the rest are left
			// as they are.
			if (burnersOnly && !disk.isBurner()) {
				continue;
			}
			// A null result means the disk already has a mapping or has no character device files
			// at all, so it is not queried.
			String deviceFile = checkDeviceTypeMappings(typeInfoMap, disk);       
			if (deviceFile != null) {
				unknownTypes.add(deviceFile);
			}
		}
		if (unknownTypes.size() > 0) {
			VsWbemUserPassword creds = getDataImporter().getWbemCredentials(assoc);
			try {
				Map<String, VmDeviceTypeInfo> newMap = getDeviceInformation(creds, assoc, unknownTypes);
				// Results are keyed by device file; a device file missing from dsfMap is still
				// recorded in typeInfoMap but sets no disk's type info.
				for (Map.Entry<String,VmDeviceTypeInfo> entry : newMap.entrySet()) {
					VsDiskDevice disk = dsfMap.get(entry.getKey());
					if (disk != null) {
						disk.setDeviceTypeInfo(entry.getValue());
					}
				}
				// This will protect us from calling the DLM repeatedly for the same disk 
				// device in the event that the information cannot be collected
				typeInfoMap.putAll(newMap);
			} catch (VsCollectionException ex) {
				// A collection failure is only logged, so the disks stay unmapped and the next
				// call queries them again.
				LOG.exception(ex);
			}
		}
	}
	
	/**
	 * Check whether this disk device has an entry in the device map 
	 * @param map
	 * @param disk
	 * @return null if the disk device is present in the device map, otherwise the first
	 * device file name of this disk device
	 */
	private static String checkDeviceTypeMappings(Map<String, VmDeviceTypeInfo> map, VsDiskDevice disk) {
		// Walks every device file row. The first file name seen is remembered, and any file
		// already in the map ends the search with null. Example: [[a,b],[c]] with c mapped gives
		// null; with an empty map it gives "a". A disk with no files gives null.
		String firstDeviceFile = null;
		// check for entry in device to target map
		String[][] dsfs = disk.getCharDeviceFiles();
		for (int i=0; i<dsfs.length; i++) {
			String[] deviceFiles = dsfs[i];
			for (int j=0; j<deviceFiles.length; j++) {
				String deviceFileName = deviceFiles[j];
				if (firstDeviceFile == null) {
					firstDeviceFile = deviceFileName;
				}
				VmDeviceTypeInfo info = map.get(deviceFileName);
				if (info != null) {
					return null;
				}
			}
		}
		return firstDeviceFile;
	}

    /**
     * Discovers any existing "missing" guest on this pman, refreshes the state
     * of the known guests and drops the guests that no longer exist.
     */
    public synchronized void updateGuestInfo() throws Exception {

        // Without a host view node there is no host to query. When one exists, the live guest list
        // from the host drives four steps: refresh known guests, drop vanished ones, recalculate
        // workloads, then fetch and add new ones.
        if (pmanViewNode == null) {
            return; // no pman managed
        }
        ArrayList<VmGuestInfo> missingVms = new ArrayList<VmGuestInfo>();
        
        VsAssociation pmanAssoc = pmanViewNode.getAssociation();
        VsWbemUserPassword creds = getDataImporter().getWbemCredentials(pmanAssoc);
        // The result is keyed by guest UUID and is compared against the keys of vmViewNodeUUIDMap.
        // A case difference between the two makes a guest look both new and deleted.
        Map<String, VmGuestInfo> guests = getCurrentGuests(creds, pmanAssoc);
        // re-use the attrs
        for (VmGuestInfo info : guests.values()) {
            VmViewNode vm = getVmViewNodeByUUID(info.getUuid());
            if (vm == null) {
                // a new VM, missing in our cache
                missingVms.add(info);
            } else {
                // Known guests are updated in place with nine state attributes, so their view
                // nodes and associations are kept rather than rebuilt.
                VsMutableAttributeSet attrs = new VsMutableAttributeSet(vm.getContainer().getAttributeSet());
                attrs.putAttribute(new VsMutableAttribute(VsContainerAttribute_t.HPVM_GUEST_NAME, info.getName()));
                attrs.putAttribute(new VsMutableAttribute(VmContainerAttribute_t.HPVM_GUEST_STATE, info.getState()));
                attrs.putAttribute(new VsMutableAttribute(VmContainerAttribute_t.HPVM_NEEDS_ATTENTION, info.needsAttention()));
                attrs.putAttribute(new VsMutableAttribute(VmContainerAttribute_t.HPVM_IS_STARTED, info.isOn()));
                attrs.putAttribute(new VsMutableAttribute(VmContainerAttribute_t.HPVM_IS_STARTED_REMOTELY, info.isStartedRemotely()));
                attrs.putAttribute(new VsMutableAttribute(VmContainerAttribute_t.HPVM_IS_INITIALIZING, info.isInitializing()));
                attrs.putAttribute(new VsMutableAttribute(VmContainerAttribute_t.HPVM_IS_IN_EFI, info.isInEFI()));
                attrs.putAttribute(new VsMutableAttribute(VmContainerAttribute_t.HPVM_IS_IN_OS, info.isInOS()));
                attrs.putAttribute(new VsMutableAttribute(VmContainerAttribute_t.HPVM_IS_DISTRIBUTED, info.isDistributed()));
            }
        }
        
        // Check for deleted guests
        List<VmViewNode> vmsToDelete = new ArrayList<VmViewNode>();
        // Deletions are collected first and removed afterwards, because removing from the map
        // during this loop would throw ConcurrentModificationException.
        for (Map.Entry<String, VmViewNode> entry: vmViewNodeUUIDMap.entrySet()) {
            String uuid = entry.getKey();
            if (!guests.containsKey(uuid)) {
                // this guest doesn't exist anymore so remove the credential
                removeWbemCredentials(uuid);
                vmsToDelete.add(entry.getValue());
            }
        }
        
        // After this, the maps hold only guests the host still reports; new guests are added
        // further down.
        removeVmsFromMaps(vmsToDelete);
        
		 // In SMH mode only the Gwlm data is re-requested. Otherwise the workload cache is
		 // recalculated, then the default workloads of the host and of every remaining guest, so
		 // that removed guests no longer count.
		 if (inSMH()) {
            updatePmanGwlmCollectorData(false);
		 }  else {
            // The workload cache needs to be recalculated after the VM list changes
            collectorFacade.updateWorkloadCache();

            VmCSDataImportFacade.updateDefaultWorkload(pmanViewNode.getAssociation());
            for (VmViewNode vm : getVmsFromMaps()) {
                VmCSDataImportFacade.updateDefaultWorkload(vm.getAssociation());
		    }
        }

        if (missingVms.size() > 0) {
            // fetch the data of the new guests and resolve their associations
            VsContainer pmanContainer = pmanAssoc.getContainer();
            // Each new guest is fetched on its own. A failure is logged and that guest is skipped,
            // so one broken guest does not block the others from being added.
            VsInet pmanAddress = pmanContainer.getAddress();
            String pmanHostName = pmanAddress.getHostname();

            VmRawDataImporter rawImporter = getVmRawDataImporter();
        
            Map<String, VmGuest> missingGuestsMap = new HashMap<String, VmGuest>(missingVms.size());
            for (VmGuestInfo guestInfo : missingVms) {
                try {
                    VmGuest guest = rawImporter.updateGuest(pmanAddress.getInetAddress(), creds, guestInfo.getUuid());
                    missingGuestsMap.put(guestInfo.getUuid(), guest);
                } catch (VsCollectionException ex) {
                    Throwable logMe = null;
                    // We must dig under the hood for the underlying wbem exception
                    if ((ex.getCause() != null) && (ex.getCause() instanceof VsWbemException)) {
                        // The CIM exception inside the wrapped WBEM exception goes to the debug
                        // log when present, because it carries the provider's detail.
                        logMe = ((VsWbemException)ex.getCause()).getCIMException();
                        
                    }
                    LOG.error("Failed to get guest data for " + guestInfo.getName());
                    LOG.debug("Failed to get guest data for " + guestInfo.getName(), 
                            (logMe != null)?logMe:ex );
                }
            }
            
            // resolveMissingGuests replaces privateAssocCache with only these new guests, dropping
            // entries kept from the last full rebuild.
            Collection<VsAssociation> missingAssoc = resolveMissingGuests(missingGuestsMap, pmanHostName, pmanAssoc);

            for (VsAssociation assoc : missingAssoc) {
                VmViewNode vm = new VmViewNode(assoc, vsSession.getLocale(), pmanViewNode);
                addVmToMaps(vm);
            }

            // The VM collector data is requested without waiting, and the workload assignment is
            // recalculated over the enlarged guest set.
            updatePmanVmCollectorData(false);
            pmanViewNode.findAWorkload(getVmsFromMaps());
        }
    }
  
    /**
     * Non-SMH refresh of one guest, done synchronously over WBEM through the host's address and
     * credentials. A null result leaves the container unchanged, and errors are only logged.
     */
    private void updateGuestAttrs(VmViewNode guest) {
		if (pmanViewNode == null) {
			return;
		}
		VsAssociation pmanAssoc = pmanViewNode.getAssociation();
        VsWbemUserPassword creds = getDataImporter().getWbemCredentials(pmanAssoc);
        VsContainer pmanContainer = pmanAssoc.getContainer();
        VsInet pmanAddress = pmanContainer.getAddress();
        String pmanHostName = pmanAddress.getHostname();

        VmRawDataImporter rawImporter = getVmRawDataImporter();
        
        try {
			VmGuest guestData = rawImporter.updateGuest(pmanAddress.getInetAddress(), creds, guest.getGuestUUID());
			if (guestData != null) {
				VmCSDataImportFacade.updateGuestContainer(guest.getContainer(), pmanHostName, guestData);
			}
		} catch (UnknownHostException ex) {
			LOG.exception(ex);
		} catch (VsCollectionException ex) {
			LOG.exception(ex);
		}
		
	}

	/**
	 * Only the SMH credentials manager stores credentials per guest UUID, so a removed guest's
	 * entry is dropped there; in the other mode nothing is done.
	 */
	private void removeWbemCredentials(String uuid) {
		// only needed in smh
        if (inSMH()) {
            VmCSDataImportFacade facade = (VmCSDataImportFacade)getDataImporter();
            VmCSWbemCredentialsManager mgr = facade.getWbemCredentialsManager();
            if (mgr != null) {
                mgr.removeCredential(uuid);
            }
        }
    }
    
    /**
     * The host data is requested first, then the guest data, and the host then picks a workload
     * from the current guest nodes. None of these requests waits for results.
     */
    public synchronized void updateContainerData() throws Exception {
        updatePmanContainerData();
        updateGuestContainerData();
        if (pmanViewNode != null) {
            pmanViewNode.findAWorkload(getVmsFromMaps());
        }
    }

    /**
     * Does nothing until a host is recorded. Three groups tracked by listeners come first, then
     * the untracked utilization request, then Gwlm, which is sent only in SMH mode.
     */
    protected synchronized void updatePmanContainerData() throws Exception {
        if (!pmanContainers.isEmpty()) {
            updatePmanVmCollectorData(false);
            updatePmanLanCollectorData(false);
            updatePmanDeviceCollectorData(false);
            // Now collect the utilization data for the pman
            vsSession.getCollectorFacade().update(pmanContainers, pmanAttributes);
            updatePmanGwlmCollectorData(false);
        }
    }

    /**
     * Only guests that are started and not in EFI are requested. The workload manager's freshness
     * flags are reset first, and the request is still sent when the list is empty.
     */
    protected synchronized void updateGuestContainerData() throws Exception {
        List<VsAssociation> containersToUpdate = new ArrayList<VsAssociation>();
        for (VmViewNode vm : getVmsFromMaps()) {
            if (vm.isStarted(false) && !vm.isInEFI()) {
                containersToUpdate.add(vm.getAssociation());
            }
        }

        // Workload attached to the VM Containers gets invalidated
        VsSessionObjFactory factory = getSessionObjs();
        VsWorkloadManager wlmgr = factory.getWorkloadManager();
        wlmgr.resetDataFreshAndWbemValid();

        // Now collect guest data
        vsSession.getCollectorFacade().update(containersToUpdate, guestAttributes);
    }

    /**
     * In SMH mode the guest state is requested asynchronously and can be waited for up to
     * VM_COLLECT_TIMEOUT. Otherwise updateGuestAttrs refreshes the guest synchronously and wait
     * has no effect.
     */
    public synchronized void updateGuestData(VmViewNode guest, boolean wait) {
        if (inSMH()) {
            updateGuestAttribute(guest, VmContainerAttribute_t.HPVM_GUEST_STATE);
            if (wait) {
                waitForGuestAttribute(guest, VmContainerAttribute_t.HPVM_GUEST_STATE, VM_COLLECT_TIMEOUT);
            }
        } else {
            updateGuestAttrs(guest);
        }
	}

    /**
     * With wait set, the wait runs while this object's lock is held, so every other synchronized
     * method blocks for up to VSWITCH_COLLECT_TIMEOUT.
     */
    public synchronized void updateVswitchData(boolean wait) {
        updatePmanAttribute(VmContainerAttribute_t.HPVM_SWITCHES);
        if (wait) {
            waitForVswitchData();
        }
    }

    /**
     * Returns at once if no switch request exists or it has already finished; the outcome of the
     * wait is not reported.
     */
    public void waitForVswitchData() {
        waitForPmanAttribute(VmContainerAttribute_t.HPVM_SWITCHES, VSWITCH_COLLECT_TIMEOUT);
    }

    public synchronized void updatePmanVmCollectorData(boolean wait) {
        updatePmanAttributes(pmanVmCollectorAttributes);
        if (wait) {
            waitForPmanVmCollectorData();
        }
    }

    public void waitForPmanVmCollectorData() {
        waitForPmanAttributes(pmanVmCollectorAttributes, VM_COLLECT_TIMEOUT);
    }

    /**
     * Both the request and the wait do nothing outside SMH mode.
     */
    public synchronized void updatePmanGwlmCollectorData(boolean wait) {
        if (inSMH()) {
            updatePmanAttributes(pmanGwlmCollectorAttributes);
            if (wait) {
                waitForPmanGwlmCollectorData();
            }
        }
    }

    public void waitForPmanGwlmCollectorData() {
        if (inSMH()) {
            waitForPmanAttributes(pmanGwlmCollectorAttributes, VM_COLLECT_TIMEOUT);
        }
    }

    public synchronized void updatePmanLanCollectorData(boolean wait) {
        updatePmanAttributes(pmanLanCollectorAttributes);
        if (wait) {
            waitForPmanLanCollectorData();
        }
    }

	/**
	 * Sends four separate requests, each with its own listener. With wait set, the waits run one
	 * after another, so the worst case is 30 s plus 3 × 120 s, which is 390 s.
	 */
	public synchronized void updatePmanDeviceCollectorData(boolean wait) {
	    updatePmanAttributes(pmanFsCollectorAttributes);
		updatePmanAttributes(pmanDiskCollectorAttributes);
        updatePmanAttributes(pmanVxvmCollectorAttributes);
        updatePmanAttributes(pmanLvmCollectorAttributes);
		if (wait) {
                waitForPmanDeviceCollectorData();
		}
	}

    public void waitForPmanLanCollectorData() {
        waitForPmanAttributes(pmanLanCollectorAttributes, VM_COLLECT_TIMEOUT);
    }

    public void waitForPmanDeviceCollectorData() {
        waitForPmanAttributes(pmanFsCollectorAttributes, VM_COLLECT_TIMEOUT);
		waitForPmanAttributes(pmanDiskCollectorAttributes, STORAGE_COLLECT_TIMEOUT);
        waitForPmanAttributes(pmanVxvmCollectorAttributes, STORAGE_COLLECT_TIMEOUT);
        waitForPmanAttributes(pmanLvmCollectorAttributes, STORAGE_COLLECT_TIMEOUT);
	}


	/**
	 * Skips the request while an earlier one for the same attribute is still running; a finished
	 * listener is replaced by a new one. Nothing is sent until a host container is recorded.
	 */
	private synchronized void updatePmanAttribute(VsAttribute_t attr) {
        
		if (!pmanContainers.isEmpty()) {
			DataListener listener = pmanListeners.get(attr);
			if (listener != null) {
				if (listener.isCollecting()) {
					// don't update. already doing it
					return;
				}
			}
			List<VsAttribute_t> attrs = new ArrayList<VsAttribute_t>(1);
			attrs.add(attr);
			listener = new DataListener(pmanContainers, attr);
			pmanListeners.put(attr, listener);
			vsSession.getCollectorFacade().update(pmanContainers, attrs, listener);
		}
	}

    /**
     * Like updatePmanAttribute, but the listener is keyed by the attribute collection, so only
     * waitForPmanAttributes with an equal collection finds it.
     */
    private synchronized void updatePmanAttributes(Collection<VsAttribute_t> attrs) {

		if (!pmanContainers.isEmpty()) {
			DataListener listener = pmanListeners.get(attrs);
			if (listener != null) {
				if (listener.isCollecting()) {
					// don't update. already doing it
					return;
				}
			}
			listener = new DataListener(pmanContainers, attrs);
			pmanListeners.put(attrs, listener);
			vsSession.getCollectorFacade().update(pmanContainers, attrs, listener);
		}
	}

	/**
	 * Creates the guest's listener map on first use. A second request for the same attribute is
	 * skipped only while the earlier one is still collecting.
	 */
	private synchronized void updateGuestAttribute(VmViewNode guest, VsAttribute_t attr) {

		String uuid = guest.getGuestUUID();
		Map<Object, DataListener> listeners = guestListeners.get(uuid);
		if (listeners == null) {
			listeners = new HashMap<Object, DataListener>();
			guestListeners.put(uuid, listeners);
		}
		else {
			DataListener listener = listeners.get(attr);
			if (listener != null) {
				if (listener.isCollecting()) {
					// don't update. already doing it
					return;
				}
			}
		}
		List<VsAssociation> guests = new ArrayList<VsAssociation>(1);
		guests.add(guest.getAssociation());
		List<VsAttribute_t> attrs = new ArrayList<VsAttribute_t>(1);
		attrs.add(attr);
		DataListener listener = new DataListener(guests, attr);
		listeners.put(attr, listener);
		vsSession.getCollectorFacade().update(guests, attrs, listener);
	}
	
	/**
	 * Waits only if a listener exists for this attribute and it is still collecting; whether the
	 * collection succeeded is not reported.
	 */
	private synchronized void waitForPmanAttribute (VsAttribute_t attr, int timeout) {

		if (!pmanContainers.isEmpty()) {
			DataListener listener = pmanListeners.get(attr);
			if (listener != null) {
				if (listener.isCollecting()) {
					// wait for it to finish
					listener.waitFor(timeout);
				}
			}
		}
	}

    private synchronized void waitForPmanAttributes(Collection<VsAttribute_t> attrs, int timeout) {

		if (!pmanContainers.isEmpty()) {
			DataListener listener = pmanListeners.get(attrs);
			if (listener != null) {
				if (listener.isCollecting()) {
					// wait for it to finish
					listener.waitFor(timeout);
				}
			}
		}
	}

	/**
	 * A guest with no earlier request, or one whose request already finished, returns at once.
	 */
	private synchronized void waitForGuestAttribute(VmViewNode guest, VsAttribute_t attr, int timeout) {

		Map<Object, DataListener> listeners = guestListeners.get(guest.getGuestUUID());
		if (listeners != null) {
			DataListener listener = listeners.get(attr);
			if (listener != null) {
				if (listener.isCollecting()) {
					// wait for it to finish
					listener.waitFor(timeout);
				}
			}
		}
	}

	/**
	 * Returns a sorted copy, so callers can iterate freely while the maps change.
	 */
	public synchronized Collection<VmViewNode> getVmViewNodes() {
        List<VmViewNode> vmViewNodes = new ArrayList<VmViewNode>(getVmsFromMaps());
		sortNodes(vmViewNodes);
		return vmViewNodes;
	}

	/**
	 * The null check matters because HashMap accepts a null key: a node whose container name was
	 * null would otherwise be returned for a null argument. The same applies to the two lookups
	 * below.
	 */
	public synchronized VmViewNode getVmViewNodeByContainerName(String vmContainerName) {
		if (vmContainerName == null) {
			return null;
		}
        return vmViewNodeContainerMap.get(vmContainerName);
	}
	
	public synchronized VmViewNode getVmViewNodeByName(String vmName) {
		if (vmName == null) {
			return null;
		}
        return vmViewNodeNameMap.get(vmName);
	}
	
	public synchronized VmViewNode getVmViewNodeByUUID(String uuid) {
		if (uuid == null) {
			return null;
		}
        return vmViewNodeUUIDMap.get(uuid);
	}

	/**
	 * These getters are not synchronized and can observe a rebuild in progress on another thread.
	 */
	public String getPmanName() {
		return pmanName;
	}

	public VcContainerViewNode getPmanParent() {
		return pmanParentViewNode;
	}
	
	private void sortNodes(List<VmViewNode> nodes) {
		// sort 
		Comparator<VmViewNode> comparator = new Comparator<VmViewNode>() {
			public int compare(VmViewNode o1, VmViewNode o2) {
				// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha"; a null guest
				// name throws NullPointerException during the sort.
				return o1.getGuestName().compareTo(o2.getGuestName());
			}	
		};
		Collections.sort(nodes, comparator);
	}
	
	public PmanViewNode getPmanContainerViewNode() {
		return pmanViewNode;
	}

	public Date getLastUpdateTime() {
		return lastUpdate;
	}

	public boolean isUpdateRequested() {
		return updateRequested;
	}

    /**
     * Only raises the flag; it is cleared by the next successful updateContainerList.
     */
    public void requestUpdate() {
        updateRequested = true;
    }

	private VsDataImportFacade getDataImporter() {
        return getSessionObjs().getDataImporter();
    }

    private VsSessionObjFactory getSessionObjs() {
        // Casts the facade taken from the session to the concrete VsCollectorFacade to reach its
        // session objects.
        return ((VsCollectorFacade)collectorFacade).getSessionObjs();
    }

    /**
     * SMH mode reuses the importer owned by the session's data importer. Otherwise each call
     * creates a new VmCSRawDataImporter, so host data read after a query must come from the same
     * instance the caller used for that query.
     */
    private VmRawDataImporter getVmRawDataImporter() {
        VmRawDataImporter rawImporter;
        if (inSMH()) {
            VmCSDataImportFacade importer = (VmCSDataImportFacade)getDataImporter();
            rawImporter = importer.getRawDataImporter();
		} else {
            rawImporter = new VmCSRawDataImporter();
		}
        return rawImporter;
    }
	  /*
	 * Obtain the HPVM provider version number via the WBEM provider.
     */
    public String getGuestProviderVersion(VmViewNode vmNode)
        throws VsWbemException, VsInvalidPropertyTypeException,
        VsPropertyNotFoundException {
    
        // Queries the HPVM host class at the guest's own address with the guest's credentials.
        // WBEM and property errors are rethrown. Any other exception, including an empty instance
        // array, is logged and the method returns null; a guest without an address also returns
        // null.
        LOG.enter();
        String gVersion = null;
        try {
            VsInet inet = vmNode.getContainer().getAddress();
            if (inet == null) {
                return null;
            }
            VsWbemUserPassword creds = getDataImporter().getWbemCredentials(vmNode.getAssociation());
            VsWbemResult [] instances = getWbemInstances(inet, 
                    creds, "HPVM_Host", HPVM_NAMESPACE);
            VsVmHost hostResult = new VsVmHost(instances[0]);
            gVersion = hostResult.getProviderVersion();
        } catch (VsWbemException except) {
            throw except;
        } catch (VsInvalidPropertyTypeException except) {
            throw except;
        } catch (VsPropertyNotFoundException except) {
            throw except;
        }
        catch (Exception ex) {
            LOG.exception(ex);
        } finally {
            LOG.exit();
        }
        return gVersion;
    }
	
	/**
	 * The HPVM check runs first and can throw on its own. A failed version query is only logged
	 * and leaves the version null; the static check then returns false without throwing, so the
	 * next call queries again.
	 */
	private void checkPmanOSVersion() throws VsCollectionException {
		checkPmanHPVMVersion();
		if (isPmanOSSupported) {
			return;
		}
		
		if (pmanOSVersion == null) {
			try {
				// we need to query the CIM_OperatingSystem instance's Version property for the version
				VsWbemResult [] instances = getWbemInstancesFromPman("CIM_OperatingSystem", "root/cimv2");
				pmanOSVersion = instances[0].getString("Version");
			} catch (Exception ex) {
				LOG.exception(ex);
			}
		}
		
		isPmanOSSupported = checkPmanOSVersion(pmanName, pmanOSVersion);
	}

    /**
     * String.matches must match the whole string. "B.11.31" passes, while "B.11.11" and "B.11.310"
     * throw VsCollectionException. A null version returns false, meaning "unknown", not
     * "unsupported".
     */
    protected static boolean checkPmanOSVersion(String name, String version) throws VsCollectionException {

		boolean supported = false;
		
    	if (version != null) {
    		final String supportedOSExp = "B\\.11\\.((23)|(31))"; // matches B.11.23 or B.11.31
    		if (!version.matches(supportedOSExp)) {
    			throw new VsCollectionException(new RuntimeException("Integrity VM Manager does not support the version of the operating system (" + version + ") on " + name));
    		}
    		else {
    			supported = true;
    		}
    	} 

    	return supported;
	}

	/**
	 * Same caching pattern as the OS check, but it runs only while checkHPVMVersion is true.
	 */
	private void checkPmanHPVMVersion() throws VsCollectionException {
		if (!checkHPVMVersion) {
			return;
		}
		
		if (isPmanHPVMSupported) {
			return;
		}
		
		if (pmanHPVMVersion == null) {
			try {
				// we need to query the HPVM_Host instance's 
				// MajorVersion.MinorVersion.PatchVersion properties for the version
				VsWbemResult [] instances = getWbemInstancesFromPman("HPVM_Host", "root/cimv2/hpvm");
				// A property missing from the result becomes the text "null" in the concatenation,
				// which fails the 1.20 pattern below.
				String majorVersion = instances[0].getString("MajorVersion");
				String minorVersion = instances[0].getString("MinorVersion");
				String patchVersion = instances[0].getString("PatchVersion");
				// construct a string of the hpvm version from that:
				pmanHPVMVersion = majorVersion + '.' + minorVersion + '.' + patchVersion;
			} catch (Exception ex) {
				LOG.exception(ex);
			}
		}

		isPmanHPVMSupported = checkPmanHPVMVersion(pmanName, pmanHPVMVersion);
	}

    /**
     * "1.20.0" passes, while "1.2.0" or "2.0.1" are rejected unless the preferences hold a
     * capability key that validates. Preferences are loaded on every rejection. A valid key
     * returns true but leaves the caller's support flag set, so later checks are skipped.
     */
    protected static boolean checkPmanHPVMVersion(String name, String version) throws VsCollectionException {

    	boolean supported = false;
    	if (version != null) {
    		final String supportedHPVMExp = "1\\.20\\..+"; // matches 1.20.whatever
    		if (!version.matches(supportedHPVMExp)) {
    		    final VmPreferences prefs = new VmPreferences();
    		    prefs.load();
            	VmCapabilityKey key = new VmCapabilityKey(prefs.getProperty("unlockUnsupportedHPVM"));
            	try {
    				if (key.isValid("vmmgr 2.0")) {
    					return true;
    				}
    			} catch (Exception ex) {
    				LOG.exception(ex);
    			}
    			throw new VsCollectionException(new RuntimeException("Integrity VM Manager does not support the version of the HPVM software (" + version + ") on " + name));
    		}
    		else {
    			supported = true;
    		}
    	} 

    	return supported;
    		
	}
    
    
    /**
     * In SMH mode the address is built from pmanName with resolving enabled, and the credentials
     * come from the credentials manager by name; they stay null if there is no manager. Otherwise
     * the first recorded association supplies both. If no host is set, the address is null and the
     * result is null.
     */
    private VsWbemResult[] getWbemInstancesFromPman(String className, String namespace) throws VsWbemException {
        VsInet inet = null;
        VsWbemUserPassword creds = null;
        if (inSMH()) {
            if (pmanName != null) {
                inet = new VsInet(pmanName, (String)null);
                inet.setDoResolve(true);

                VmCSDataImportFacade facade = (VmCSDataImportFacade)getDataImporter();
                VmCSWbemCredentialsManager mgr = facade.getWbemCredentialsManager();
                if (mgr != null) {
                    creds = mgr.getWbemCredentialsByName(pmanName);
                }
            }
        } else if (!pmanContainers.isEmpty()) {
            VsAssociation assoc = pmanContainers.get(0);
            inet = assoc.getContainer().getAddress();
            creds = getDataImporter().getWbemCredentials(assoc);
        }

        return getWbemInstances(inet, creds, className, namespace);
    }
    
    /**
     * The connection is closed in finally, even when enumeration throws. A null address returns
     * null without connecting.
     */
    private static VsWbemResult[] getWbemInstances(VsInet inet, VsWbemUserPassword creds, String className, String namespace)
    throws VsWbemException {
        if (inet == null) {
            return null;
        }
        
        VsWbemConnection c = null;
        VsWbemResult[] instances = null;
        try {
            c = new VsWbemConnection(inet, creds);
            instances = c.enumerateInstances(className, namespace);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return instances;
    }

    /*
     * Determine the Host UUID by querying the VsHpsim instance
     * Use easier admin-style interface so that an authorized user does
     * not have to enter username/password.
     * @param targetName Hostname of the target
     * @return UUID as a string, null if no identifier for target.
     */

    public String getTargetHostUUID(String targetName) {

        // Runs only outside SMH mode, through the admin remote interface so no user credentials
        // are needed. Only the first node's attributes are searched, and the last UniqueIdentifier
        // match, compared ignoring case, wins. Any error is logged and null is returned.
        String uuid = null;

        if ( !inSMH() ) {
            VsHpsim sim = VsHpsimFactory.createAdminRmiInterface(false);
            MxpiGetNodesResults results = null;

            try {

                results = sim.getNodes(new String [] {targetName});
                if (results != null) {
                    MxpiAttribute[] attrs = results.getNodes()[0].getAttributes();
                    for (int j = 0; j < attrs.length; j++) {
                        MxpiAttribute att = attrs[j];
                        if (att.getName().equalsIgnoreCase("UniqueIdentifier")) {
                            uuid = att.getValue();
                        }
                    }
                }
            }

            catch (Exception e1) {
                LOG.exception(e1);
            }
        }

        return uuid;
    }
}
