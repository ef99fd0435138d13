/*
 * Deletes selected I/O devices from one or more VMs on the session's host. perform caches the
 * session, context, host name and Tasks bundle in fields. It then reads a map from VM name to
 * device list out of the action parameters and runs one modify task per VM through
 * performDeleteIODeviceList. That method reads the cached fields, so it works only after perform
 * has set them. Afterwards the host's VM collector data is refreshed, plus either LAN or device
 * data.
 */
package com.hp.vse.vm.ui.actions;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.actions.ImplicitSelectionAction;
import com.hp.vse.ui.actions.ParameterAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.gadgets.DeleteIODeviceLayoutG;
import com.hp.vse.vm.ui.tasks.VmModifyTask;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

public class DeleteIODeviceAction extends ParameterAction implements
		ImplicitSelectionAction {

	private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";
	private ResourceBundle bundle;
	private Context context;
	private VsSession vsSession;
	private String pmanName;

	/**
	 * Any number of GENERIC containers may be selected, including mixed ones, per the selection
	 * flags below.
	 */
	private static final String[] containerTypes = { 
			VsContainer_t.GENERIC.toString()};

	/** @inheritDoc */
	public void perform(Context context, GlibSession session) {

		vsSession = (VsSession) session;
		this.context = context;
		this.pmanName = VmAction.getPmanName(vsSession);
		bundle = context.getBundle(DeleteIODeviceAction.BUNDLE);

		DeleteIODeviceLayoutG.DeleteIODeviceParameters parms = (DeleteIODeviceLayoutG.DeleteIODeviceParameters) context
				.getActionParameters();
		HashMap<String, ArrayList<String>> selections = parms.GetIODeviceList();

		// With an empty map, nothing is deleted and no collector data is refreshed.
		if (selections.isEmpty()) {
			return;
		}
		deleteSelectedIODevices(context, vsSession, selections);
		
		String firstvmname = selections.keySet().iterator().next();
		// The refresh choice rests only on the first device of whichever VM key the HashMap yields
		// first; if that string contains network, LAN data is reloaded instead of device data.
		if (selections.get(firstvmname).get(0).contains("network")) {
			// network devices: refresh vm and LAN collector data
			VmDiscovery.getInstance(vsSession).updatePmanVmCollectorData(true);
			VmDiscovery.getInstance(vsSession).updatePmanLanCollectorData(true);
		} else {
			// other devices: refresh vm and device collector data
			VmDiscovery.getInstance(vsSession).updatePmanVmCollectorData(true);
			VmDiscovery.getInstance(vsSession).updatePmanDeviceCollectorData(true);
		}
	}

	private void deleteSelectedIODevices(Context context, VsSession vsSession,
			HashMap<String, ArrayList<String>> selections) {

		assert selections != null;
		if (selections != null && selections.size() > 0) {
			String vmname;
			 
			 for (Iterator<String> iter = selections.keySet().iterator(); iter
						.hasNext();) {
				 vmname  = iter.next();
                 performDeleteIODeviceList(vmname, selections.get(vmname));
			 }
		}
	}

	/**
	 * @param vmname
	 *            the vm name
	 * @param IODevicesList
	 *            the IO devices to delete from the vm
	 */
	public void performDeleteIODeviceList(String vmname,
			ArrayList<String> IODevicesList) {
		Object[] args;
        assert IODevicesList!=null;
		assert IODevicesList.size()!=0;
		String msgFormat = bundle.getString("IODevice.Failed.format");
		String taskName = bundle.getString("DeleteIODevice.task.str");
		args = new Object[] { taskName, vmname };
		String errorMsg = MessageFormat.format(msgFormat, args);
		// All devices of one VM go to a single task, so the error message names only the task and
		// the VM, not each device.
		VmModifyTask deleteTask = VmModifyTask 
				.newDeleteIODevice(vmname,IODevicesList);
		deleteTask.run(pmanName, vsSession, context, errorMsg);
	}

	/** @inheritDoc **/
	@Override
	public String[] getSelectionTypes() {
		return containerTypes;
	}

	/** @inheritDoc **/
	@Override
	public boolean isMultipleSelection() {
		return true;
	}

	/** @inheritDoc **/
	@Override
	public boolean isDisparateSelection() {
		return true;
	}

	@Override
	public String getP(Context c) {
		return c.getHelpApplicationID();
	}

}
