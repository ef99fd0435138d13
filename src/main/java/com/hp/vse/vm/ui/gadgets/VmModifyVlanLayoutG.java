package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.exception.VsException;
import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.actions.LocalGoToAction;
import com.hp.vse.ui.glib.ButtonG;
import com.hp.vse.ui.glib.ButtonGroupG;
import com.hp.vse.ui.glib.CancelButtonG;
import com.hp.vse.ui.glib.ColumnTableG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.HiddenInputG;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.OKButtonG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.glib.TextEditG;
import com.hp.vse.ui.notifiers.ActionNotifier;
import com.hp.vse.ui.notifiers.HideNotifier;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.vm.datamgr.datacollector.VsVmIODevice;
import com.hp.vse.vm.datamgr.datacollector.VsVmSwitch;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.VmModifyVlanController;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.actions.VmVlanParameters;
import com.hp.vse.vm.ui.tasks.VmCommandSyntax;
import com.hp.vse.vm.ui.tasks.VmNetTask;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * <p>
 * Gadget that manages the UI for the "Modify VLAN" action.
 * </p>
 */
public class VmModifyVlanLayoutG extends VmKeepAliveLayoutG {

    private static final String EMPTY = "";
        
    protected static final String PREVIEW_ARG = "commandpreview";
    /**
     * Sentinel returned when a vnic's port cannot be read.
     */
    private static final int NO_PORT_ID = -1;
    /**
     * Sentinel for "no VLAN". It is shown as "none" and becomes the lowest TreeMap key.
     */
    private static final int NO_VLAN_ID = -1;
    /**
     * Used both as the VLAN ID text edit width and as the zero-pad digit count for sorting.
     */
    private static final int VLANID_WIDTH = 4;
    
    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";
    private ResourceBundle bundle;
    private static final int CMD_TE_WIDTH = 60;
    
    private static final String MOD_VLAN_LAYOUT_NAME = "ModVlan_layout";
    private static final String VNIC_TABLE_SUFFIX = "_vnicTable";
    /**
     * Used only for the table shown when the VM has no vnics.
     */
    private static final String VNIC_TABLE_NAME =  MOD_VLAN_LAYOUT_NAME + VNIC_TABLE_SUFFIX;
    private static final String HIDDEN_SUFFIX = "_hidden";

    // vnic device name
    private static final String DEV_NAME_SUFFIX = "_devName";
    private static final String DEV_NAME = MOD_VLAN_LAYOUT_NAME + DEV_NAME_SUFFIX;
    private static final String HIDDEN_DEV_NAME = DEV_NAME + HIDDEN_SUFFIX;
    
    // vswitch name
    private static final String VSWITCH_NAME_SUFFIX = "_vswitchName";
    private static final String VSWITCH_NAME = MOD_VLAN_LAYOUT_NAME + VSWITCH_NAME_SUFFIX;
    private static final String HIDDEN_VSWITCH_NAME = VSWITCH_NAME + HIDDEN_SUFFIX;

    // port id
    private static final String PORT_ID_NAME_SUFFIX = "_portID";
    private static final String PORT_ID_NAME = MOD_VLAN_LAYOUT_NAME + PORT_ID_NAME_SUFFIX;
    private static final String HIDDEN_PORT_ID_NAME = PORT_ID_NAME + HIDDEN_SUFFIX;

    // vlan id
    private static final String VLAN_ID_NAME_SUFFIX = "_vlanID";
    private static final String VLAN_ID_NAME = MOD_VLAN_LAYOUT_NAME + VLAN_ID_NAME_SUFFIX;
    private static final String HIDDEN_VLAN_ID_NAME = VLAN_ID_NAME + HIDDEN_SUFFIX;
    private static final String VLAN_ID_TE_NAME = VLAN_ID_NAME + "_textEdit";
    private static final String VLAN_ID_COL_NAME = VLAN_ID_NAME + "_column";
    
    /**
     * Creates a new Modify VLAN layout.
     * @param newController the controller for this gadget
     * @param action the action passed on to the OK button
     */
    public VmModifyVlanLayoutG(VmModifyVlanController newController, Action action) {
        super(newController.getContext(),
            MOD_VLAN_LAYOUT_NAME,
            1);

        controller = newController;
        context = controller.getContext();
        bundle = context.getBundle(BUNDLE);
        selectedVm = controller.getSelectedVmContainerViewNode();
        // The layout is left with no rows and no buttons when no VM is selected.
        if (selectedVm == null) {
            controller.getNoSelectionErrorMsg();
            return;
        }
        pman = controller.getPmanContainerViewNode();
        this.action = action; // need to remember this so we can pass it on to button gadgets
        
        addTableAttr("style", "margin:15px 15px 15px 15px");
        addTableAttr("cellspacing", "5");
        addTableAttr("width", "97%");

        // Starts at -1 because every row is pre-incremented, so the first row added is 0.
        int row = -1;
        if ((pman != null) && (selectedVm != null)) {
        	if (!pman.supportsVswitchVLan()) {
        		// show this error instead of a message in the command preview
    			++row;
    			addVswitchVlanError(row, "ModVlan.NotSupported.error", null);
    		} else {
    			// create the command preview div, if it will be used
    			Gadget previewDiv = null;
    			// hidePreview must be set before addVnicTable runs, because addVnicTableRow reads
    			// it to attach the onchange handler to each VLAN text edit.
    			hidePreview = null; 
    	        if (context.getParameter(PREVIEW_ARG) != null) {
    	        	// The preview is built from the submitted request parameters, not from this
    	        	// layout's gadgets, so it can be created before the vnic table exists.
    	        	previewDiv = getPreviewDiv();
    	        	// create the notifier that causes the command preview to be hidden
    	        	hidePreview = new HideNotifier(previewDiv.getName());
    		    }
    			++row;
    			addInstructions(row);    			
    			++row;
    			addBlankLine(row);
    			++row;
    			addVnicTable(row);    			
    			++row;
    			addBlankLine(row);
    			++row;
    			addBlankLine(row);
    			++row;
    			addVlanTableInfo(row);
    			++row;
    			addBlankLine(row);
    			++row;
    			addVlanTable(row);
    			if (previewDiv != null) {
	    			++row;
	    			addBlankLine(row);
	    			++row;
	    			setCell(row, 0, previewDiv);
    			}
    		}
        } else {
        	++row;
        	addVswitchVlanError(row, "ModVlan.NoVmData.error", controller.getSelectedVmName());
        }
        // The trailing blank lines and buttons are added in every branch, including the error
        // ones.
        ++row;
		addBlankLine(row);
        ++row;
		addBlankLine(row);
        ++row;
		addButtonsLayout(row);
    }
    
    // create the actual command preview layout
    private Gadget getPreviewDiv() {    	
    	    	
    	Context context = getContext();
		String name = getName();

		// retrieve the entered data
		VmViewNode vm = controller.getSelectedVmContainerViewNode();
		VmVlanParameters parms = getParameters(context);
		if ((vm == null) || (parms == null)) {
			return new StringG(context, null, bundle.getString("NoData.message")); 
		}
		// create a command preview for each vnic whose VLAN ID differs from the
		// hidden vlan id associated with the vnic
		String[] switches = parms.getVswitchNames();
		String[] portIDs = parms.getPortIDs();
		String[] vlanIDs = parms.getVlanIDs();
		String[] hiddenVlanIDs = parms.getHiddenVlanIDs();
		String[] devNames = parms.getDevNames();
		boolean createdCommands = false;
		TextEditG command;
		LayoutG cmdlayout = new LayoutG(context, name + "cmdLayout", 1);
		PmanViewNode pman = vm.getPmanViewNode();
		int row = 0;

		for (int i = 0; i < portIDs.length; i++) {
			// Only rows whose entered VLAN ID differs from the value stored at initial entry get a
			// command, so unchanged rows, including an unchanged "none", produce nothing. The
			// arrays are read by the same row index, so all of them must come from one table.
			if (!vlanIDs[i].equals(hiddenVlanIDs[i]))
			{
				// if the VLAN ID is other than "none", issue an error if it is
				// outside the valid range for the platform
				if (!vlanIDs[i].equals("none")) {
					// Converted to int once per changed row, and used both for the check and in
					// the message.
					int maxVlanID =  (int)pman.getMaxVlanID();
					if (!VmCommandSyntax.isInUnsignedRange(vlanIDs[i], maxVlanID)) {
						String msgFormat = bundle.getString("ModVlan.BadValueError.format");
						Object[] args = {devNames[i], Integer.toString(maxVlanID), "none"};
			            String errorMsg = MessageFormat.format(msgFormat, args);
						context.addError(errorMsg);
						// A row with an out-of-range VLAN ID gets an error and no command. If
						// every changed row fails, createdCommands stays false and the "no
						// commands" text is shown.
						continue;
					}
				}

				VmNetTask task = VmNetTask.newModifyVlanIDTask(switches[i], 
						portIDs[i], vlanIDs[i]);
				command = new TextEditG(context, name + "_cmdPreview" + i, EMPTY, 
						CMD_TE_WIDTH, CMD_TE_WIDTH);
				command.setValue(task.getCommand());
				command.setDisplayOnly(true); // disable commands -- they're preview only
				cmdlayout.setCell(row++, 0, command);
				createdCommands = true; // it may not be possible to actually create any commands
			}
		}
		DetailTableG table = new DetailTableG(context, name + "_cmdPreviewTable");

		// create the label for the div with a table inside
		StringG label = new StringG(context, name + "_cmdPreviewLabel", 
				bundle.getString("CommandPreview.label"));
		label.setBold(true);
		if (!createdCommands) {
			StringG noCommandsMsg = new StringG(context, name + "_noCommands", 
					bundle.getString("ModVlan.CommandPreview.NoCommands.text"));
			// Cell (0,0) is written here only when the loop produced no commands, so no command
			// gadget is overwritten.
			cmdlayout.setCell(0, 0, noCommandsMsg);
		}

		// add the commands to the table
		Object[] row0 = {label, cmdlayout};
		table.addRow(row0);

		// add the table to a layout with no border
		LayoutG layout = new LayoutG(context, name + "previewLayout", 1);
		layout.addTableAttr("style", "margin:15px 15px 15px 15px");
		layout.setCell(0, 0, table);

		// finally return the layout containing the table that contains the label and the command layout
		return layout;
    }

    
    /**
     * Adds an error gadget to the passed in row. 
     * @param row
     */
    protected void addVswitchVlanError(int row, String key, String vmName) {
        String errorMsg = bundle.getString(key);
        StringG error = new StringG(getContext(), getName() + "_err" , errorMsg);
        error.setBold(true);
        error.setError(true);
        // The VM name is appended only when it is non-empty.
        if (vmName != null && vmName.length() > 0) {
        	error.append(": " + vmName);
        }
        LayoutG errLayout = new LayoutG(getContext(), getName() + "_err" + "_layout", 1);
		errLayout.addTableAttr("width", "90%");
		errLayout.setCell(0, 0, error);
		setCell(row, 0, errLayout);
    }

    /**
     * Adds a blank line with a non-breaking space to the passed in row. 
     * @param row
     */
    protected void addBlankLine(int row) {
        // The row number keeps each blank gadget's name unique. The non-breaking space keeps the
        // cell from collapsing.
        StringG blank = new StringG(getContext(), getName() + "_blank" + Integer.toString(row), "\u00a0");
        setCell(row, 0, blank);
    }    
    
    /**
     * Creates the table showing the vnics of the selected VM.
     * @param row
     */
    protected void addVnicTable(int row) {
        final int NUMCOLS = 4; // number of columns in table
        String[] headers = new String[NUMCOLS];
        List<VsVmIODevice> vnics = selectedVm.getNetworkDevices();
        // With no vnics, a detail table saying so replaces the column table, and no hidden inputs
        // are created.
        if ((vnics == null) || (vnics.size() == 0)) {
        	// there are no vnics to modify -- add a message
        	DetailTableG noDevices = new DetailTableG(context, VNIC_TABLE_NAME);
        	noDevices.addRow(bundle.getString("ModVlan.vnicDetail.label"), 
        			bundle.getString("ModVlan.noVnics.str"));
        	setCell(row, 0, noDevices);
        	return;
        }

		ColumnTableG vnicTable = new ColumnTableG(context, getName() + "_vnictable", NUMCOLS);

		int col = 0;
		headers[col++] = bundle.getString("ModVlan.vnic.label");
		headers[col++] = bundle.getString("ModVlan.vswitch.label");
		headers[col++] = bundle.getString("ModVlan.port.label");
		headers[col++] = bundle.getString("ModVlan.vlanid.label");
		vnicTable.setTableHeaders(headers);

		Iterator<VsVmIODevice> vnicIter = vnics.iterator();
		int vRow = 0;
		while (vnicIter.hasNext()) {
			VsVmIODevice vnicData = vnicIter.next();
			// vRow advances only when a row was really added, so per-row gadget names stay
			// contiguous (_0, _1, ...). The parameter readers stop at the first missing index, so
			// a gap would drop every later row.
			boolean rowAdded = addVnicTableRow(vnicTable, vnicData, vRow, NUMCOLS);
			if (rowAdded) {
				++vRow;
			}
		}
		// Create "sizingLayout" to enclose vnicTable so its size will "fit to content."
		// This allows the vnic table to fill the HTML table cell
		// and have its width determined by the width of the displayed rows, 
		// allowing any blank space to be distributed to the vlantable.
		LayoutG sizingLayout = new LayoutG(context, getName() + "_vnicSizer", 1, false);
		sizingLayout.addTableAttr("border", "0");
		sizingLayout.addTableAttr("cellpadding", "0");
		sizingLayout.addTableAttr("cellspacing", "0");
		sizingLayout.setCell(0, 0, vnicTable);
		setCell(row, 0, sizingLayout);        
    }
   
    protected boolean addVnicTableRow(ColumnTableG vnicTable, VsVmIODevice vnicData,
    				int row, int numcols) {    	

    	Object[] values = new Object[numcols];
        int col = 0;
        
        // Determine whether or not we need to add a row for this vnic
        // We never want vnics that are not attached to vswitches, 
        // which are indicated by having a portID that is NO_PORT_ID
        int portID = getPortID(vnicData);
        // Vnics without a port are skipped, and the caller then does not advance the row index.
        if (getPortID(vnicData) == NO_PORT_ID) {
        	// don't add it to a row
        	return false;
        }
        
    	String vnicDevName = getVnicDeviceName(vnicData);
        StringG devNameG = new StringG(context, newRowName(DEV_NAME, row), 
        		vnicDevName);
		devNameG.setCellValue(vnicDevName);
        HiddenInputG hiddenDevName = new HiddenInputG(context, 
				newRowName(HIDDEN_DEV_NAME, row), EMPTY);
        hiddenDevName.setValue(vnicDevName);
        devNameG.append(hiddenDevName);
        values[col++] = devNameG;

		String vswitchName = vnicData.getHostResource();
        StringG vswitchNameG = new StringG(context, newRowName(VSWITCH_NAME, row), 
        		vswitchName);
		vswitchNameG.setCellValue(vswitchName);
        HiddenInputG hiddenVswitch = new HiddenInputG(context, 
				newRowName(HIDDEN_VSWITCH_NAME, row), EMPTY);
        hiddenVswitch.setValue(vswitchName);
        vswitchNameG.append(hiddenVswitch);
        values[col++] = vswitchNameG;
        
        String portIDStr = Integer.toString(portID);
        StringG portIdG = new StringG(context, newRowName(PORT_ID_NAME, row), portIDStr);
		portIdG.setCellValue(portIDStr);
        HiddenInputG hiddenPortID = new HiddenInputG(context, 
				newRowName(HIDDEN_PORT_ID_NAME, row), EMPTY);
        hiddenPortID.setValue(portIDStr);
        portIdG.append(hiddenPortID);
        values[col++] = portIdG;
        
        StringG vlanIdG = new StringG(context, newRowName(VLAN_ID_NAME, row), EMPTY);
        TextEditG vlanIdTE = new TextEditG(context, newRowName(VLAN_ID_TE_NAME, row), EMPTY, 
        		VLANID_WIDTH, VLANID_WIDTH);
        
        // the command preview needs to be hidden if the text edits change
        if (hidePreview != null) {
        	vlanIdTE.setOnchangeJS(hidePreview.emit());
        }
        
        vlanIdG.append(vlanIdTE);
        HiddenInputG hiddenVlanID = new HiddenInputG(context, 
				newRowName(HIDDEN_VLAN_ID_NAME, row), EMPTY);
        vlanIdG.append(hiddenVlanID);
        
        // Values are seeded from the host only on initial entry. The hidden VLAN ID gets the same
        // value as the text edit, which lets the preview detect which rows the user changed.
        if (controller.isInitialEntry()) {
        	String vlanID = Integer.toString(getVlanID(vswitchName, portID));
            // NO_VLAN_ID (-1) is shown as "none". The same string is what getPreviewDiv treats as
            // "no VLAN" and skips range checking for.
            if (vlanID.equals(Integer.toString(NO_VLAN_ID))) {
            	vlanID = "none";
            }
        	vlanIdTE.setValue(vlanID);
        	vlanIdG.setCellValue(vlanID);
            hiddenVlanID.setValue(vlanID);
        }
        values[col++] = vlanIdG;
        vnicTable.addRow(values);
        return true;
    }

    public static String getVnicDeviceName(VsVmIODevice vnic) {
        // Example: bus 0, device 1, function 0 gives "bus 0, dev 1, fcn 0". The same string is
        // stored in the hidden input and used in error messages.
        return "bus " + vnic.getGuestBus() 
        		+ ", dev " + vnic.getGuestDeviceID()
				+ ", fcn " + vnic.getGuestFunction();
    }

    private int getPortID(VsVmIODevice vnicData) {
		try {
			// A VsException is treated as "not attached to a vswitch", so that vnic is left out of
			// the table.
			return vnicData.getPortID();
		} catch (VsException e) {}
		
		return NO_PORT_ID;
    }
    
    private int getVlanID (String vswitchName, int searchPortID) {
		try {
			VsVmSwitch vswitch = pman.getVSwitch(vswitchName);
			if (vswitch == null) {
				return NO_VLAN_ID;
			}
			int[] portIDs = vswitch.getPortIDs();
			boolean[] hasVlan = vswitch.getHasVirtualLAN();
			int[] vlanIDs = vswitch.getVirtualLANIDs();
			for (int i = 0; i < portIDs.length; i++) {
				// Only the first entry with a matching port is considered. A matching port without
				// a VLAN, a missing vswitch, or a VsException all give NO_VLAN_ID.
				if (portIDs[i] == searchPortID) {
					if (hasVlan[i]) 
					{
						return vlanIDs[i];
					}
					break;
				}
			}
		} catch (VsException ex) {}

		return NO_VLAN_ID;
    }
    
    /**
     * Creates the table showing the VSwitch VLANs.
     * @param row
     */
    protected void addVlanTable(int row) {
        final int NUMCOLS = 2; // number of columns in table
        String[] headers = new String[NUMCOLS];
        ColumnTableG vlanTable = new ColumnTableG(context, getName() + "_vlantable", NUMCOLS);
        int col = 0;
        headers[col++] = bundle.getString("ModVlan.vlanid.label");
        headers[col++] = bundle.getString("ModVlan.vlanvms.label");
        vlanTable.setTableHeaders(headers);
        
        // Create a map of the VLANs used by the host's vnics.
        // Make the next pass through all vswitches to add the rest of the VLANs to the map
        TreeMap<Integer, TreeSet<String>> vlanMap = getVlansAndConnectedVms();
        vlanMap = addUnconnectedVlans(vlanMap);
        
        Set<Map.Entry<Integer, TreeSet<String>>> vlanEntries = vlanMap.entrySet();
        Iterator<Map.Entry<Integer, TreeSet<String>>> vlanIter = vlanEntries.iterator();
        int vrow = 0;
        while (vlanIter.hasNext()) {        	
        	Map.Entry<Integer, TreeSet<String>> vlanEntry = vlanIter.next();
        	addVlanTableRow(vlanTable, vlanEntry, vrow++, NUMCOLS);
        }
        // Create "sizingLayout" to enclose vlanTable so its size will "fit to content."
        // This allows the vlan table to fill the HTML table cell and have its width determined
        // by the width of the displayed rows
        LayoutG sizingLayout = new LayoutG(context, getName() + "_vlanSizer", 1, false);
        sizingLayout.addTableAttr("border", "0");
        sizingLayout.addTableAttr("cellpadding", "0");
        sizingLayout.addTableAttr("cellspacing", "0");
        sizingLayout.setCell(0, 0, vlanTable);
        setCell(row, 0, sizingLayout);
    }

    /**
     * Maps each VLAN used by the host's vnics to the names of the VMs connected to it.
     * @return the sorted map of VLAN IDs to VM names
     */
    private TreeMap<Integer, TreeSet<String>> getVlansAndConnectedVms() {
    	TreeMap<Integer, TreeSet<String>> vlanMap = new TreeMap<Integer, TreeSet<String>>();
        // Covers every vnic on the host, not just the selected VM, so the table lists all VMs
        // sharing each VLAN.
        List<VsVmIODevice> vnics = pman.getNetworkDevices();
        Iterator<VsVmIODevice> vnicIter = vnics.iterator();
        while (vnicIter.hasNext()) {
        	VsVmIODevice vnicData = vnicIter.next();
        	String vswitchName = vnicData.getHostResource();
        	int portID = getPortID(vnicData);
        	// Vnics whose port has no VLAN are grouped under key NO_VLAN_ID, which addVlanTableRow
        	// shows as "none".
        	int vlanID = getVlanID(vswitchName, portID);
        	String guestUUID = vnicData.getContainingGuest();
        	VmDiscovery discovery = VmDiscovery.getInstance(controller.getVsSession());
        	VmViewNode vm =  discovery.getVmViewNodeByUUID(guestUUID);
        	// Vnics whose containing guest is not found by UUID are left out of the map
        	// altogether.
        	if (vm == null) {
        		continue;
        	}
        	String vmName = vm.getGuestName();
        	Integer key = Integer.valueOf(vlanID);
        	TreeSet<String> vmsForVlan = vlanMap.get(key);
        	if (vmsForVlan == null) {
        		vmsForVlan = new TreeSet<String>();
        		vlanMap.put(key, vmsForVlan);
        	}
        	vmsForVlan.add(vmName);
        }
        return vlanMap;
    }

    /**
     * Adds all VLANs configured on the host's vswitches that are not yet in the map.
     */
    private TreeMap<Integer, TreeSet<String>> addUnconnectedVlans(TreeMap<Integer, TreeSet<String>> vlanMap) {
    	// for VLANs not already in the vlanMap, add an empty set for the corresponding VMs
        List<VsVmSwitch> vswitches = pman.getVSwitches();
        Iterator<VsVmSwitch> vswitchIter = vswitches.iterator();
        while (vswitchIter.hasNext()) {
        	VsVmSwitch vswitch = vswitchIter.next();
        	try {
	        	boolean hasVlan[]  = vswitch.getHasVirtualLAN();
	        	int vlanIDs[] = vswitch.getVirtualLANIDs();
	        	for (int i = 0; i < hasVlan.length; i++) {
	        		if (hasVlan[i]) {
			        	Integer key = Integer.valueOf(vlanIDs[i]);
			        	TreeSet<String> vmsForVlan = vlanMap.get(key);
			        	if (vmsForVlan == null) {
			        		// Sets already present keep their VM names. VLANs configured on a
			        		// vswitch but used by no listed VM get an empty set, shown as "none".
			        		vlanMap.put(key, new TreeSet<String>());
			        	}
	        		}
	        	}
        	} catch (VsException e) {
        	}
        }
    	// This is the same map instance passed in, now mutated.
    	return vlanMap;
    }
    
    /** 
     * Adds a row to the vlan table that associates the vlan with the vms that use it
     * @param vlanTable the table to which the rows are added
     * @param vlanEntry the Entry whose key is the VLAN ID and whose value is the set of connected VMs
     * @param row the row ID of this row
     * @param numcols the number of columns in this row
     */
    protected void addVlanTableRow(ColumnTableG vlanTable, Map.Entry<Integer, TreeSet<String>> vlanEntry, 
    					int row, int numcols) {
    	Object[] values = new Object[numcols];
        int col = 0;
		StringG vlanIdG;

		Integer vlanID = vlanEntry.getKey();
		if (vlanID.intValue() == NO_VLAN_ID) {
        	vlanIdG = new StringG(context, newRowName(VLAN_ID_COL_NAME, row), 
        			bundle.getString("ModVlan.none.str"));
		    // Provide a cell value that the column sorting code can use,
			// so that numeric columns are sorted numerically
    		vlanIdG.setCellValue("0");
		} else {
		    vlanIdG = new StringG(context, newRowName(VLAN_ID_COL_NAME, row), 
		    		vlanID.toString());
		    NumberFormat numFormat = NumberFormat.getIntegerInstance();
		    // Zero-padding makes text order match numeric order, e.g. 42 becomes "0042", which
		    // sorts before "0100".
		    numFormat.setMinimumIntegerDigits(VLANID_WIDTH); // assume 4-space width
    		vlanIdG.setCellValue(numFormat.format(vlanID));
			
		}
		values[col++] = vlanIdG;
				
		// Create the list of vms attached to the vlan
        TreeSet<String> vms = vlanEntry.getValue();
        Iterator<String> vmIter = vms.iterator();
        StringBuffer vmList = new StringBuffer();
        while (vmIter.hasNext()) {
        	String vmName = vmIter.next();
            // ignore empty strings
            if ((vmName == null) || (vmName.length() == 0)) {
                continue;
            }
            if (vmList.length() != 0) {
            	vmList.append(", ");
            }
            vmList.append(vmName);
        }
        if (vmList.length() == 0) {
        	vmList.append(bundle.getString("ModVlan.none.str"));        	
        }
        values[col++] = vmList;
        
        vlanTable.addRow(values);
    }
    
    protected void addInstructions(int row) {
        String instructions = bundle.getString("ModVlan.instructions.msg");
        StringG instructionsGadget = new StringG(getContext(), getName() + "_disclaimer", instructions);
		instructionsGadget.setBold(true);
		LayoutG instructionsLayout = new LayoutG(getContext(), getName() + "_instructions_layout", 1);
		instructionsLayout.addTableAttr("width", "90%");
		instructionsLayout.setCell(0, 0, instructionsGadget);        
		
		// if this is a distributed vm and distributed management is not allowed,
		// show the distributed VM note listing the hosts instead
		if ((selectedVm.isDistributed() == 1) 
			&& (!pman.isDistributedManagmentAllowed())) 
		{
	    	String fmt = bundle.getString("DistributedVM.fmt");
	    	List<String> hosts = pman.getDistributedHostNames();
	    	String allHosts = EMPTY;
	    	Iterator<String> i = hosts.iterator();
	    	while (i.hasNext()) {
	    		String host = i.next();
	    		// Joins the host names with ", ", e.g. "a", "b" becomes "a, b". With no hosts, the
	    		// result is the empty string.
	    		if (allHosts.length() == 0) {
	    			allHosts = host;
	    		} else {
	    			allHosts = allHosts + ", " + host;
	    		}
	    	}
	    	Object[] args = {allHosts};
	        String distribNote = MessageFormat.format(fmt, args);
	        
		    StringG noteGadget = new StringG(getContext(), getName() + "_distribNote",
					distribNote);
		    noteGadget.setBold(true);
		    instructionsLayout.setCell(0, 0, noteGadget);
		}
		setCell(row, 0, instructionsLayout);
    }

    protected void addVlanTableInfo(int row) {
    	String infoText = bundle.getString("ModVlan.vlanTableInfo.msg");
    	StringG infoGadget = new StringG(getContext(), getName() + "_vlanTableInfo", infoText);
    	infoGadget.setBold(true);
		LayoutG infoLayout = new LayoutG(getContext(), getName() + "_vlanTableInfo_layout", 1);
		infoLayout.addTableAttr("width", "90%");
		infoLayout.setCell(0, 0, infoGadget);
		setCell(row, 0, infoLayout);
    }
    
    public static VmModifyVlanParameters getParameters(Context context) {
        return new VmModifyVlanParameters(context);
    }

    public static void setDevNames(Context context, String[] tableData) {
        for (int row = 0; row < tableData.length; row++) {
            // Row i is written under the same name addVnicTableRow gives row i, so the array must
            // be in table row order.
            HiddenInputG.set(context, newRowName(HIDDEN_DEV_NAME, row), tableData[row]);
        }
    }

    public static void setVswitchNames(Context context, String[] tableData) {
        for (int row = 0; row < tableData.length; row++) {
            HiddenInputG.set(context, newRowName(HIDDEN_VSWITCH_NAME, row), tableData[row]);
        }
    }

    public static void setPortIDs(Context context, String[] tableData) {
        for (int row = 0; row < tableData.length; row++) {
            HiddenInputG.set(context, newRowName(HIDDEN_PORT_ID_NAME, row), tableData[row]);
        }
    }

    public static void setHiddenVlanIDs(Context context, String[] tableData) {
        for (int row = 0; row < tableData.length; row++) {
            HiddenInputG.set(context, newRowName(HIDDEN_VLAN_ID_NAME, row), tableData[row]);
        }
    }

    public static void setVlanIDs(Context context, String[] tableData) {
        for (int row = 0; row < tableData.length; row++) {
            TextEditG.set(context, newRowName(VLAN_ID_TE_NAME, row), tableData[row]);
        }
    }

    public static void initialize(Context context) {
        // These are the base names of the per-row hidden inputs and VLAN ID text edits.
        Gadget.clearStateFor(context, HIDDEN_DEV_NAME);
        Gadget.clearStateFor(context, HIDDEN_VSWITCH_NAME);
        Gadget.clearStateFor(context, HIDDEN_PORT_ID_NAME);
        Gadget.clearStateFor(context, HIDDEN_VLAN_ID_NAME);
        Gadget.clearStateFor(context, VLAN_ID_TE_NAME);
    }
 
    public static class VmModifyVlanParameters implements VmVlanParameters {
       private Context context;
    
       public VmModifyVlanParameters(Context context) {
              this.context = context;
       }
       
       /**
        * Reads rows _0, _1, ... until the first missing value. For example, with _0 and _1 present
        * and _2 absent, it returns two values.
        */
       private String[] getHiddenValues(String hiddenInputName) {
           
    	   ArrayList<String> hiddenValues = new ArrayList<String>();
           String value;
           int row = 0;
           while (true) {
                  value = HiddenInputG.get(context, newRowName(hiddenInputName, row));
                  if (value == null) {
                        break;
                  }
                  hiddenValues.add(value);
                  ++row;
           }
           
           return hiddenValues.toArray(new String[hiddenValues.size()]);
       }

       public String[] getDevNames() {
           return getHiddenValues(HIDDEN_DEV_NAME);
	   }
       public String[] getVswitchNames() {
           return getHiddenValues(HIDDEN_VSWITCH_NAME);
       }

       public String[] getPortIDs() {
           return getHiddenValues(HIDDEN_PORT_ID_NAME);
       }

       public String[] getHiddenVlanIDs() {
           return getHiddenValues(HIDDEN_VLAN_ID_NAME);
       }

       public String[] getVlanIDs() {
           
    	   ArrayList<String> vlanIDs = new ArrayList<String>();
           String vlanID;
           int row = 0;
           while (true) {
                  // Same scan as getHiddenValues, but over the VLAN ID text edits.
                  vlanID = TextEditG.get(context, newRowName(VLAN_ID_TE_NAME, row));
                  if (vlanID == null) {
                        break;
                  }
                  vlanIDs.add(vlanID);
                  ++row;
           }
           
           return vlanIDs.toArray(new String[vlanIDs.size()]);
       }
    }
    
    /**
     * Adds the buttons layout to the passed in row.
     */
    private void addButtonsLayout(int row) {
        Context context = getContext();
        String name = getName();
        LayoutG buttonsLayout = new LayoutG(context, name + "_buttonslayout", 1);

        ButtonGroupG buttonGroup = new ButtonGroupG(context, name + "_buttonsgroup");

        // the preview and OK buttons only appear if VLANs can be modified;
        // otherwise just the cancel button is shown
        PmanViewNode pman = controller.getPmanContainerViewNode();

        // Mirrors the constructor's condition. Without VLAN support or VM data, only Cancel is
        // offered.
        if ((pman != null) && (selectedVm != null) && (pman.supportsVswitchVLan()))
        {	
        	// add commands preview button
            ButtonG previewButton = new ButtonG(context, getName() + "_previewButton", 
            		ButtonG.Type.GENERIC,
                    null,
                    bundle.getString("CmdPreview.button.label"),
                    ButtonG.Size.PRIMARY);
            previewButton.appendClickNotifier(new ActionNotifier(new ModifyVlanCmdPreviewAction()));
            buttonGroup.addButton(previewButton);
            
            buttonGroup.addButton(new OKButtonG(context, action));
        }
        buttonGroup.addButton(new CancelButtonG(context));
        buttonGroup.setAlign(Gadget.Alignment.RIGHT);
        buttonsLayout.setCell(row, 0, buttonGroup);
        buttonsLayout.addRowAttr(row, "valign", Gadget.Alignment.TOP.toString());        
        setCell(row, 0, buttonsLayout);
    }
    
    /**
     * This action class maps to a URL that goes back to this page,
     * but with the preview argument, which causes the preview command to be displayed.
     */
    public static class ModifyVlanCmdPreviewAction extends LocalGoToAction {

        /**
         * Constructs the URL to the command preview page.
         */
        public ModifyVlanCmdPreviewAction() {
            // The constructor checks only that PREVIEW_ARG is non-null, so any value enables the
            // preview.
            super("/hpvm/modifyvlan?" + PREVIEW_ARG + "=true");
        }
    }

    // Builds the gadget name for a given table row.
    private static String newRowName(String gadgetName, int row) {
        // Example: "ModVlan_layout_vlanID_hidden" with row 2 gives
        // "ModVlan_layout_vlanID_hidden_2".
        return gadgetName + "_" + row;
    }
    private VmModifyVlanController controller;
    private VmViewNode selectedVm;
	private Context context;
	private PmanViewNode pman;
	private Notifier hidePreview;
	private Action action;
	
}
