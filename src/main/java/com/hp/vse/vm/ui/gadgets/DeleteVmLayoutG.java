package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.exception.VsException;
import com.hp.vse.ui.glib.CheckBoxG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.HiddenInputG;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.ScrollableRegionG;
import com.hp.vse.ui.notifiers.HideNotifier;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.ui.notifiers.ShowNotifier;
import com.hp.vse.vm.datamgr.datacollector.VsVmIODevice;
import com.hp.vse.vm.datamgr.datacollector.VsVmSwitch;
import com.hp.vse.vm.ui.DeleteVmController;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.VswitchViewNode;
import com.hp.vse.vm.ui.actions.VmTaskParameters;
import com.hp.vse.vm.ui.tasks.VmNetTask;
import com.hp.vse.vm.ui.tasks.VmRemoveTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Builds the Delete VM page: a command preview, hidden fields that carry the VM names across
 * requests, and, when VLANs are supported, hidden vswitch ports plus a check box that switches
 * between two previews.
 */
public class DeleteVmLayoutG extends VmTaskLayoutG {
	private static final String DELETE_VM_LAYOUT_NAME = "DeleteVM_layout"; //$NON-NLS-1$
	private static final String REMOVE_PORTS_CB_SUFFIX = "_removePortsCheckBox"; //$NON-NLS-1$
	private static final String HIDDEN_VSWITCH_PORT_SUFFIX = "_hiddenVswitchPort"; //$NON-NLS-1$

	private ScrollableRegionG withVswitchCmdGadget;
	private ScrollableRegionG withoutVswitchCmdGadget;
	private PmanViewNode pman;

	/**
	 * Creates a Delete VM layout gadget for the specified controller.
	 * 
	 * @param controller
	 *            the controller for this gadget
	 */
	public DeleteVmLayoutG(DeleteVmController controller) {
		super(controller, DELETE_VM_LAYOUT_NAME);
		pman = controller.getPmanContainerViewNode();
		// Starts at -1 so each ++row gives 0 for the first cell and rows stay consecutive however
		// many optional blocks are added.
		int row = -1;
		addBlankLine(++row);

		// Only stopped VMs are candidates. Serviceguard, migrating and gWLM VMs are then removed,
		// but sgVms and gwlmVms are kept for the notes below.
		ArrayList<String> vmsToDelete = getStoppedVms();
		ArrayList<String> sgVms = getServiceguardVms();
		vmsToDelete.removeAll(sgVms);
		vmsToDelete.removeAll(getMigratingVms());
		ArrayList<String> gwlmVms = getGwlmVms();
		vmsToDelete.removeAll(gwlmVms);
		ArrayList<String> vmCommands = getRemoveCommands(vmsToDelete);

		if (pman != null && pman.supportsVswitchVLan()) {
			ArrayList<VswitchPort> portAssignments = getPortAssignmentsToRemove(vmsToDelete);
			ArrayList<String> vswitchCommands = getVswitchCommands(portAssignments);
			// This is a copy, so vmCommands stays VM-only for the "without" preview. The "with"
			// list holds the VM removals first, then the VLAN resets.
			ArrayList<String> vmPlusVswitchCommands = new ArrayList<String>(vmCommands);
			vmPlusVswitchCommands.addAll(vswitchCommands);

			// This must run before addRemovePortsCheckBox, which reads the preview gadgets that
			// addTable creates.
			addTable(++row, vmPlusVswitchCommands, vmCommands);
			addHiddenVmNames(++row, vmsToDelete);
			addHiddenPorts(++row, portAssignments);
			addBlankLine(++row);
			// Add removePortAssignmentsCheckBox
			addRemovePortsCheckBox(++row, portAssignments);
			addBlankLine(++row);
		} else {
			if (vmsToDelete.size() > 0) {
				addInstructions(++row, "DeleteVm.instructions.msg"); //$NON-NLS-1$
			}
			addBlankLine(++row);
			addTable(++row, vmCommands);
			addHiddenVmNames(++row, vmsToDelete);
			addBlankLine(++row);
		}

		ArrayList<String> startedVms = getStartedVms();
		if (!startedVms.isEmpty()) {
			addNote(++row, "DeleteVm.note", startedVms); //$NON-NLS-1$
			addBlankLine(++row);
		}

		// This changes sgVms, so a VM already named in the started note is not listed again.
		// gwlmVms is handled the same way below.
		sgVms.removeAll(startedVms);
		if (!sgVms.isEmpty()) {
			addNote(++row, "DeleteVm.Serviceguard.note", sgVms); //$NON-NLS-1$		
			addBlankLine(++row);
		}

		gwlmVms.removeAll(startedVms);
		if (!gwlmVms.isEmpty()) {
			addNote(++row, "DeleteVm.Gwlm.note", gwlmVms); //$NON-NLS-1$
			addBlankLine(++row);
		}
	}

	/**
	 * Collects the VLAN port assignments whose connected VMs are all to be deleted.
	 * 
	 * @param vmsToDelete names of the VMs to delete
	 * @return the port assignments to remove
	 */
	private ArrayList<VswitchPort> getPortAssignmentsToRemove(ArrayList<String> vmsToDelete) {
		// Every name in vmsToDelete must resolve to a VM node, because getVnicsForVms does not
		// check for null.
		List<VsVmIODevice> vnics = getVnicsForVms(vmsToDelete);

		// We create a map to collect port assignment that are to removed.
		// The map's key is vswitch name, port ID. This ensures us to compare
		// port assignment easily.
		TreeMap<String, VswitchPort> portMap = new TreeMap<String, VswitchPort>();

		// We examine VNICs one by one and see if they includes port configuration.
		// If yes, then their assigned ports will be added to the map.
		Iterator<VsVmIODevice> vnicIter = vnics.iterator();
		while (vnicIter.hasNext()) {
			VsVmIODevice vnicData = vnicIter.next();
			int portID = getPortID(vnicData);
			// -1 means the VNIC has no port or its port could not be read.
			if (portID == -1) {
				continue;
			}

			VsVmSwitch vswitch = pman.getVSwitch(vnicData.getHostResource());
			if (vswitch == null) {
				continue;
			}

			VswitchViewNode vswitchNode = new VswitchViewNode(vswitch);
			int vlanID = vswitchNode.getVlanID(portID);
			if (vlanID == -1) {
				// The port is not attached to VLAN. Ignore.
				continue;
			}

			ArrayList<String> connectedVms = vswitchNode.getVmsConfiguredForPort(controller, portID);
			// An empty connected-VM list also passes this check, so such a port is added too.
			if (vmsToDelete.containsAll(connectedVms)) {
				// If all VMs connected to the port is to be deleted and
				// the port has VLAN attached, then we add it to
				// VlanPort list.
				String vswitchName = vswitchNode.getName();
				String portIDStr = Integer.toString(portID);
				VswitchPort vlanPort = new VswitchPort(vswitchName, portIDStr, connectedVms);
				portMap.put(vswitchName + "," + portIDStr, vlanPort); //$NON-NLS-1$			
			}
		}

		// The list follows the map's key order, not the order of the VNICs.
		return new ArrayList<VswitchPort>(portMap.values());
	}

	/**
	 * Collects the network devices of the given VMs.
	 * @param vmsToDelete names of the VMs.
	 * @return the VMs' VNICs.
	 */
	private ArrayList<VsVmIODevice> getVnicsForVms(ArrayList<String> vmsToDelete) {
		ArrayList<VsVmIODevice> vnics = new ArrayList<VsVmIODevice>();
		for (int i = 0; i < vmsToDelete.size(); ++i) {
			String vmName = vmsToDelete.get(i);
			VmViewNode vm = controller.getVmViewNodeByName(vmName);
			vnics.addAll(vm.getNetworkDevices());
		}

		return vnics;
	}

	/**
	 * Get Vswitch port ID from the given vnic data.
	 * @param vnicData vnic data.
	 * @return ID of Vswitch port. -1 if an error occurs.
	 */
	private int getPortID(VsVmIODevice vnicData) {
		try {
			// A VsException becomes -1, so that VNIC is skipped instead of failing the whole page.
			return vnicData.getPortID();
		} catch (VsException e) {
			return -1;
		}
	}

	/*
	 * Create a VmNetTask command for each port assignment.
	 */
	protected ArrayList<String> getVswitchCommands(ArrayList<VswitchPort> portAssignments) {
		ArrayList<String> commands = new ArrayList<String>();
		// Each command resets the VLAN ID of the port to "none".
		for (int i = 0; i < portAssignments.size(); ++i) {
			VswitchPort vlanPort = portAssignments.get(i);
			// One command per port, in the same order as portAssignments.
			VmNetTask task = VmNetTask.newModifyVlanIDTask(vlanPort.getVswitchName(), vlanPort.getPortID(),
					"none"); //$NON-NLS-1$
			commands.add(task.getCommand());
		}
		return commands;
	}


	/**
	 * Adds one hidden input per port, indexed by position. Each value is VswitchPort.toString(),
	 * for example "vs1:3:vmA, vmB", and getVswitchPorts parses it back. The static accessors build
	 * names from DELETE_VM_LAYOUT_NAME, so they match only while getName() returns that name.
	 */
	private void addHiddenPorts(int row, ArrayList<VswitchPort> vswitchPorts) {
		StringBuffer gadgetName = new StringBuffer();
		gadgetName.append(getName() + HIDDEN_VSWITCH_PORT_SUFFIX);
		LayoutG layout = new LayoutG(context, gadgetName + "_layout", 1); //$NON-NLS-1$
		String baseName = gadgetName.toString();
		for (int i = 0; i < vswitchPorts.size(); ++i) {
			HiddenInputG hiddenVswitchPort = new HiddenInputG(context, VmTaskLayoutParameters.formatHiddenInputName(
					baseName, i), ""); //$NON-NLS-1$
			hiddenVswitchPort.setValue(vswitchPorts.get(i).toString());
			layout.setCell(i, 0, hiddenVswitchPort);
		}
		setCell(row, 0, layout);
	}

	/**
	 * The box starts selected. With no ports to remove it is forced off and disabled. Otherwise,
	 * selecting it shows the "with" preview and hides the "without" one, and deselecting does the
	 * reverse.
	 */
	private void addRemovePortsCheckBox(int row, ArrayList<VswitchPort> portAssignments) {
		boolean hasPortsToRemove = !portAssignments.isEmpty();

		String label = tasksBundle.getString("DeleteVm.RemoveVlans.label"); //$NON-NLS-1$
		CheckBoxG removePortsCheckBox = new CheckBoxG(context, getName() + REMOVE_PORTS_CB_SUFFIX, label, true);
		setCell(row, 0, removePortsCheckBox);

		if (!hasPortsToRemove) {
			removePortsCheckBox.setSelected(false);
			removePortsCheckBox.setDisabled(true);
		} else {
			// Add notifiers to handle check box.
			String withName = withVswitchCmdGadget.getName();
			String withoutName = withoutVswitchCmdGadget.getName();
			Notifier showWithVswitchCmds = new ShowNotifier(withName);
			Notifier showWithoutVswitchCmds = new ShowNotifier(withoutName);
			Notifier hideWithVswitchCmds = new HideNotifier(withName);
			Notifier hideWithoutVswitchCmds = new HideNotifier(withoutName);
			removePortsCheckBox.addSelectNotifier(showWithVswitchCmds);
			removePortsCheckBox.addSelectNotifier(hideWithoutVswitchCmds);
			removePortsCheckBox.addDeselectNotifier(showWithoutVswitchCmds);
			removePortsCheckBox.addDeselectNotifier(hideWithVswitchCmds);
		}
	}

	/**
	 * One remove command per VM, in list order.
	 */
	protected ArrayList<String> getRemoveCommands(ArrayList<String> vmsToRemove) {
		ArrayList<String> commands = new ArrayList<String>();
		for (int i = 0; i < vmsToRemove.size(); i++) {
			String vmName = vmsToRemove.get(i);
			VmRemoveTask task = VmRemoveTask.newRemoveTask(vmName);
			commands.add(task.getCommand());
		}
		return commands;
	}


	protected void addTable(int row, ArrayList<String> withVswitchCommands,
			ArrayList<String> withoutVswitchCommands) {
		DetailTableG table = new DetailTableG(context, getName() + "_detailTable"); //$NON-NLS-1$
		table.addColAttr(0, "valign", "top"); //$NON-NLS-1$ //$NON-NLS-2$
		LayoutG cmdPreviewLayout = createCommandPreviewLayout(withVswitchCommands, withoutVswitchCommands);
		addCommandPreview(cmdPreviewLayout, table);
		setCell(row, 0, table);
	}

	/**
	 * Both previews are always built, with "with" in row 0 and "without" in row 1. The page-load
	 * script hides one of them.
	 */
	private LayoutG createCommandPreviewLayout(ArrayList<String> withVswitchCommands,
			ArrayList<String> withoutVswitchCommands) {
		LayoutG layout = new LayoutG(context, getName() + "_cmdPreviewLayout", 1); //$NON-NLS-1$

		// A command preview with role "with-vlan".
		withVswitchCmdGadget = createCommandPreviewGadget(
				getName() + "_withVswitch" + "_cmdGadget", //$NON-NLS-1$ //$NON-NLS-2$
				withVswitchCommands);
		layout.setCell(0, 0, withVswitchCmdGadget);

		// A command preview with role "without-vlan".
		withoutVswitchCmdGadget = createCommandPreviewGadget(
				getName() + "_withoutVswitch" + "_cmdGadget", //$NON-NLS-1$ //$NON-NLS-2$				
				withoutVswitchCommands);
		layout.setCell(1, 0, withoutVswitchCmdGadget);

		return layout;
	}

	/**
	 * This method determines which command preview pane is hidden (in JavaScript).
	 * 
	 * @return a JavaScript block with statements that should be emitted.
	 */
	public String generateOnloadJavascript() {
		// Call this only after the constructor has taken the VLAN branch. Otherwise the preview
		// gadget fields are null.
		DeleteVmParameters parms = (DeleteVmParameters) getParameters(context);
		HideNotifier hide;
		if (parms.removePortAssignments(context)) {
			hide = new HideNotifier(withoutVswitchCmdGadget.getName());
		} else {
			hide = new HideNotifier(withVswitchCmdGadget.getName());
		}
		return hide.emit();
	}

	@Override
	protected String getNoCommandsMessage() {
		return tasksBundle.getString("DeleteVm.NoCmds.text"); //$NON-NLS-1$
	}

	/**
	 * Returns the parameters for this gadget.
	 * 
	 * @param context
	 * @return VmTaskParameters
	 */
	public static VmTaskParameters getParameters(Context context) {
		return new DeleteVmParameters(context);
	}

	/**
	 * Sets the list of VMs to delete in this page.
	 * 
	 * @param context
	 * @param tableData
	 */
	public static void setVmNames(Context context, ArrayList<String> tableData) {
		// This literal must match getVmNames and initialize.
		setHiddenValues(context, tableData, "DeleteVM_layout_hiddenVmName"); //$NON-NLS-1$
	}

	/**
	 * Sets the state of the remove port assignments check box.
	 * 
	 * @param context
	 * @param checked
	 */
	public static void setRemovePortAssignmentsCheckBox(Context context, boolean checked) {
		String fldName = DELETE_VM_LAYOUT_NAME + REMOVE_PORTS_CB_SUFFIX;
		CheckBoxG.setSelected(context, fldName, checked);
	}

	/**
	 * Sets the vswitch ports held in the hidden fields.
	 * 
	 * @param context
	 * @param tableData
	 */
	public static void setVswitchPorts(Context context, ArrayList<String> tableData) {
		String baseName = DELETE_VM_LAYOUT_NAME + HIDDEN_VSWITCH_PORT_SUFFIX;
		// The row index must be formatted the same way as the index in addHiddenPorts, or the
		// values land in the wrong fields.
		for (int row = 0; row < tableData.size(); ++row) {
			HiddenInputG.set(context, VmTaskLayoutParameters.formatHiddenInputName(baseName, row), tableData.get(row));
		}
	}

	/**
	 * Initializes the gadget contents from the page parameters.
	 * 
	 * @param context
	 */
	public static void initialize(Context context, boolean initialEntry) {
		// The check box defaults to selected only on first entry, so later requests keep the
		// user's choice.
		if (initialEntry) {
			setRemovePortAssignmentsCheckBox(context, true);
		}
		// Clears the hidden VM-name and port state before the layout adds those fields again.
		Gadget.clearStateFor(context, "DeleteVM_layout_hiddenVmName"); //$NON-NLS-1$
		Gadget.clearStateFor(context, DELETE_VM_LAYOUT_NAME + HIDDEN_VSWITCH_PORT_SUFFIX);
	}

	/**
	 * Plug-in used to get the data entered into the page or sub-page input fields that this
	 * gadget represents. Specially VMs to delete.
	 */
	public static class DeleteVmParameters extends VmTaskLayoutParameters implements VmTaskParameters {
		/**
		 * Creates a parameter plug-in for the specified context.
		 * 
		 * @param context
		 *            the context that this parameter plug-in operates on
		 */
		public DeleteVmParameters(Context context) {
			super(context);
		}

		/**
		 * Gets the list of VMs to delete in this page.
		 * 
		 * @return list of VM names.
		 */
		public ArrayList<String> getVmNames() {
			return getHiddenValues("DeleteVM_layout_hiddenVmName"); //$NON-NLS-1$
		}

		/**
		 * @return whether the remove port assignments check box is selected
		 */
		public boolean removePortAssignments(Context context) {
			return CheckBoxG.isSelected(context, DELETE_VM_LAYOUT_NAME + REMOVE_PORTS_CB_SUFFIX);
		}

		/**
		 * @return the vswitch ports held in the hidden fields
		 */
		public ArrayList<VswitchPort> getVswitchPorts() {
			ArrayList<String> portStrs = getHiddenValues(DELETE_VM_LAYOUT_NAME + HIDDEN_VSWITCH_PORT_SUFFIX);
			ArrayList<VswitchPort> vswitchPorts = new ArrayList<VswitchPort>();
			Iterator<String> iter = portStrs.iterator();
			while(iter.hasNext()) {
				String portStr = iter.next();
				VswitchPort port = new VswitchPort(portStr);
				vswitchPorts.add(port);
			}
			return vswitchPorts;
		}
	}

	// ================================================
	/**
	 * Represents a vswitch port.
	 */
	public static class VswitchPort {
		/** Name of Vswitch */
		private String vswitchName;

		/** Port ID */
		private String portID;

		/** A list of VMs configured for the port */
		private ArrayList<String> connectedVmNames = new ArrayList<String>();
		

		private static final String COLON = ":"; //$NON-NLS-1$
		private static final String COMMA_WITH_SPACE = ", "; //$NON-NLS-1$

		/**
		 * @param vswitchName
		 * @param portID
		 * @param connectedVmNames
		 */
		public VswitchPort(String vswitchName, String portID, ArrayList<String> connectedVmNames) {
			this.vswitchName = vswitchName;
			this.portID = portID;
			// Copies the list, so later changes to the caller's list do not affect this port.
			this.connectedVmNames.addAll(connectedVmNames);
		}

		/**
		 * Parses the toString() form. "vs1:3:vmA, vmB" gives vswitch "vs1", port "3" and VMs [vmA,
		 * vmB]. Fewer than three ':'-separated tokens throws NoSuchElementException.
		 */
		public VswitchPort(String vswitchPort) {
			StringTokenizer st = new StringTokenizer(vswitchPort, COLON);
			vswitchName = st.nextToken();
			portID = st.nextToken();
			String connectedVmsStr = st.nextToken();
			// The tokenizer treats ',' and ' ' as separate delimiters, so a VM name containing a
			// space is split into two.
			st = new StringTokenizer(connectedVmsStr, COMMA_WITH_SPACE);
			while(st.hasMoreTokens()) {
				connectedVmNames.add(st.nextToken());
			}
		}

		public String getVswitchName() {
			return vswitchName;
		}

		public String getPortID() {
			return portID;
		}

		public ArrayList<String> getConnectedVmNames() {
			// Returns the internal list, not a copy.
			return connectedVmNames;
		}

		@Override
		public String toString() {
			return vswitchName + COLON + portID + COLON +
			getCommaSeparatedList(connectedVmNames);
		}
	}

	@Override
	protected String getTimeWarning() {
		return null;
	}
}
