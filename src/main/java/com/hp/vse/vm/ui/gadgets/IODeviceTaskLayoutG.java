package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.vm.ui.IODeviceViewNode;
import com.hp.vse.vm.ui.VmViewController;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A gadget representing the general layout for IO devices task pages.
 * 
 */
public abstract class IODeviceTaskLayoutG extends TaskLayoutG {
	/**
	 * Suffix for hidden fields that hold the IODevice names.
	 */
	final static String HIDDEN_IODEVICE_NAME_SUFFIX = "_hiddenIODeviceName"; //$NON-NLS-1$

	/**
	 * Separator to make uniq names based on vmName and a device
	 */
	final static String SEPARATOR = "#"; //$NON-NLS-1$

	/**
	 * Array list of IODeviceName + vmName
	 */
	private ArrayList<String> deleteList; // list of VM+disk option
	/**
	 * Each VM appears once, even when several of its devices are selected.
	 */
	private ArrayList<String> startedVMList; // list of started VMs

	/**
	 * Controller
	 */
	private VmViewController controller;

	/**
	 * Creates a task layout gadget for the specified IODevice controller
	 * 
	 * @param controller
	 *            the controller for this gadget
	 * @param name
	 *            the name of the gadget
	 */
	public IODeviceTaskLayoutG(VmViewController controller, String name) {
		super(controller, name);
		this.controller = controller;

		// The lists are built at construction, so subclass code sees them already filled.
		createSelectedIODeviceLists();
	}

	// ----------------------------------------------------------------------------------------------------------------

	/**
	 * Builds the list of selected devices and the list of their started VMs.
	 */
	protected void createSelectedIODeviceLists() {
		ArrayList<IODeviceViewNode> selectedIODeviceViewNodes = controller.getSelectedIODeviceViewNodes();
		// The assert applies only when assertions are enabled. The null check below covers the
		// other case.
		assert selectedIODeviceViewNodes != null;

		deleteList = new ArrayList<String>();
		startedVMList = new ArrayList<String>();

		if (selectedIODeviceViewNodes != null && selectedIODeviceViewNodes.size() > 0) {
			Iterator<IODeviceViewNode> iter = selectedIODeviceViewNodes.iterator();
			while(iter.hasNext()) {
				IODeviceViewNode selection = iter.next();
				String resource = selection.getResource();
				String vmname = selection.getVMName();
				// Entries take the form vmName + "#" + resource. For example, VM "vm1" and
				// resource "disk3" give "vm1#disk3".
				deleteList.add(vmname + SEPARATOR + resource);

				// Build the started list
				if (controller.getVmViewNodeByName(vmname).isStarted(false)) {
					if (!startedVMList.contains(vmname)) {
						startedVMList.add(vmname);
					}
				}
			}
		}
	}

	/**
	 * Displays a hidden field listing IODevice names to act on
	 * 
	 * @param row
	 * @param selectedList
	 */
	protected void addHiddenDevices(int row, ArrayList<String> selectedList) {
		assert selectedList != null;
		// A null or empty list adds no hidden field at all.
		if (selectedList != null && selectedList.size() > 0) {
			String baseName = getName() + HIDDEN_IODEVICE_NAME_SUFFIX;
			addHiddenNames(row, baseName, selectedList);
		}
	}

	/**
	 * 
	 * @return the deleteList
	 */
	protected ArrayList<String> getSelectedList() {
		// Returns the internal list, not a copy.
		return deleteList;
	}

	/**
	 * 
	 * @return the startedVMList
	 */
	protected ArrayList<String> getListOfStartedVM() {
		return startedVMList;
	}


	@Override
	protected String getTimeWarning() {
		return "Task.iodevice.timeWarning.str"; //$NON-NLS-1$
	}

}
