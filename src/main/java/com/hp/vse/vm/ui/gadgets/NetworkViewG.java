package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.exception.VsException;
import com.hp.vse.model.VsContainer_t;
import com.hp.vse.model.VsWorkload;
import com.hp.vse.ui.actionviews.ActionView;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.IconG;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.LinkG;
import com.hp.vse.ui.glib.StatusIconG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.vcm.ui.gadgets.NetworkMeterG;
import com.hp.vse.vcm.ui.gadgets.UtilizationMeterG;
import com.hp.vse.vcm.ui.gadgets.UtilizationMeterPopupG;
import com.hp.vse.vm.datamgr.datacollector.VsPciLanDevice;
import com.hp.vse.vm.datamgr.datacollector.VsVmIODevice;
import com.hp.vse.vm.datamgr.datacollector.VsVmSwitch;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmTabbedViewController;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.actionviews.FocusActionView;
import com.hp.vse.vm.ui.actionviews.ViewVswitchActionView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Network BPV.  It shows all the virtual adapters, physical adapters,
 * and virtual switches.  It uses a ConnectionTableG.  Devices are only
 * shown (across columns) if the associated VM is selected (through the
 * object or via the navigation tree).
 * <p>
 * Physical adapters that belong to an APA are shown as an APA stack.
 * A null APA name is interpreted as "not an APA name".
 */
public class NetworkViewG extends BPViewBaseG {

    private static final String SUPPORTS_AVIO_NOTE = "Network.SupportsAvio.note"; //$NON-NLS-1$

    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.VmBPVResources"; //$NON-NLS-1$

    private static final String CTABLE_NAME = "nv_ctable"; //$NON-NLS-1$
    
    private static final int PORTS_LIST_LABEL_MAXCHARS = 18;
    
    private ConnectionTableG ctable;
    
    /**
     * Map of vswitch name to vswitch gadget.
     * Populated by the vswitch gadget creation code
     */
    private HashMap<String, VmDeviceBoxG> vSwitchGadgetMap = new HashMap<String, VmDeviceBoxG>();
    
    /**
     * Map of backing device name to paddapter gadget.
     * Populated by the pAdapter gadget creation code
     * For an APA stack, it will have separate entries for each back device.
     */
   private  HashMap<String, VmDeviceBoxG> pAdapterGadgetMap = new HashMap<String, VmDeviceBoxG>();

   /**
    * List of column one rows.
    */
   List<Gadget> vAdapterGadgets = new ArrayList<Gadget>();
   
   /**
    * List of column two rows.
    */
   List<Gadget> vSwitchGadgets = new ArrayList<Gadget>();
   
   /**
    * List of column three rows.
    */
   List<Gadget> pAdapterGadgets = new ArrayList<Gadget>();
   
   /**
    * Map of rows to the rows they are associated with in the next column.
    */
   HashMap<Gadget, ArrayList<Gadget>> associations = new HashMap<Gadget, ArrayList<Gadget>>();
   
   /**
    * APA Stack groups, keyed by APA name.
    * This is used to add or remove the associated stack
    * from the pAdapterGadgets list.
    */
   private HashMap<String, List<Gadget>> apaGroups = new HashMap<String, List<Gadget>>();

   /**
    * vswitch Stack groups, keyed by vswitch name.
    * This is used to add or remove the associated stack
    * from the vswitchGadgets list.
    */
   private HashMap<String, List<Gadget>> vswitchGroups = new HashMap<String, List<Gadget>>();

   /**
    * Map of color IDs, indexed by vswitch name, then VLAN ID.
    */
   private HashMap<String, Map<Integer,Integer>> colorIdMap = new HashMap<String, Map<Integer,Integer>>();

   /**
    * The next color ID available.
    */
   private int nextColorId = 2;
    
   /**
    * Meter bar width.
    */
   private int meterWidth;
   
   /**
    * Meter bar height.
    */
   private int meterHeight;
   
   /**
    * Vswitch status icon map, indexed by vswitch status value.
    * The value is a status type index.  default unknown
    */
   private static HashMap<Integer, StatusIconG.StatusType> statusMap = new HashMap<Integer, StatusIconG.StatusType>();
   static {
       statusMap.put(0, StatusIconG.StatusType.UNKNOWN);
       statusMap.put(2, StatusIconG.StatusType.NORMAL);
       statusMap.put(10, StatusIconG.StatusType.DISABLED);
       statusMap.put(32768, StatusIconG.StatusType.WARNING);
   }

   /**
    * Name of VM host (pman), or null if none.
    */
   private String myVmHost = null;
   
   /**
    * Name of the selected (focused) VmGuest or null
    */
   private String myVmGuest = null;
   
   /**
    * Name of the selected (focused) Vswitch or null
    */
   private String myVswitch = null;
   
   /**
    * The pman node, corresponding to myVmHost.
    */
   private PmanViewNode pmanNode;
   
   /**
    * To get meter data for pAdapters.
    */
   private VsWorkload pmanWorkload;
   
   /**
    * Back device names of the host's Physical Adapters that support AVIO.
    */
   private Set<String> avioDevs = new TreeSet<String>();
   
   /**
    * Map, keyed by back device name, of APA components that are used
    * directly as a vswitch backing device (and so are not valid APA
    * components), to the name of that vswitch.
    * These components are shown with a warning and with the color of
    * the vswitch they back.
    */
   private Map<String, String> apaComponentBackDevs = new TreeMap<String, String>();

   /**
    * Map from an invalid APA component gadget to its containing APA gadget.
    */
   private Map<VmDeviceBoxG, VmDeviceBoxG> containingApaGadget = new HashMap<VmDeviceBoxG, VmDeviceBoxG>();

   private ResourceBundle bundle;

    /**
     * Constructs a "Network" view for the local node
     * @param controller  the view controller
     * @param focus the name of the focused device.
     */
    public NetworkViewG(VmTabbedViewController controller, String focus, boolean firstTime) {
        this(controller, focus, null, null, firstTime);
    }

    /**
     * Constructs a "Network" view for the local node
     * @param controller  the view controller
     * @param focus the name of the focused device.
     * @param vmName    If non-null, only show devices for this VM
     * @param vswitchName   If non-null, only show devices for this vswitch
     */
    public NetworkViewG(VmTabbedViewController controller, String focus, String vmName, String vswitchName, boolean firstTime) {
        super("network_view", controller, firstTime); //$NON-NLS-1$
        myVmHost = controller.getPmanName();
        myVmGuest = vmName;
        myVswitch = vswitchName;
        pmanNode = controller.getPmanContainerViewNode();
        if (pmanNode != null) {
            pmanWorkload = pmanNode.getWorkload();
            // Replaces the empty default set; without a pman node no adapter is reported as
            // AVIO-capable.
            avioDevs = pmanNode.getHostAvioLanDevices();
        }
        bundle = controller.getContext().getBundle(BUNDLE);
        // Meter size comes from the resource bundle and must parse as an integer, or
        // Integer.parseInt throws NumberFormatException and the view is not built.
        meterWidth = Integer.parseInt(bundle.getString("NetworkTab.UtilizationMeter.width")); //$NON-NLS-1$
        meterHeight = Integer.parseInt(bundle.getString("NetworkTab.UtilizationMeter.height")); //$NON-NLS-1$
        // The table must be built before the focus is applied, because createNetworkTable is what
        // creates ctable.
        createNetworkTable();
        if (focus != null) {
            ctable.setFocus(focus);
        }
    }
    
    /**
     * Focus a specific device by name.
     * @param context
     * @param focus  device name (like "vmpkt0"), or null for no focus.
     */
    public static void setFocus(Context context, String focus) {
        // Uses the same CTABLE_NAME as the table built here, so this reaches this view's table
        // without holding an instance.
        ConnectionTableG.setFocus(context, CTABLE_NAME, focus);
    }

    /** @see com.hp.vse.ui.glib.BaseViewG#createContents() */
    protected Gadget createContents() {
        return ctable;
    }

    /**
     * Returns the contents, with an unfocus link above-right. Only if there is
     * a focus on a device.
     * @see com.hp.vse.vm.ui.gadgets.BPViewBaseG#createControls()
     */
    protected Gadget createControls() {

        Gadget control = super.createControls();
        Gadget focus = ctable.getFocusGadget();
        // The unfocus link is shown only while some device has focus; otherwise the base controls
        // are returned unchanged.
        if (focus != null) {
            Context context = getContext();
            LinkG showAllLink = new LinkG(context, getName() + "_showall", FocusActionView //$NON-NLS-1$
                    .createUnFocus(context));
            LayoutG layout = new LayoutG(context, getName() + "_controlWrapper", 2, false); //$NON-NLS-1$
            layout.addTableAttr("cellspacing", "0"); //$NON-NLS-1$ //$NON-NLS-2$
            layout.addTableAttr("cellpadding", "0"); //$NON-NLS-1$ //$NON-NLS-2$
            layout.addTableAttr("border", "0"); //$NON-NLS-1$ //$NON-NLS-2$
            layout.setCell(0, 0, control);
            layout.setCell(0, 1, showAllLink);
            return layout;
        } else {
            return control;
        }
    }

    /**
     * Creates the main content, returns.
     * @return
     */
    private ConnectionTableG createNetworkTable() {
        
        // This pass must run before any gadget is built. createApaStack reads
        // apaComponentBackDevs, and a stack can already be created from the VM loop below. It
        // records vswitches whose backing device belongs to an APA but is not the APA itself.
        if(pmanNode != null) {
            List<VsVmSwitch> switches = pmanNode.getVSwitches();
            for( VsVmSwitch switchData: switches ) {
                String backDev = switchData.getHostResource();
                List<VsPciLanDevice> cards = pmanNode.getPciLanDevicesForInterface(backDev);
                if(!cards.isEmpty()) {
                    VsPciLanDevice lanDevice = cards.get(0);
                    String apaName = lanDevice.getApaName();
                    if(apaName != null && !backDev.equals(apaName)) {
                        apaComponentBackDevs.put(backDev, switchData.getElementName());                            
                    } 
                }

            }
        }
        
        // ctable must exist before createDeviceGadgets, which sets alignment and grouping on it.
        ctable = new ConnectionTableG(getContext(), CTABLE_NAME);
        Collection<VmViewNode> vmViewNodes = getController().getVmContainerViewNodes();
        if(vmViewNodes != null) {
            for(VmViewNode vmNode : vmViewNodes) {
                createDeviceGadgets(vmNode);
            }
        }

        // Adds every host vswitch, including ones no VM uses. A vswitch already created from a NIC
        // is reused, and this call only updates its visibility. With a null virtual gadget, no
        // association is recorded.
        if(pmanNode != null) {
            List<VsVmSwitch> switches = pmanNode.getVSwitches();
            for(VsVmSwitch switchData : switches) {
                // With no filter every vswitch is shown. With a vswitch filter only that one is
                // shown. With only a VM filter none is shown here; the VM's own NICs make theirs
                // visible.
                boolean visible = ((myVmGuest == null && myVswitch == null) ||
                        (myVswitch != null && myVswitch.equals(switchData.getElementName())));
                addVSwitchGadget(null, switchData.getElementName(), visible, -1);
            }
        }
        
        // Column order is virtual adapter, vswitch, physical adapter; each association map entry
        // points from one column into the next.
        ctable.addColumn(getResourceString("Network.VirtualAdapter.column.label"), vAdapterGadgets); //$NON-NLS-1$
        ctable.addColumn(getResourceString("Network.VirtualSwitch.column.label"), vSwitchGadgets); //$NON-NLS-1$
        ctable.addColumn(getResourceString("Network.PhysicalAdapter.column.label"), pAdapterGadgets, //$NON-NLS-1$
                true);
        
        // Associations are set once all columns have been added.
        
        Iterator<Gadget> assocIter = associations.keySet().iterator();
        while (assocIter.hasNext()) {
            Gadget source = assocIter.next();
            Collection<Gadget> sourceAssoc = associations.get(source);
            ctable.setAssociations(source, sourceAssoc);
        }
        
        return ctable;
     }
    
    /**
     * Create the device gadgets for a specific VM.
     * @param vmNode VM View Node
     */
    private void createDeviceGadgets(VmViewNode vmNode) {
        
        Context context = getContext();
        String guestName = vmNode.getGuestName();
        // The guest is shown when no VM is selected or this is the selected one
        // (case-insensitive), and, under a vswitch filter, only if one of its NICs uses that
        // vswitch.
        boolean guestVisible = 
            ((myVmGuest == null || 
                    myVmGuest.equalsIgnoreCase(guestName)) &&
                    (isVmVisibleForSelectedSwitch(vmNode)));
        List<VsVmIODevice> networkDevices = vmNode.getNetworkDevices();
        VsWorkload workload = vmNode.getWorkload();
        boolean link = context.isSimPresent();
        boolean isStarted = vmNode.isStarted( false );
        boolean inEFI = vmNode.getOSState( false )==4;
        int meterWidth = this.meterWidth;
        int meterHeight = this.meterHeight;

        // If the VM is not started or is in EFI, the meter is not running.
        boolean meterRunning = (!isStarted) || inEFI ? false : true;

        NetworkMeterG lanUtil = 
            new NetworkMeterG(context, workload, meterWidth, meterHeight, false, true, link, 0, meterRunning, true);
        // The meter is wrapped in a history link only when isSimPresent is true.
        Gadget meterGadget = (link) ? lanUtil.wrapInHistoryLink(false) : lanUtil;
        String remoteStatusString = null;
        // remoteStatusString stays null unless the VM is started remotely.
        if( vmNode.isStartedRemotely()) {
            Object[] args = new Object[]{
                vmNode.getHWStatusString(),
                vmNode.getActiveVmHost()
            };
            remoteStatusString = MessageFormat.format(bundle.getString("RemoteStatus.fmt"), args); //$NON-NLS-1$
        }
        VmDeviceBoxG guest = 
            VmDeviceBoxG.createGuest(context, vmNode, myVmHost,
                meterGadget, (!networkDevices.isEmpty()), (myVmGuest == null), remoteStatusString);

        // The guest row is always in its group, even when hidden, so the grouping and truncator
        // cover the whole stack.
        List<Gadget> group = new ArrayList<Gadget>();
        group.add(guest);
        if(guestVisible) {
            vAdapterGadgets.add(guest);
        }
        ctable.setVerticalAlignment(guest, Gadget.Alignment.BOTTOM);
        
        Iterator<VsVmIODevice> netIter = networkDevices.iterator();
        while (netIter.hasNext()) {
            VsVmIODevice deviceData = netIter.next();
            // When the guest name is "?", the UUID is used as the name prefix. For guest vm1 and
            // device ID 3, childName is "vm13" and SelectedChildName is "vm1:3".
            String childName = (guestName.equals("?") ?  //$NON-NLS-1$
                    vmNode.getGuestUUID() : guestName) + 
                    deviceData.getDeviceID(); 
            String SelectedChildName = (guestName.equals("?") ?  //$NON-NLS-1$
                    vmNode.getGuestUUID() : guestName) + 
                    ":" + 
                    deviceData.getDeviceID(); 
            // Default status: UNKNOWN when the VM is started, DISABLED when not. Only a known PCI
            // LAN device on a started VM refines it to up or down.
            StatusIconG.StatusType status = isStarted ? StatusIconG.StatusType.UNKNOWN : StatusIconG.StatusType.DISABLED;
            String landevid = "bus " + deviceData.getGuestBus() + ", dev " +  //$NON-NLS-1$ //$NON-NLS-2$
                deviceData.getGuestDeviceID() + ", fcn " + deviceData.getGuestFunction(); //$NON-NLS-1$;
            String lanid;
            String meterLanid;

            VsPciLanDevice lanDev = vmNode.getPciLanDevice(deviceData);
            if (lanDev != null) {
                lanid = lanDev.getNetInterface();
                // meterLanid is taken before the AVIO prefix is added, so the meter is keyed by
                // the bare interface name and only the label carries the prefix.
                meterLanid = lanid;

                if( deviceData.isAvio() ) {
                    lanid = getResourceString("Adapter.avio.descr") + " " +  //$NON-NLS-1$ //$NON-NLS-2$
                        lanid;
                }

                if( isStarted ) {
                    status = lanDev.isUp() ? StatusIconG.StatusType.NORMAL : StatusIconG.StatusType.DISABLED;
                }
            } else {
                // With no PCI LAN device, the label falls back to the adapter type text, and the
                // meter is keyed by bus/device/function. For example, bus 0, dev 1, fcn 0 gives
                // "bus:0,dev:1,fun:0".
                lanid = getKeyedString( adapterDescrKeys, deviceData.getGuestAdapterType() );
                meterLanid = "bus:" + deviceData.getGuestBus() //$NON-NLS-1$
                    + ",dev:" + deviceData.getGuestDeviceID() //$NON-NLS-1$
                    + ",fun:" + deviceData.getGuestFunction(); //$NON-NLS-1$
            }
            
            StringG label = new StringG(context, childName + "lbl", lanid); //$NON-NLS-1$
            label.addLineBreak();
            label.append(landevid);

            String vswitchName = deviceData.getHostResource();

            IconG adapterIcon = new VmIconG(context, childName + "_type",  //$NON-NLS-1$
                    VmIconG.Type.ADAPTER, getResourceString("Network.LANAdapter.image.alttext")); //$NON-NLS-1$
            // row focus link
             LinkG focusLink = new LinkG(context, childName + "_filter", //$NON-NLS-1$
                     FocusActionView.createDeviceGadgetFocus(context, 
                             guest.getChildName(childName), lanid));


            Gadget commands = focusLink;
            // Both stay -1 if getPortID throws. The row then shows only the focus link, and takes
            // the vswitch's no-VLAN color.
            int portID = -1;
            int vlanID = -1;
            try {
                portID = deviceData.getPortID();
                MessageFormat portLabelFormat = new MessageFormat(
                        getResourceString("Network.VirtualAdapter.Port.label.format"), //$NON-NLS-1$
                        context.getLocale());
                Object[] portLabelArgs = new Object[]{
                        vswitchName, Integer.toString(portID) };
                StringG portInfo = new StringG(context, childName + "_port", focusLink); //$NON-NLS-1$
                portInfo.append("\u00a0"); //$NON-NLS-1$
                portInfo.append(portLabelFormat.format(portLabelArgs));
                commands = portInfo;
                // The VLAN is found by matching this port in the vswitch's port arrays; -1 means
                // no VLAN or no match.
                vlanID = getVlanID(vswitchName, portID);
            } catch (VsException e) {
                // No port ID, go with nothing.
            }

           String meterName = childName + "_meter"; //$NON-NLS-1$
           int childMeterWidth = this.meterWidth;
           int childMeterHeight = this.meterHeight;
           boolean childMeterRunning = isStarted && !inEFI;
           UtilizationMeterG meter = 
               new NetworkInterfaceMeterG(context, meterName, workload, meterLanid, 
                       childMeterWidth, childMeterHeight, false, childMeterRunning);
           
           UtilizationMeterPopupG popup = meter.wrapInPopup();
           
           // The color ID is keyed by (vswitch, VLAN), the same key the VLAN row or the plain
           // vswitch row uses, so the NIC row and its target share a line color.
           Gadget childGadget = 
               guest.createSelectableChildRow(childName, (getColorId(vswitchName, vlanID)),
                       status, label, adapterIcon, commands, popup.isNecessary() ? popup : meter, 
                       true, VsContainer_t.GENERIC, SelectedChildName,  !netIter.hasNext() );

            group.add(childGadget);
            
            // Under a vswitch filter, only NICs on that vswitch are listed, even for a visible
            // guest.
            boolean vnicVisible = (myVswitch == null || myVswitch.equals(vswitchName));
            if (guestVisible && vnicVisible) {
                vAdapterGadgets.add(childGadget);
            }
            
            // Called for every NIC, visible or not, so the vswitch gadget and this NIC's
            // association always exist. A vswitch first created here while hidden is made visible
            // later by the host loop or another NIC.
            addVSwitchGadget(childGadget, vswitchName, (guestVisible && vnicVisible), portID);
        }
        
        Gadget truncator = createTruncator(guest);
        ctable.setGrouping(group, truncator);
        ctable.setVerticalAlignment(truncator, Gadget.Alignment.TOP);

    }
    
    /**
     * Called from the constructor, this determines if the VM selected 
     * here is visible given the currently selected vswitch.
     * Visible means it has to be visible when myVswitch is null or it must
     * be attached to the vswitch.
     * @param vm
     * @return
     */
    private boolean isVmVisibleForSelectedSwitch(VmViewNode vm) {
        // No vswitch filter means every VM passes. With a filter, a VM without NICs is hidden.
        if(myVswitch == null) {
            return true;
        } 
        List<VsVmIODevice> nics = vm.getNetworkDevices();
        for( VsVmIODevice dev: nics) {
            try {
                if(dev.getHostResource().equals(myVswitch)) {
                    return true;
                }
            } catch (Exception x) {
                // ignore. vswitch is unknown.
            }
        }
        return false;
    }

    /**
     * Returns true if corresponding device supports Avio.
     * @param adapterName
     * @return if corresponding device supports Avio true, otherwise false.
     */
    protected boolean supportsAvio(String adapterName) {
        return (adapterName != null) && avioDevs.contains(adapterName);
    }
    
    /**
     * @param context
     * @param childName
     * @param useTopName in the case of an APA stack, the name of the top row, rather than the
     *                   row passed in (which will be the bottom row), because that is what needs
     *                   to be passed to the create... method.
     * @param deviceName
     * @param pAdapterName
     * @return
     */
    protected Gadget getBackingDeviceFocusLink(Context context, String childName, 
            boolean useTopName, String deviceName, String pAdapterName) {
        // For a stack, the focus target is the top row's name, not the row passed in.
        String focusName = (useTopName) ? 
            VmDeviceBoxG.getTopName(childName) : childName;
        Gadget focusLink = new LinkG(context, childName + "_filter", //$NON-NLS-1$
            FocusActionView.createDeviceGadgetFocus(
                context, focusName, deviceName));
        // The AVIO note is added only when the backing adapter name is in the host's AVIO set; a
        // null name never gets it.
        if( supportsAvio(pAdapterName)) {
            StringG avioSupport = new StringG(context, childName + "_avioNote", focusLink); //$NON-NLS-1$
            avioSupport.append("\u00a0"); //$NON-NLS-1$
            avioSupport.append(bundle.getString(SUPPORTS_AVIO_NOTE));
            return avioSupport;
        } else {
            return focusLink;
        }
    }
    
    protected boolean isDefined(String s) {
        // Null and empty both count as undefined. This is how a vswitch with no backing device
        // skips the physical adapter column.
        return s != null && s.length() > 0;
    }

    /**
     * Adds to external data structures related to virtual switches and associations
     * to the relevant virtual ethernet gadget.
     *
     * @param virtualGadget The associated virtual adapter gadget, or null.
     * @param vSwitchName The name of the virtual switch, unless there is no such switch.
     * @param visible Whether or not the vswitch is selected and hence we should be showing it.
     * @param portID If defined, the associated port ID.
     */
    private void addVSwitchGadget(Gadget virtualGadget,  String vSwitchName, boolean visible, int portID) {
        
                
        // The first call for a vswitch name builds its gadgets. Later calls only add the NIC
        // association and make already-built rows visible.
        VmDeviceBoxG vSwitchGadget = vSwitchGadgetMap.get(vSwitchName);
        // switchData is null when there is no pman node or the host has no vswitch by this name.
        // Such a vswitch is drawn with a CRITICAL status and the unknown icon.
        VsVmSwitch switchData = getVswitch(vSwitchName);

        String pAdapterName = null;
        ArrayList<Gadget> childAssociations = new ArrayList<Gadget>(1);
        int connectedVlanID = -1;
        if(switchData != null) {
            pAdapterName = switchData.getHostResource();
            connectedVlanID = getVlanID(switchData, portID);
        }
        if (vSwitchGadget == null) {
                        
            Context context = getContext();
            String childName = "vm_nv_vswitch_" + vSwitchName; //$NON-NLS-1$
            String switchLabel = getResourceString("Network.VSwitch.label"); //$NON-NLS-1$
            StatusIconG.StatusType statusType = StatusIconG.StatusType.UNKNOWN;
            StatusIconG statusIcon = null;
            VmIconG.Type vswitchIconType = VmIconG.Type.VSWITCH;
            String vswitchIconAltText = getResourceString("Network.VSwitch.image.alttext"); //$NON-NLS-1$
            String vswitchStatusIconAltText = null;
            Set<Integer> vlans = null;
            if(switchData != null) {
                try {
                    // If the bundle has no label for this mode, the generic label set above stays.
                    switchLabel = getResourceString("Network.VSwitch.label." + switchData.getMode()); //$NON-NLS-1$
                } catch(MissingResourceException mrx) {
                    // use default
                }
                // Only the first operational status value decides the icon and its alt text.
                int status = switchData.getOperationalStatus()[0];
                vswitchStatusIconAltText = getVSwitchStatusString(context, status);            
                statusType = getVswitchStatusIcon(status);
                statusIcon = new StatusIconG(context, childName + "_status_image", //$NON-NLS-1$
                    statusType, vswitchStatusIconAltText);
                
                vlans = getVlanIDs(switchData);

            } else {
                vswitchStatusIconAltText = getResourceString("Network.VSwitch.status.NoSuchVSwitch"); //$NON-NLS-1$
                statusIcon = new StatusIconG(context, childName + "_status_image", //$NON-NLS-1$
                        StatusIconG.StatusType.CRITICAL, vswitchStatusIconAltText);

                vswitchIconType =  VmIconG.Type.VSWITCH_UNKNOWN;
                vswitchIconAltText = MessageFormat.format(
                    bundle.getString("Network.NoDeviceIcon.fmt"), vSwitchName);
            }
                
            LayoutG labelLayout = new LayoutG(context, childName + "lbll", 1); //$NON-NLS-1$
            StringG link;
            // The vswitch name links to its own view only when no vswitch is selected; inside a
            // selected vswitch it is plain text.
            if(myVswitch == null && pmanNode != null) {
                ActionView action = new ViewVswitchActionView(context, pmanNode.getName(), vSwitchName);
                link = new StringG(context, null, 
                        new LinkG( context, vSwitchName + "vs_link", action )); //$NON-NLS-1$                       
            } else {
                link = new StringG(context, vSwitchName + "vs_link", vSwitchName);                        //$NON-NLS-1$
            }
            labelLayout.setCell(0, 0, link);
            labelLayout.addCellAttr(0, 0, "nowrap", "nowrap"); //$NON-NLS-1$ //$NON-NLS-2$

            IconG vSwitchIcon = new VmIconG(context, childName + "_type", vswitchIconType,  //$NON-NLS-1$
                    vswitchIconAltText);
            StringG iconLabel = new StringG(context, childName + "typelbl", vSwitchIcon); //$NON-NLS-1$
            iconLabel.append(" " + switchLabel); //$NON-NLS-1$
            labelLayout.setCell(1, 0, iconLabel);
            labelLayout.addCellAttr(1, 0, "nowrap", "nowrap"); //$NON-NLS-1$ //$NON-NLS-2$

            // A vswitch is drawn as a stack only when getVlanIDs returned a non-empty set. A null
            // set (read failure) or an empty one gives a single row.
            if(vlans != null && !vlans.isEmpty()) {
                
                Gadget commands = getBackingDeviceFocusLink(context, childName, true, vSwitchName, pAdapterName);
                                
                // -1 stands for the no-VLAN row. The set is a fresh TreeSet, so adding is local
                // and -1 sorts first, ahead of the VLAN rows in ascending order.
                vlans.add(new Integer(-1));
                int colorId = getColorId(vSwitchName, -1);
                vSwitchGadget = 
                    VmDeviceBoxG.createVswitch(context, childName, colorId, 
                        statusIcon, labelLayout, true, commands, (myVswitch == null),
                        "VSWITCH", vSwitchName); //$NON-NLS-1$
                vSwitchGadgetMap.put(vSwitchName, vSwitchGadget);
                List<Gadget> group = new ArrayList<Gadget>();
                group.add(vSwitchGadget);
                ctable.setLineID(vSwitchGadget, colorId);
                ctable.setVerticalAlignment(vSwitchGadget, Gadget.Alignment.BOTTOM);
                if (visible) {
                    vSwitchGadgets.add(vSwitchGadget);
                }
                Iterator<Integer> iter = vlans.iterator();
                while (iter.hasNext()) {
                    Integer vlanIdObj = iter.next();
                    int vlanID = vlanIdObj.intValue();
                    List<Integer> ports = getPorts(switchData, vlanID);
                    // The no-VLAN row is created only when some port has no VLAN; real VLAN rows
                    // are always created, even with no ports.
                    if(vlanID != -1 || !ports.isEmpty()) {
                        int vlanColorId = getColorId(vSwitchName, vlanID);
                        Gadget vlanGadget = createVLANGadget(vSwitchGadget, vlanID, ports, visible, vlanColorId, !iter.hasNext());
                        // Only the row for this NIC's VLAN becomes its association target, and it
                        // follows the NIC's visibility. Other VLAN rows follow the same filter
                        // rule as the host vswitch loop.
                        if(connectedVlanID == vlanID) {
                            childAssociations.add(vlanGadget);
                            if (visible) {
                                vSwitchGadgets.add(vlanGadget);
                            }
                        } else {
                            if((myVmGuest == null && myVswitch == null ) ||
                                    (myVswitch != null && myVswitch.equals(vSwitchName))) {
                                vSwitchGadgets.add(vlanGadget);
                            }
                        }
                        group.add(vlanGadget);
                        ctable.setLineID(vlanGadget, vlanColorId);
                    }                    
                }
                Gadget truncator = createTruncator(vSwitchGadget);
                ctable.setGrouping(group, truncator);
                ctable.setVerticalAlignment(truncator, Gadget.Alignment.TOP);
                // An entry here exists only for vswitches drawn with VLAN rows. Later calls use it
                // to choose between a VLAN row and the vswitch row as the target.
                vswitchGroups.put(vSwitchName, group);
            } else {
                Gadget commands = getBackingDeviceFocusLink(context, childName, false, vSwitchName, pAdapterName);               
                int colorId = getColorId(vSwitchName, -1);
                vSwitchGadget = 
                    VmDeviceBoxG.createVswitch(context, childName, getColorId(vSwitchName, -1), 
                        statusIcon, labelLayout, false, commands, (myVswitch == null),
                        "VSWITCH", vSwitchName); //$NON-NLS-1$
                vSwitchGadgetMap.put(vSwitchName, vSwitchGadget);
                if (visible) {
                    vSwitchGadgets.add(vSwitchGadget);
                }
                ctable.setLineID(vSwitchGadget, colorId);
                // Without VLAN rows, the NIC associates directly with the vswitch row.
                childAssociations.add(vSwitchGadget);
            }
          
            // Done only when the vswitch is first built, so each vswitch gets one physical adapter
            // association.
            if(isDefined(pAdapterName)) {
                addPAdapterGadget(vSwitchGadget, vSwitchName, pAdapterName, visible);
            }
            
        } else {
            // Associate with the connected VLAN gadget if the vswitch has
            // VLANs, otherwise with the vswitch gadget itself.
            List<Gadget> vlanGroup = vswitchGroups.get(vSwitchName);
            if(vlanGroup != null) {
                // The name is rebuilt the same way createVLANGadget builds it. If no row matches,
                // for example a skipped no-VLAN row, the NIC gets no association.
                String vlanGadgetName = vSwitchGadget.getChildName(getVlanGadgetName(vSwitchGadget, connectedVlanID));
                Iterator vlanIter = vlanGroup.iterator();
                while(vlanIter.hasNext()) {
                    Gadget vlanGadget = (Gadget) vlanIter.next();
                    if(vlanGadgetName.equals(vlanGadget.getName())) {
                        childAssociations.add(vlanGadget);
                        if (visible && !vSwitchGadgets.contains(vlanGadget)) { 
                            vSwitchGadgets.add(vlanGadget);
                        }
                        break;
                    }
                }
            } else {
                childAssociations.add(vSwitchGadget);
            }
 
            // Showing a previously hidden vswitch also brings in its physical adapter. If an APA
            // group is keyed by that adapter name, the whole group is added, top row first.
            if (visible && !vSwitchGadgets.contains(vSwitchGadget)) { 
                vSwitchGadgets.add(vSwitchGadget);
                if(isDefined(pAdapterName)) {
                    VmDeviceBoxG pAdapterGadget = pAdapterGadgetMap.get(pAdapterName);
                    if (pAdapterGadget != null &&  !pAdapterGadgets.contains(pAdapterGadget)) {
                        List<Gadget> group = apaGroups.get(pAdapterName);
                        if(group != null) {
                            pAdapterGadgets.addAll(group);
                        } else {
                            pAdapterGadgets.add(pAdapterGadget);
                        }
                    }
                }
            }
        }
        
        if(virtualGadget != null) {
            // One entry per NIC gadget; calls from the host loop pass null and record nothing.
            associations.put(virtualGadget, childAssociations);
        }
        
    }
    
    private VsVmSwitch getVswitch(String vSwitchName) {
        if(pmanNode != null) {
            return pmanNode.getVSwitch( vSwitchName );
        } else {
            return null;
        }
    }

    private String getVlanGadgetName(VmDeviceBoxG vSwitchGadget, int vlanID) {
        return vSwitchGadget.getName() + "_vlan" + vlanID; //$NON-NLS-1$
    }
    /**
     * @param vSwitchGadget
     * @param vlanID
     * @param ports
     * @param visible  whether the vswitch is shown
     * @param colorId color ID of the row
     * @param lastChild whether this is the last row of the vswitch stack
     * @return
     */
    private Gadget createVLANGadget(VmDeviceBoxG vSwitchGadget, int vlanID, List<Integer> ports, boolean visible, int colorId, boolean lastChild) {
        
        Context context = getContext();
        
        String vlanLabelText;
        if (vlanID == -1) {
            vlanLabelText = getResourceString("Network.NoVLAN.label"); //$NON-NLS-1$
        } else {
            MessageFormat labelFormat =
                new MessageFormat(getResourceString("Network.VLAN.label.format"),  //$NON-NLS-1$
                    context.getLocale());
            Object[] labelArgs = new Object[]{ new Integer(vlanID) };
            vlanLabelText = labelFormat.format(labelArgs);
        }

        // Ports are joined with ", ", for example "1, 2, 3".
        StringBuffer portListStr = new StringBuffer();
        Iterator<Integer> iter = ports.iterator();
        while(iter.hasNext()) {
            String portStr = iter.next().toString();
            portListStr.append(portStr);
            if(iter.hasNext()) {
                portListStr.append(", ");  //$NON-NLS-1$
            }
        }   
        String portsText = portListStr.toString();
        MessageFormat portsLabelFormat = new MessageFormat(
            getResourceString("Network.Ports.label.format"), //$NON-NLS-1$
                context.getLocale());
        Object[] portsLabelArgs = new Object[]{ portsText };
        String portsLabelText = portsLabelFormat.format(portsLabelArgs);
        String labelFlyover = null;
        // Long port lists are cut at the last comma before PORTS_LIST_LABEL_MAXCHARS, and the full
        // text goes to the tooltip. For "1, 2, 3, 4, 5, 6, 7, 8" (22 chars), commas fall at 1, 4,
        // ..., 16, 19. The loop stops when it reaches 19, so the label shows "1, 2, 3, 4, 5,
        // 6...".
        if(portsText.length() > PORTS_LIST_LABEL_MAXCHARS) {
            labelFlyover = portsLabelText;
            int index = 0;
            int nextIndex = 0;
            do {
                index = nextIndex;
                nextIndex = portListStr.indexOf(",", index+1);  //$NON-NLS-1$
            } while(nextIndex >= 0 && nextIndex < PORTS_LIST_LABEL_MAXCHARS);
            portsLabelArgs[0] = portListStr.substring(0, index) + "...";  //$NON-NLS-1$
            portsLabelText = portsLabelFormat.format(portsLabelArgs);
        }
        
        String childName = getVlanGadgetName(vSwitchGadget, vlanID);
        
        
        StringG label = new StringG(context, childName + "lbl", vlanLabelText); //$NON-NLS-1$
        label.addLineBreak();
        label.append(portsLabelText);
        // labelFlyover stays null when the list fits, so short lists get no tooltip.
        label.setTooltip(labelFlyover);
        
        IconG adapterIcon = new VmIconG(context, childName + "_type",  //$NON-NLS-1$
                VmIconG.Type.VLAN);
        LinkG commands = new LinkG(context, childName + "_filter",  //$NON-NLS-1$
                FocusActionView.createDeviceGadgetFocus(context, 
                        vSwitchGadget.getChildName(childName), vlanLabelText));

        Gadget vlanGadget = vSwitchGadget.createChildRow(childName, colorId, null,
            label, adapterIcon, commands, null, false, lastChild);        
        
        return vlanGadget;

    }

     private void addPAdapterGadget(VmDeviceBoxG vSwitchGadget, 
            String vSwitchName, String adapterName, boolean visible) {
        VmDeviceBoxG pAdapterGadget = pAdapterGadgetMap.get(adapterName);
        // An existing gadget means this adapter already backs another vswitch or is a registered
        // component of a built stack. In that case only visibility is updated.
        if ( pAdapterGadget == null) {
            
        	int colorId = getColorId(vSwitchName, -1);
            // Without host data, or without a card for the interface, a placeholder is drawn: "?"
            // path, no speed, UNKNOWN status and the unknown-adapter icon.
            if(pmanNode == null) {
                pAdapterGadget = createPAdapterGadget(adapterName, "?",  //$NON-NLS-1$
                    "", StatusIconG.StatusType.UNKNOWN, false, colorId);  //$NON-NLS-1$
                pAdapterGadgetMap.put(adapterName, pAdapterGadget);
                if (visible) {
                    pAdapterGadgets.add(pAdapterGadget);
                }
                ctable.setLineID(pAdapterGadget, colorId);
            } else {
                List<VsPciLanDevice> cards = pmanNode.getPciLanDevicesForInterface(adapterName);
                if (cards.isEmpty()) {
                    pAdapterGadget = createPAdapterGadget(adapterName, "?",  //$NON-NLS-1$
                        "", StatusIconG.StatusType.UNKNOWN, false, colorId);  //$NON-NLS-1$
                    pAdapterGadgetMap.put(adapterName, pAdapterGadget);
                    if (visible) {
                        pAdapterGadgets.add(pAdapterGadget);
                        
                    }
                    ctable.setLineID(pAdapterGadget, colorId);
                } else {
                    VsPciLanDevice lanDevice = cards.get(0);
                    
                    // The APA name is either the standard APA name for this
                    // adapter, or null if the adapter is not part of an APA.
                    String apaName = lanDevice.getApaName();
                    
                    //not a stack case
                    if (cards.size() == 1 && apaName == null) {
                       pAdapterGadget = createPAdapterGadget(adapterName, lanDevice.getHwPath(),
                    		   parseCardSpeed(lanDevice.getDescription()), getStatus(lanDevice), true, colorId); 
                       pAdapterGadgetMap.put(adapterName, pAdapterGadget);
                       if (visible) {
                           pAdapterGadgets.add(pAdapterGadget);
                       }
                       ctable.setLineID(pAdapterGadget, colorId);
                    } else {
                        //stack case, either valid backing or non-valid (component) backing.
                        pAdapterGadget = createApaStack(adapterName, apaName, lanDevice, 
                                !adapterName.equals(apaName) ? 
                                        pmanNode.getPciLanDevicesForInterface(apaName) : 
                                            cards, colorId, visible );
                        //if non valid backing, use the color keyed by the vswitch name
                        if (!adapterName.equals(apaName)) {
                        	// For a component backing, the returned gadget is the component row,
                        	// and it is recolored with the ID keyed by the vswitch name.
                        	int childColor = getColorId(vSwitchName, -1);
                            ctable.setLineID(pAdapterGadget, childColor);
                        }
                    }
                }
            }
        } else {
            if (visible && !pAdapterGadgets.contains(pAdapterGadget)) {
                // A component row is never shown without its APA top row, so the top is added
                // first.
                VmDeviceBoxG apaGadget = containingApaGadget.get(pAdapterGadget);
                if( apaGadget != null ) {
                    pAdapterGadgets.add(apaGadget);
                }
                pAdapterGadgets.add(pAdapterGadget);
            }
        }
        // This replaces any earlier entry: each vswitch points to exactly one physical adapter
        // gadget.
        ArrayList<Gadget> childAssociations = new ArrayList<Gadget>(1);
        childAssociations.add(pAdapterGadget);
        associations.put(vSwitchGadget, childAssociations);
    }
        
    private VmDeviceBoxG createApaStack(String adapterName, String apaName, VsPciLanDevice lanDevice, List<VsPciLanDevice> cards, int colorId, boolean visible) {
    	
        assert(!pAdapterGadgetMap.containsKey(apaName)):"Tried to create already-existing APA stack";
        List<Gadget> group = new ArrayList<Gadget>();
        
        VmDeviceBoxG apaGadget = 
            createPAdapterTopGadget(apaName, getStatus(lanDevice), colorId);
        // The top row is registered under the APA name so later vswitches backed by the same APA
        // reuse the stack.
        pAdapterGadgetMap.put(apaName, apaGadget);
        group.add(apaGadget);
        ctable.setLineID(apaGadget, colorId);
        ctable.setVerticalAlignment(apaGadget, Gadget.Alignment.BOTTOM);
        VmDeviceBoxG returnValue = apaGadget;

        Iterator<VsPciLanDevice> iter = cards.iterator();
        while (iter.hasNext()) {
            VsPciLanDevice card = iter.next();
            String cardName = card.getDeviceID();
            
            // Components that directly back a vswitch get a warning, an explanatory status string
            // and that vswitch's color, not the APA's.
            boolean isCardInvalidApaComponent = 
                    apaComponentBackDevs.containsKey(cardName);

            StatusIconG.StatusType status = null;
            String statusString = null;
            int childColor = -1;
            if( isCardInvalidApaComponent ) {
            	childColor = getColorId(apaComponentBackDevs.get(cardName), -1);
                status = StatusIconG.StatusType.WARNING;
                statusString = getResourceString("Network.VSwitch.status.ApaUnusable"); //$NON-NLS-1$
            } else {
            	childColor = colorId;
                status = getStatus(card);
            }
            
            VmDeviceBoxG childGadget = 
                createPAdapterChildGadget(apaGadget, card.getNetInterface(), 
                    card.getHwPath(), parseCardSpeed(card.getDescription()), 
                    status, statusString, childColor, !iter.hasNext());
            
            group.add(childGadget);
            ctable.setLineID(childGadget, childColor);

            // Only such components are registered by name. They are also mapped to their top row
            // so they can be reshown together, and one of them is returned when it is the
            // requested adapter.
            if(isCardInvalidApaComponent) {
                pAdapterGadgetMap.put(cardName, childGadget);
                containingApaGadget.put(childGadget, apaGadget);

                if(cardName.equals(adapterName)) {
                    returnValue = childGadget;
                }
            }

        }
        
        // Visibility applies to the whole stack at once.
        if (visible) {
            pAdapterGadgets.addAll(group);
        }
        
        Gadget truncator = createTruncator(apaGadget);
        ctable.setGrouping(group, truncator);
        ctable.setVerticalAlignment(truncator, Gadget.Alignment.TOP);
        
        apaGroups.put(apaName, group);
        
        return returnValue;

    }
      
    private VmDeviceBoxG createPAdapterGadget(String adapterName, 
            String hwpath, String cardSpeed, StatusIconG.StatusType status, 
            boolean deviceIsValid, int colorId) {
        
        Context context = getContext();

        MessageFormat labelFormat =
            new MessageFormat(getResourceString("Network.PhysicalAdapter.label.format"), //$NON-NLS-1$
                context.getLocale());
        Object[] labelArgs = new Object[]{ hwpath, cardSpeed };
        String labelText = labelFormat.format(labelArgs);
        String childName = "vm_nv_padapt_" + adapterName; //$NON-NLS-1$
        LayoutG labelLayout = new LayoutG(context, childName + "lbll", 1); //$NON-NLS-1$
        StringG label = new StringG(context, childName + "lbl", labelText); //$NON-NLS-1$
        labelLayout.setCell(0, 0, label);
        labelLayout.addCellAttr(0, 0, "nowrap", "nowrap");  //$NON-NLS-1$ //$NON-NLS-2$

        // Invalid devices (no card data) use the unknown-adapter icon.
        IconG pAdapterIcon = new VmIconG(context, childName + "_type", //$NON-NLS-1$
                deviceIsValid ? VmIconG.Type.ADAPTER : VmIconG.Type.ADAPTER_UNKNOWN, 
                getResourceString("Network.LANAdapter.image.alttext")); //$NON-NLS-1$
        StringG iconLabel = new StringG(context, childName + "typelbl", pAdapterIcon);  //$NON-NLS-1$
        iconLabel.append(" " + adapterName);  //$NON-NLS-1$
        labelLayout.setCell(1, 0, iconLabel);
        labelLayout.addCellAttr(1, 0, "nowrap", "nowrap"); //$NON-NLS-1$ //$NON-NLS-2$

        Gadget commands = 
            getBackingDeviceFocusLink(context, childName, false, labelText, adapterName);
        UtilizationMeterG meter = 
            new NetworkInterfaceMeterG(context, childName + "_meter",  //$NON-NLS-1$
                pmanWorkload, adapterName, meterWidth, meterHeight, false, true);
        VmDeviceBoxG pAdapterGadget = new VmDeviceBoxG(context, childName, 
                colorId, status, labelLayout, null, commands, meter, null, false, null, null);
        return pAdapterGadget;
      }


    private VmDeviceBoxG createPAdapterChildGadget(VmDeviceBoxG top, String adapterName, 
            String hwpath, String cardSpeed, StatusIconG.StatusType status, String statusString, 
            int colorId, boolean lastChild) {
        
        Context context = getContext();

        MessageFormat labelFormat =
            new MessageFormat(getResourceString("Network.PhysicalAdapter.label.format"), //$NON-NLS-1$
                context.getLocale());
        Object[] labelArgs = new Object[]{ hwpath, cardSpeed };
        String labelText = labelFormat.format(labelArgs);
        String childName = "vm_nv_padapt_" + adapterName; //$NON-NLS-1$
        LayoutG labelLayout = new LayoutG(context, childName + "lbll", 1); //$NON-NLS-1$
        StringG label = new StringG(context, childName + "lbl", labelText); //$NON-NLS-1$
        labelLayout.setCell(0, 0, label);
        
        IconG pAdapterIcon = new VmIconG(context, childName + "_type", //$NON-NLS-1$
                VmIconG.Type.ADAPTER, getResourceString("Network.LANAdapter.image.alttext")); //$NON-NLS-1$
        StringG iconLabel = new StringG(context, childName + "typelbl", pAdapterIcon);  //$NON-NLS-1$
        iconLabel.append(" " + adapterName);  //$NON-NLS-1$
        labelLayout.setCell(1, 0, iconLabel);

        UtilizationMeterG meter = 
            new NetworkInterfaceMeterG(context, childName + "_meter",  //$NON-NLS-1$
                pmanWorkload, adapterName, meterWidth, meterHeight, false, true);
        
        VmDeviceBoxG pAdapterGadget = 
            top.createChildRow(childName, colorId, status, statusString, labelLayout, null, null, meter, false, lastChild);
        return pAdapterGadget;
 
    }

    private VmDeviceBoxG createPAdapterTopGadget(String apaName, StatusIconG.StatusType status, int colorId) {
        
        Context context = getContext();

        MessageFormat labelFormat =
            new MessageFormat(getResourceString("Network.PhysicalAdapter.APA.label.format"), //$NON-NLS-1$
                context.getLocale());
        Object[] labelArgs = new Object[]{ apaName };
        String labelText = labelFormat.format(labelArgs);
        String childName = "vm_nv_padapt_" + apaName; //$NON-NLS-1$
        StringG label = new StringG(context, childName + "lbl", labelText); //$NON-NLS-1$
        label.addLineBreak();
        label.append("\u00a0");  //$NON-NLS-1$
        
        Gadget commands = getBackingDeviceFocusLink(context, 
                childName, true, labelText, apaName);
        UtilizationMeterG meter = 
            new NetworkInterfaceMeterG(context, childName + "_meter",  //$NON-NLS-1$
                pmanWorkload, apaName, meterWidth, meterHeight, false, true);
        VmDeviceBoxG pAdapterGadget = VmDeviceBoxG.createTop(context, childName, colorId, 
                status, label, null, commands, meter, false, null, null);
        return pAdapterGadget;
    }

    /**
     * Returns the first space-separated token containing "Base-T", or "" if none. For example,
     * "PCI 1000Base-T LAN" gives "1000Base-T".
     */
    private String parseCardSpeed(String description) {
        String speed = "";  //$NON-NLS-1$
    	StringTokenizer tokenizer = new StringTokenizer(description, " ");  //$NON-NLS-1$
        while(tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if(token.indexOf("Base-T") != -1) { //$NON-NLS-1$
                speed = token;
                break;
            }
        }
        return speed;
    }

    private static StatusIconG.StatusType getStatus(VsPciLanDevice device) {
        return (device.isUp()) ? StatusIconG.StatusType.NORMAL : StatusIconG.StatusType.DISABLED; 
    }
    
    /**
     * Color IDs are handed out lazily from 2 upward, one per new (vswitch, VLAN) pair, and repeat
     * calls return the same ID. For example, (vsw1,-1) gets 2, then (vsw1,5) gets 3, and (vsw1,-1)
     * again gets 2. The order of first calls therefore fixes the colors.
     */
    private int getColorId(String vswitchName, int vlanID) {
        Map<Integer,Integer> vlanMap = colorIdMap.get(vswitchName);
        Integer vlanIdObj = new Integer( vlanID );
        Integer colorId = null;
        if(vlanMap == null) {
            vlanMap = new HashMap<Integer,Integer>();
            colorIdMap.put(vswitchName,  vlanMap);
        } else {
            colorId = vlanMap.get(vlanIdObj);
        }
        if(colorId == null) {
            colorId = new Integer( nextColorId++ );
            vlanMap.put(vlanIdObj,  colorId);
        }
        return colorId.intValue();
    }
    
    /**
     * @param switchData
     * @return null if an exception occurs.
     */
    private Set<Integer> getVlanIDs(VsVmSwitch switchData) {

        Set<Integer> vlans = null;
        try {
            // hasVlan and vlanIDs are read as parallel arrays; duplicate IDs collapse in the set.
            boolean[] hasVlan = switchData.getHasVirtualLAN();
            int[] vlanIDs = switchData.getVirtualLANIDs();
            Integer vlanIntObj = null;
            vlans = new TreeSet<Integer>();
            for (int i = 0; i < hasVlan.length; i++) {
                if (hasVlan[i]) {
                    vlanIntObj = new Integer(vlanIDs[i]);
                    vlans.add(vlanIntObj);
                }
            }
        } catch (VsException x) {
            // Null, not an empty set, tells the caller the VLAN data could not be read.
            return null;
        }
        return vlans;
    }

    /**
     * @param vswitchName
     * @param portID
     * @return
     */
    private int getVlanID(String vswitchName, int portID) {
        
        int port = -1;
        VsVmSwitch switchData = getVswitch(vswitchName);
        if(switchData != null) {
            return getVlanID(switchData, portID);
        } else {
            return port;
        }
        
    }

    /**
     * @param switchData
     * @param portID
     * @return
     */
    private int getVlanID(VsVmSwitch switchData, int portID) {
        // Returns -1 when the port is not found, has no VLAN, or any read fails, including
        // mismatched array lengths. A portID of -1 therefore normally yields -1.
        try {
            int[] portIDs = switchData.getPortIDs();
            boolean[] hasVlan = switchData.getHasVirtualLAN();
            int[] vlanIDs = switchData.getVirtualLANIDs();
            for(int i = 0; i < portIDs.length; i++) {
                if(portIDs[i] == portID) {
                    return (hasVlan[i]) ? vlanIDs[i] : -1;
                }
            }
            return -1;
        } catch(Exception x) {
            return -1;
        }
    }

    private List<Integer> getPorts(VsVmSwitch switchData, int vlanID) {
        List<Integer> ports = new ArrayList<Integer>();
        List<Integer> noVlanPorts = new ArrayList<Integer>();
        try {
            int[] portIDs = switchData.getPortIDs();
            boolean[] hasVlan = switchData.getHasVirtualLAN();
            int[] vlanIDs = switchData.getVirtualLANIDs();
            for(int i = 0; i < portIDs.length; i++) { 
                if(hasVlan[i]) {
                    if(vlanIDs[i] == vlanID) {
                        ports.add(new Integer(portIDs[i]));
                    } 
                } else {
                    // Ports without a VLAN are gathered separately; any negative vlanID selects
                    // them.
                    noVlanPorts.add(new Integer(portIDs[i]));
                }               
            }            
        } catch( Exception x) {
            // no port info;
        }
        return (vlanID >= 0) ? ports : noVlanPorts;
    }

    /*
     * Returns status icon type for a vswitch's status flag.
     * 
     * @param status - the status flag of the vswitch.
     * 
     * @return  appropriate status icon type for gadget (green: normal (all up)
     * , gray: stopped (down), orange (warning): physical link down
     */
    public static StatusIconG.StatusType getVswitchStatusIcon(int status) {
        // Status values not in statusMap map to UNKNOWN. The keys must stay in step with the cases
        // in getVSwitchStatusString.
        StatusIconG.StatusType statusType = statusMap.get(Integer.valueOf(status));
        return statusType != null ? statusType : StatusIconG.StatusType.UNKNOWN;
    }

    /**
     * Returns a string describing the given vswitch's operational status. Not
     * all status values are always provided by the operating system of a given
     * vswitch, so this routine may return "Unknown".
     * 
     * @param context - application context
     * @param status - the model status flag value
     */
    public static String getVSwitchStatusString(Context context, int status) {
        ResourceBundle bundle = context.getBundle(BUNDLE);

        switch (status) {
            case 2:
                return bundle.getString("Vswitch.status.started"); //$NON-NLS-1$
            case 32768:
                return bundle.getString("Vswitch.status.linkdown"); //$NON-NLS-1$
            case 10:
                return bundle.getString("Vswitch.status.stopped"); //$NON-NLS-1$
            default:
                return bundle.getString("Vswitch.status.unknown"); //$NON-NLS-1$
        }
    }
    
    public static String getVSwitchTypeString(Context context, int type) {
        ResourceBundle bundle = context.getBundle(BUNDLE);

        switch(type) {
            case 3:
                return bundle.getString("Vswitch.type.dedicated"); //$NON-NLS-1$
            case 2:
                return bundle.getString("Vswitch.type.shared"); //$NON-NLS-1$
            default:
                return bundle.getString("Vswitch.type.unknown"); //$NON-NLS-1$
        }
    }
    
    /**
     * Creates a vellipsis icon gadget for the bottom of the given row stack.
     * @param gadget
     * @return
     */
    private Gadget createTruncator(VmDeviceBoxG gadget) {
        VmIconG contents = 
            new VmIconG(getContext(), gadget.getName() + "_ellipsis",  //$NON-NLS-1$
                VmIconG.Type.VELLIPSIS);
        // The ellipsis row is named after the stack's gadget with "_ellipsis" appended.
        return gadget.createBottom(contents);
    }
    
}
