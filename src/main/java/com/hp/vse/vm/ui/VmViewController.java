package com.hp.vse.vm.ui;

import com.hp.vse.datamgr.VsCollectorFacade;
import com.hp.vse.datamgr.VsCollectorFacadeable;
import com.hp.vse.exception.VsAuthorizationCheckException;
import com.hp.vse.exception.VsException;
import com.hp.vse.model.VsContainer_t;
import com.hp.vse.session.ControllerBase;
import com.hp.vse.session.VsSession;
import com.hp.vse.session.VsSmhSessionData;
import com.hp.vse.ui.actions.LocalCallAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.ui.glib.SelectedObject;
import com.hp.vse.ui.notifiers.AddSelectionNotifier;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.util.prop.VsServerProperty_t;
import com.hp.vse.vcm.ui.VcContainerViewNode;
import com.hp.vse.vm.containermgr.VmCSDataImportFacade;
import com.hp.vse.vm.containermgr.VmCSWbemCredentialsManager;
import com.hp.vse.vm.containermgr.VmSmhEulaManager;
import com.hp.vse.vm.datamgr.datacollector.VsVmIODevice;
import com.hp.vse.vm.datamgr.datacollector.VsVmSwitch;
import com.hp.vse.vm.ui.gadgets.VmUnauthorizedPageG;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A controller for VM pages.
 */
public abstract class VmViewController extends ControllerBase {

    /** The class logger */
    private static final VsLog LOG =
        VsLog.getInstance(VmViewController.class.getName());

    /** The URL tag for a managed node */
    public static final String PMAN_TAG = "vmhost";

    /** The URL tag for a guest name. */
    public static final String VM_TAG = "vm";
    
    public static final String VSWITCH_TAG = "vswitch";
    
    public static final String IODEVICE_TAG = "iodevice";

    ////////////////////////////////////////////////////////////////////////
    private boolean initialEntry;
    private String selectedVmName;
    private String selectedVswName;
    private String selectedDevicesID;
    private VsSession vsSession;
    private Context context;
    
    /**
     * Constructor
     */
    protected VmViewController() {
    	super();
    	// Read once at construction; inSMH then answers from this flag.
    	inCleansweep = VmDiscovery.inSMH();
    }

    /** true if we are in cleansweep, false if not
     */
    private boolean inCleansweep;

    
    public boolean inSMH() { return inCleansweep; }
    
    public void getNoSelectionErrorMsg(){
		ResourceBundle bundle = 
    			context.getBundle("com.hp.vse.vm.ui.gadgets.Tasks");
	    String msgKey = "Task.NoSelection.HPSIM.error.msg";
	    if(inSMH()){
	    	msgKey = "Task.NoSelection.SMH.error.msg";
	    }
	    
	    context.addError(bundle.getString(msgKey));
    }
    
    /**
     * @return true if this is the initial entry into the VM Manager (with
     * a ;vmhost=xxx parameter), false if not.
     * @see #setInitialEntry
     */
    public boolean isInitialEntry() { return initialEntry; }

    /**
     * Sets the flag to true or false. Controllers that have multiple sub-pages
     * may need to set the initial entry flag to false after the initial entry
     * into the page.
     *
     * @param initialEntry new value for the initial entry flag.
     * @see #isInitialEntry
     */
    protected void setInitialEntry(boolean initialEntry) {
        this.initialEntry = initialEntry;
    }

    /**
     * Stores the given context and session in this controller.
     *
     * @param context the context to use
     * @param session the session to use
     */
    public void update(Context context, VsSession session) {
        this.vsSession = session;
        this.context = context;
    }    

    /**
     * Prepares the controller before a page is displayed; by default this
     * calls updateAll(). Subclasses can override this to add
     * controller-specific initialization.
     */
    protected void updateImpl() {
    	updateAll();
    }

    /**
     * Updates all the VM data that need to be displayed.
     */
    public void updateAll() {
        // Failures are shown on the page rather than thrown. Implicit selections are still
        // refreshed afterwards from whatever discovery data exists.
        try {
            boolean discoveryNeeded = updateContainerList();
            if (discoveryNeeded) {
                updateContainerData();
            }
        } catch (Exception e) {
            displayException(context, e);
        }
        updateImplicitSelections();
    }

    /**
     * A VsException, thrown directly or as the cause, is shown as its localized message. Any other
     * cause shows the generic unknown error. An exception without a cause shows the invalid host
     * message only when its message holds that key; otherwise nothing is shown. Every path logs
     * the exception.
     */
    public static void displayException(Context context, Exception e) {
        ResourceBundle rb =
            context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources");
        if (e instanceof VsException) {
            addError(context, (VsException)e);
            LOG.exception(e);
        } else {
            Throwable cause = e.getCause();
            if (cause != null) {
                if (cause instanceof VsException) {
                    addError(context, (VsException)cause);
                } else {
                    context.addError(rb.getString("unknown.error.label"));
                }
            } else if (e != null && e.getMessage() != null &&
                    e.getMessage().indexOf("invalid.vmhost.error.label") >= 0) {
                context.addError(rb.getString("invalid.vmhost.error.label"));
            }
            LOG.exception(e);
        }
    }

    public static void addError(Context context, VsException e) {
        // The locale is set first so getLocalizedMessage uses the page's locale.
        e.setLocale(context.getLocale());
        context.addError(e.getLocalizedMessage());
    }

	public void updateImplicitSelections() {
		VmDiscovery discovery = getDiscovery();
		PmanViewNode pman = discovery.getPmanContainerViewNode();
	    // Without a host node nothing is selected, including VMs, switches and devices.
	    if(pman == null) return;
        
		/*Select vm Host Container*/
		setImplicitSelection(pman);
		
		/*Select Vm Container*/
		if (selectedVmName != null && selectedVmName.length() > 0){
		    VmViewNode selectedVm = getSelectedVmContainerViewNode();
		    if(selectedVm != null){
				setImplicitSelection(selectedVm);
		    }
		}
		
		/*Select vswitch Container*/
		if (selectedVswName != null && selectedVswName.length() > 0){
		    VsVmSwitch vswitch = pman.getVSwitch(selectedVswName);
		    if(vswitch != null){
				setImplicitSelection(selectedVswName);
		    }
		}
		
		/*Select IODevice Container*/
		if (selectedDevicesID != null && selectedDevicesID.length() > 0){
			// selectedDevicesID is a comma-separated list of name:deviceID entries. Element 1 of
			// each split is taken as the ID, so every entry needs a colon.
			String resource[] = selectedDevicesID.split(",");
			if (resource.length>0){
				for(int i = 0; i < resource.length ; i++){
					String DeviceID[] = resource[i].split(":"); //resource[i] is deviceName:deviceID
					VsVmIODevice device = pman.getIODevicesByDeviceID(DeviceID[1].replace('\\', '/'));
					if(device != null){
						setImplicitIODeviceSelection(DeviceID[1]);
				    }
				}
			}
			
		}
	}
	
	private void setImplicitSelection(VcContainerViewNode node){
		if (node instanceof VmViewNode) {
			//See if we should add the guest node as an implicit selection.
			if (!allowImplicitVmSelection()) {
			    return;
			}
		}
		addSelection(node, true, null);
	}

	private void setImplicitSelection(String vswName){
	    String[] implementsModel = new String[1];
	    implementsModel[0] = "VSWITCH";
	    context.addImplicitSelection(new SelectedObject(
	                vswName,
	                null,
	                implementsModel,
	                vswName));
	}

	private void setImplicitIODeviceSelection(String IODeviceID){
	    String[] implementsModel = new String[1];
	    implementsModel[0] = VsContainer_t.GENERIC.toString();
	    context.addImplicitSelection(new SelectedObject(
	                IODeviceID,
	                null,
	                implementsModel,
	                IODeviceID));
	}
	
    /**
     * Returns true if view should allow implicit selections of VM
     * nodes, false if not.
     * @return true if view should allow implicit selections of VM
     * nodes, false if not.
     */
    protected boolean allowImplicitVmSelection() { return true; }
    
    /**
     * Adds a selection for the given node. If implicitSelection is true,
     * the selection is advisory (ie: the row can be made gray), if false,
     * the row is made active and highlighted.
     * @param node the node to select.
     * @param implicitSelection true if the selection is implicit, false for
     * explicit selection.
     * @param page the page to add an explicit selection to (ignored if
     * implicitSelection is true).
     */
    private void addSelection(VcContainerViewNode node, 
                              boolean implicitSelection, 
                              PageG page) {
        // A copy of the container's types, so the SRDMEMBER adjustment below leaves the container
        // unchanged.
        ArrayList<VsContainer_t> modelList =
            new ArrayList<VsContainer_t>(node.getContainer().getTypes());

        boolean nodeIsSRD;
        boolean containerHasSRDMembershipModel;
        String nodeName;

        // Any node that is not a PmanViewNode must be a VmViewNode, or the cast below fails.
        if (node instanceof PmanViewNode) {
            PmanViewNode pmanViewNode = (PmanViewNode)node;
            nodeIsSRD = pmanViewNode.isSRDMember();
            //get the container name in screen
            //rather than the host name(all lowercase)
            nodeName  = pmanViewNode.getName();
        } else {
            VmViewNode vmViewNode = (VmViewNode)node;
            nodeIsSRD = vmViewNode.isSRDMember();
            //get the guest name, rather than the container name
            nodeName  = vmViewNode.getGuestName();
        }

        containerHasSRDMembershipModel = modelList.contains(
                             VsContainer_t.SRDMEMBER);

        // Keeps SRDMEMBER in the type list exactly when the node reports SRD membership, whatever
        // the container's own types say.
        if (nodeIsSRD) {
            if (!containerHasSRDMembershipModel) {
                modelList.add(VsContainer_t.SRDMEMBER);
            }
        } else if (containerHasSRDMembershipModel) {
            modelList.remove(VsContainer_t.SRDMEMBER);
        }
        if (implicitSelection) {
            Object[] objects = modelList.toArray();
            String[] types = new String[objects.length];
            for (int i = 0; i < objects.length; i++) {
                types[i] = objects[i].toString();
            }
            context.addImplicitSelection(new SelectedObject(
                node.getName(),
                null,
                types,
                nodeName));
        } else {
            // Explicit selections are deferred to page load; page must be non-null on this path.
            page.getContext().getPageLoadNotifier().addNotifier(
                new AddSelectionNotifier(node.getName(), 
                        null, 
                        modelList,
                        nodeName));
        }
    }

    public void addExplicitSelection(VcContainerViewNode node, PageG page) {
        addSelection(node, false, page);
    }

    protected boolean updateContainerList() throws Exception {
        // Request parameters overwrite the stored selections only when present, so a selection
        // from an earlier request carries over to requests that omit it.
        String selectedVmNameArg = context.getParameter("vm");
        if (selectedVmNameArg != null) {
            selectedVmName = selectedVmNameArg;
        }
        
        String vswNameArg = context.getParameter("vswitch");
        if (vswNameArg != null) {
            selectedVswName = vswNameArg;
        }
        
        String IODeviceArg = context.getParameter("iodevice");
        if (IODeviceArg != null) {
            selectedDevicesID = IODeviceArg;
        }
        

        // Stays true only when isDiscoveryNeeded said so. An explicit vmmgrRefreshContainers=true
        // on current data reloads the container list but returns false, so updateAll skips
        // updateContainerData.
        boolean fullDiscoveryNeeded = true;
        if (!isDiscoveryNeeded()) {
            String refreshContainers =
                context.getParameter("vmmgrRefreshContainers");
            if ((refreshContainers == null) || !"true".equals(refreshContainers)) {
                // discovery is still current; save the call
                // to updateContainerList
                if (isCheckGuestsNeeded()) {
                    VmDiscovery discovery = getDiscovery();
                    discovery.updateGuestInfo();
                }
                return false;
            }
            fullDiscoveryNeeded = false;
        }

        // Runs before the EULA and credential checks so the PMAN name is set, from vmhost or the
        // local host, before getPmanName is read below.
        updateNames();
        //If we are in cleansweep and eula is not accepted, call the LocalAction
      	if (inCleansweep && ! VmSmhEulaManager.isEulaAccepted()){
   		    LocalCallAction action = new LocalCallAction("/hpvm/eulaprompt");
            action.perform(context, vsSession);
            return false;
      	}
      	

        String pmanName = getDiscovery().getPmanName();

        if (pmanName == null) {
            return false; /* Abort.  Invalid pmanName */
        }
       	if (inCleansweep) {
      		//we are running in cleansweep - get wbem credentials
            VsCollectorFacade collectorFacade 
                    = (VsCollectorFacade)vsSession.getCollectorFacade();
            VmCSDataImportFacade importFacade = 
                (VmCSDataImportFacade)collectorFacade.
                getSessionObjs().getDataImporter();

            // The credentials manager is created once per session importer. If no credentials file
            // exists yet, the user is sent to the credentials page and this request does no
            // discovery.
            if (null == importFacade.getWbemCredentialsManager()) {
                // initialization not performed yet
            	VmCSWbemCredentialsManager credMgr = initCredentialsManager(vsSession);
                   //detect if there's a PMANCredsFile firstly for wbem connection
                if (! credMgr.credFileExists()) {
		                   // go get wbem credentials for PMAN
		                   LocalCallAction action = 
		                   new LocalCallAction("/hpvm/getcredentials");
		                   action.appendParameter(VmViewController.PMAN_TAG, 
		                           pmanName);
		                   action.perform(context, vsSession);
		                   return false;
                }
            }
        }

    	getDiscovery().updateContainerList();

        return fullDiscoveryNeeded;
    }

    public static VmCSWbemCredentialsManager
    initCredentialsManager(VsSession session) {
        VmCSWbemCredentialsManager credMgr = 
        	new VmCSWbemCredentialsManager(session.getUser());
        VmCSDataImportFacade importFacade = 
        	(VmCSDataImportFacade)
        	((VsCollectorFacade)session.getCollectorFacade()).
            getSessionObjs().getDataImporter();
        importFacade.setWbemCredentialsManager(credMgr);
        return credMgr;
    }

    public VsSession getVsSession() { return vsSession; }

    public Context getContext() { return context; }

    protected VmDiscovery getDiscovery() {
        return VmDiscovery.getInstance(vsSession);
    }

    public void updateContainerData() throws Exception {
    	getDiscovery().updateContainerData();
    }

    protected void updatePmanContainerData() throws Exception {
    	getDiscovery().updatePmanContainerData();
    }
    
    protected void updateGuestContainerData() throws Exception {
    	getDiscovery().updateGuestContainerData();
    }
    
    public void updateVswitchData(boolean forceUpdate){
    	getDiscovery().updateVswitchData(forceUpdate);
    }
    
    public String getPmanName() {
        return getDiscovery().getPmanName();
    }

    public VcContainerViewNode getPmanParent() {
        return getDiscovery().getPmanParent();
    }

    public String getSelectedVmName() {
        VmViewNode node = getSelectedVmContainerViewNode();
        // Prefers the resolved node's guest name; falls back to the raw request value when no node
        // matches.
        return(node != null) ? node.getGuestName() : selectedVmName;
    }
    
    public String getSelectedVswitch(){
    	return selectedVswName;
    }
    
    public String getSelectedIODevice(){
    	return selectedDevicesID;
    }

    /**
     * Returns true if discovery of PMAN data is needed, false if not.
     * @return true if discovery of PMAN data is needed, false if not.
     */
    protected boolean isDiscoveryNeeded() {
        return isDiscoveryNeeded(true);
    }

    protected boolean isDiscoveryNeeded(boolean checkOutdated) {
        // Reset on every call; only a vmhost parameter or a missing PMAN name marks this as the
        // initial entry.
        setInitialEntry(false);
        VmDiscovery discovery = getDiscovery();
        
        // Check for vmhost tag, and if this is the initial entry.
        String pmanName = context.getParameter("vmhost");

        if (pmanName != null) {
            setInitialEntry(true);
            String existingPmanName = discovery.getPmanName();
            // Case-insensitive because updateNames stores the PMAN name lower-cased.
            if ((existingPmanName == null) ||
                !pmanName.equalsIgnoreCase(existingPmanName)) {
                // Name not set or does not match existing PMAN name
                return true;
            }
            // A matching name with no successful discovery yet falls through to the checks below
            // rather than returning false.
            if (discovery.getLastUpdateTime() != null) {
                // PMAN name matches existing, we have had at least one
                // previous successful discovery.
                return false;
            }
            // fall through if discovery never succeeded for the specified PMAN
        }

        if (discovery.getPmanName() == null) {
            // No PMAN name set yet. Go ahead & discover.
            setInitialEntry(true);
            return true;
        }

        return isDiscoveryOutdated(context, discovery, checkOutdated);
    }

    public boolean isDiscoveryOutdated(Context context, VmDiscovery discovery,
            boolean checkOutdated) {
        // Reset on every check, so didRefreshOnly describes only this request. It turns true for
        // vmmgrRefresh=true or an aged-out discovery. It stays false when an update was requested
        // or no update time exists.
        refreshOnly = false;
        String refresh = context.getParameter("vmmgrRefresh");
        if ((refresh != null) && refresh.equals("true")) {
            refreshOnly = true;
            return true;
        } else if (discovery.isUpdateRequested()) {
            return true;
        }
        Date discoveryTime = discovery.getLastUpdateTime();
        if (discoveryTime == null) {
            return true;
        }
        long lastUpdate = discoveryTime.getTime();
        long now = System.currentTimeMillis();
        // Update window is 4.5 minutes
        long timeWindow = 270000L;
        // A discovery is stale once now is strictly later than its update time plus 270000 ms (4.5
        // minutes): updated at t, it is stale at t + 270001. With checkOutdated false, age alone
        // never forces a refresh.
        if (checkOutdated &&
            (now > (lastUpdate + timeWindow))) {
            refreshOnly = true;
            return true;
        }
        return false;
    }

    private boolean refreshOnly = false;

    public boolean didRefreshOnly() { return refreshOnly; }

    /**
     * Returns true if the list of guests should be checked to see if name
     * changes occurred.
     * @return true if guests should be checked, false if not.
     */
    protected boolean isCheckGuestsNeeded() { return true; }

    protected void updateNames() {
        VmDiscovery discovery = getDiscovery();
        String pmanName = getContext().getParameter("vmhost");

        // Stored lower-cased. When neither a vmhost parameter nor a stored name exists, the local
        // host name is used, falling back to the literal localhost.
        if (pmanName != null) {
            // we were passed a target hostname; set PMAN name, which
            // forces a discovery cycle for PMAN data
            discovery.setPmanName(pmanName.toLowerCase());
        } else if (discovery.getPmanName() == null) {
            // Target name not set, and discovery name not set. Default to
        	// local host name.
            try {
                InetAddress localhost = InetAddress.getLocalHost();

                discovery.setPmanName(localhost.getHostName().toLowerCase());
            } catch (UnknownHostException uhe) {
                LOG.error("Could not find local hostname, using 'localhost'");
                discovery.setPmanName("localhost");
            }
        }
    }

    public Locale getLocale() { return vsSession.getLocale(); }

    public PmanViewNode getPmanContainerViewNode() {
    	return getDiscovery().getPmanContainerViewNode();
    }

    public VmViewNode getSelectedVmContainerViewNode() {
        return getVmViewNodeForSelectedVmName(selectedVmName);
    }

    public ArrayList<VmViewNode> getSelectedVmViewNodes() {
        ArrayList<VmViewNode> vmViewNodes = new ArrayList<VmViewNode>();
        if (selectedVmName == null) {
            return vmViewNodes;
        }
        // selectedVmName may hold a comma-separated list. Names with no matching node are dropped,
        // and a null selection gives an empty list.
        String[] vmNames = selectedVmName.split(",");
        for (int i = 0; i < vmNames.length; i++) {
            VmViewNode vmViewNode =
                getVmViewNodeForSelectedVmName(vmNames[i]);
            if (vmViewNode != null) {
                vmViewNodes.add(vmViewNode);
            }
        }
        return vmViewNodes;
    }

    private VmViewNode getVmViewNodeForSelectedVmName(String selectedVmName) {

        // Looks up by container name first, then by name.
        VmViewNode viewNode =
            getDiscovery().getVmViewNodeByContainerName(selectedVmName);
        if (viewNode == null) {
            viewNode = getVmViewNodeByName(selectedVmName);
        }
        return viewNode;
    }

    public VmViewNode getVmViewNodeByName(String name) {
        return getDiscovery().getVmViewNodeByName(name);
    }

    public VmViewNode getVmViewNodeByUUID(String UUID) {
        return getDiscovery().getVmViewNodeByUUID(UUID);
    }

    public Collection<VmViewNode> getVmContainerViewNodes() {
        return getDiscovery().getVmViewNodes();
    }
    
    public ArrayList<VswitchViewNode> getSelectedVswitchViewNodes(){
    	PmanViewNode pmanNode = getPmanContainerViewNode();
    	ArrayList<VswitchViewNode> vswViewNodes = new ArrayList<VswitchViewNode>();
    	
    	if (selectedVswName == null || pmanNode == null) {
            return vswViewNodes;
        }
        // Each listed switch name gets a fresh VswitchViewNode; names unknown to the host are
        // skipped.
        String[] vswNames = selectedVswName.split(",");
        for (int i = 0; i < vswNames.length; i++) {
            String selectedVswName = vswNames[i];
            VsVmSwitch vswitch = pmanNode.getVSwitch(selectedVswName);
            if (vswitch != null){
            	VswitchViewNode vswViewNode = new VswitchViewNode(vswitch);
            	vswViewNodes.add(vswViewNode);
            }
        }
        return vswViewNodes;
    }
    
    public ArrayList<IODeviceViewNode> getSelectedIODeviceViewNodes(){
    	PmanViewNode pmanNode = getPmanContainerViewNode();
    	ArrayList<IODeviceViewNode> IODeviceViewNodes = new ArrayList<IODeviceViewNode>();
    	
    	if (selectedDevicesID == null || pmanNode == null) {
            return IODeviceViewNodes;
        }
        String[] IODevicesListFromURL = selectedDevicesID.split(",");
        for (int i = 0; i < IODevicesListFromURL.length; i++) {
            //each entry is deviceName:deviceID
            String IODevice = IODevicesListFromURL[i];
            String[] IODevicesPair = IODevice.split(":");
            // Backslashes in the ID become forward slashes before lookup, so an ID given as a\b
            // matches a device stored as a/b.
            String deviceId = IODevicesPair[1].replace('\\', '/');
            VsVmIODevice IODeviceItem = pmanNode.getIODevicesByDeviceID(deviceId); // Get the selected device from all devices
            if (IODeviceItem != null){
            	IODeviceViewNode IODeviceViewNode = new IODeviceViewNode(IODevicesPair[0], IODeviceItem);
            	IODeviceViewNodes.add(IODeviceViewNode);
            }
        }
        return IODeviceViewNodes;
    }
    
    public Date getLastUpdateTime() {
        return getDiscovery().getLastUpdateTime();
    }

    /**
     * Creates a new page initialized with the given context and ready for
     * display.
     *
     * @param context the context to use in creating the page
     * @param session the session to use in creating the page.
     * @return The created page
     * @throws IOException if an I/O exception occurs.
     */
    public PageG createPage(Context context, VsSession session)
            throws IOException {
        this.vsSession = session;
        this.context = context;
        
    	// Context and session are stored first because updateImpl and the discovery lookups read
    	// them. Authority is checked after the update, so it uses the PMAN name that discovery has
    	// just set.
    	updateImpl();        
    	
        String pmanName = getPmanName();
        int authority = getHostViewAuthority(pmanName);
        PageG page;
        if (authority == AuthorityCode.AUTHORIZED) {
            page = createPage();
        } else {
            String reason = AuthorityCode.getReason(context, authority);
            page = new VmUnauthorizedPageG(context, pmanName, reason);
        }
        return page;
    }
    
    public abstract PageG createPage() throws IOException;

    public int getHostViewAuthority(String hostname) {
    	 VsSession session = getVsSession();
    	 int code;
    	 // A null host name means discovery has no PMAN, so no authority check is made.
    	 if (null == hostname) {
    	     code = AuthorityCode.NO_HOST;
    	 } else if(inSMH()) {
    	     VsSmhSessionData smhData = VsSmhSessionData.getSmhSessionData(session);
    	     if (smhData == null) {
    	         code = AuthorityCode.NOT_IN_SMH;
    	     } else {
    	         code = smhData.userHasReadAuthority() ? AuthorityCode.AUTHORIZED : AuthorityCode.SMH_UNAUTHORIZED;
    	     }
    	 } else {
    	     Collection<String> nodeNameList = new ArrayList<String>();
    	     nodeNameList.add(hostname);
    	     String vseView = VsServerProperty_t.VIEW_TOOL_NAME.getValue();
    	     VsCollectorFacadeable db = session.getCollectorFacade();
    	     // In SIM a host must be a managed node before tool authorization is asked. A failed
    	     // check maps to UNKNOWN rather than propagating.
    	     try {
    	         if (db.isManagedNode(hostname)) {
    	             code = db.isAuthorizedForTool(vseView, nodeNameList) ? AuthorityCode.AUTHORIZED : AuthorityCode.SIM_UNAUTHORIZED;
    	         } else {
    	             code = AuthorityCode.SIM_UNKNOWN_SYSTEM;
    	         }
    	     } catch (VsAuthorizationCheckException x) {
    	         code = AuthorityCode.UNKNOWN;
    	     }
    	 }
         return code;
    }

    public static class AuthorityCode {
        public static final int UNKNOWN              = 0;  //cannot determine authority
        public static final int AUTHORIZED           = 1;  //authorized to view host
        public static final int SMH_UNAUTHORIZED     = 2;  //not authorized to view host in SMH
        public static final int SIM_UNAUTHORIZED     = 3;  //not authorized to view host in SIM
        public static final int SIM_UNKNOWN_SYSTEM   = 4;  //unknown system in SIM
        public static final int NOT_IN_SMH           = 5;  //not really running in SMH
        public static final int NO_HOST              = 6;  //the hostname argument is bad
        public static final int SMH_NOT_LOCAL        = 7;  //hostname != local host when running in SMH (note that this code is not currently returned)
        private static final int FIRST_CODE          = 0;
        private static final int LAST_CODE           = 7;
        private static final String BUNDLE   = "com.hp.vse.vm.ui.gadgets.Tasks";
        /**
         * Indexed by AuthorityCode value, so the entry order must match the constants 0 through 7.
         * A new code needs a key here and a raised LAST_CODE.
         */
        private static final String keys[]   = {
         "Authority.unknown.msg",
         "Authority.authorized.msg",
         "Authority.smhUnauthorized.msg",
         "Authority.simUnauthorized.msg",
         "Authority.simUnknownSystem.msg",
         "Authority.notInSMH.msg",
         "NoHost.err",
         "Authority.smhNotLocal.msg"
        };

        public static String getReason(Context context, int code) {
            // The assert runs only with assertions enabled; otherwise a code outside 0..7 fails at
            // the array index below.
            assert FIRST_CODE <= code && code <= LAST_CODE : "Unknown authority reason code";
            ResourceBundle bundle = context.getBundle(BUNDLE);
            return bundle.getString(keys[code]);
        }
    }

    public String getNewVmName() {
        // Tries vm001 through vm998 in order and returns the first unused name. i is zero-padded
        // to three digits, so 7 gives vm007, 42 gives vm042 and 123 gives vm123. Returns an empty
        // string when all 998 names exist.
        for (int i = 1; i < 999; i++) {
            String name;
            StringBuffer sb = new StringBuffer("vm");
            if (i < 10) {
                sb.append("00");
            } else if (i < 100) {
                sb.append("0");
            }
            sb.append(Integer.toString(i));
            name = sb.toString();
            if (!doesVmExist(name)) {
                return name;
            }
        }
        return "";
    }

    public boolean doesVmExist(String name) {
        return null != getVmViewNodeByName(name);
    }
}
