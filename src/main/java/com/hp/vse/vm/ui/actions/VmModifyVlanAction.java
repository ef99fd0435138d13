/*
 * Validates and applies per-device vlan ID changes for one selected VM guest. perform reads the
 * device, vswitch, port, vlan and hidden vlan arrays from the context's VmVlanParameters.
 * checkModifyVlan validates them, and performModifyVlan then runs one VmNetTask per changed device
 * through the host's pman. checkModifyVlan and performModifyVlan read the context, bundle and
 * pmanName fields, which perform sets beforehand, so calling them directly needs those setters
 * called first. Host collector data is refreshed after any attempt to apply changes.
 */
package com.hp.vse.vm.ui.actions;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.actions.DoubleSelectionAction;
import com.hp.vse.ui.actions.ParameterAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.ui.glib.SelectedObject;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.tasks.VmCommandSyntax;
import com.hp.vse.vm.ui.tasks.VmNetTask;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

/*
 * This action changes the vlan ids of the network devices of the selected
 * guest.
 */
public class VmModifyVlanAction extends ParameterAction implements DoubleSelectionAction {
	/** Log handler **/
	private static final VsLog LOG = VsLog
			.getInstance(VmModifyVlanAction.class.getName());
	/**
	 * The name of the bundle which contains all externalized strings for this
	 * class.
	 **/
	protected static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";

	/** Bundle to make error strings **/
	private ResourceBundle bundle;
	/**
	 * The guest is the primary selection type and the host is the secondary one, as this action
	 * implements DoubleSelectionAction.
	 */
	private static final String[] containerTypes = { VsContainer_t.HPVMGUEST
			.toString() };
	private static final String[] secondaryContainerTypes = { VsContainer_t.HPVMHOST
			.toString() };

	/** Name of the VmHost Pman **/
	private String pmanName = null;
	/** Active context **/
	private Context context;

	protected void setBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	protected void setContext(Context context) {
		this.context = context;
	}

	protected void setPmanName(String pmanName) {
		this.pmanName = pmanName;
	}

	@Override
	public void perform(Context context, GlibSession session) {
		// The context is stored first because both checkModifyVlan and performModifyVlan report
		// errors through the field rather than a parameter.
		setContext(context);
		VsSession vsSession = (VsSession) session;

		// potential selection
		Collection selections = vsSession.getSelectionFor(this);

		// nothing selected
		if (selections.isEmpty()) {
			return;
		}

		// These must be set before the check and perform steps: error messages are formatted from
		// the bundle, and every modify task runs against pmanName.
		setPmanName(VmAction.getPmanName(vsSession));
		setBundle(context.getBundle(BUNDLE));

		VmVlanParameters parms = (VmVlanParameters) context
				.getActionParameters();

		// Only the first selection is used, which matches isMultipleSelection returning false; the
		// assert holds because the empty case returned above.
		Iterator iter = selections.iterator();
		assert iter.hasNext();

		SelectedObject selection = (SelectedObject) iter.next();
		String containerName = selection.getId();
		// Get the vm guest to modify the vlan ids
		VmViewNode vm = VmAction.getVmViewNode(vsSession, context,
				containerName);

		// get parms
		String[] devNames = parms.getDevNames();
		String[] vswitchNames = parms.getVswitchNames();
		String[] portIDs = parms.getPortIDs();
		String[] vlanIDs = parms.getVlanIDs();
		String[] hiddenVlanIDs = parms.getHiddenVlanIDs();
		// When the check fails, no task runs and no collector refresh happens.
		if (checkModifyVlan(vm, vlanIDs, devNames, vswitchNames, portIDs,
				hiddenVlanIDs)) {
			try {
				performModifyVlan(vm, vlanIDs, devNames, vswitchNames, portIDs,
						hiddenVlanIDs, vsSession);
			} finally {
				// Being in finally, the collector refresh runs even if a modify task throws, so
				// the host view still picks up any changes made before the failure.
				VmDiscovery vmDiscovery = VmDiscovery.getInstance(vsSession);
				vmDiscovery.updatePmanVmCollectorData(false);
			}
		}

	}

	/**
	 * Returns false when any input is null or empty, when the arrays differ in length, or when any
	 * changed vlan ID is neither "none" nor accepted by VmCommandSyntax.isInUnsignedRange against
	 * the host's maximum; every bad entry adds its own error to the context.
	 */
	public boolean checkModifyVlan(VmViewNode vm, String[] vlanIDs,
			String[] devNames, String[] vswitchNames, String[] portIDs,
			String[] hiddenVlanIDs) {
		if (vm == null || vlanIDs == null || vlanIDs.length == 0
				|| devNames == null || devNames.length == 0
				|| vswitchNames == null || vswitchNames.length == 0
				|| portIDs == null || portIDs.length == 0
				|| hiddenVlanIDs == null || hiddenVlanIDs.length == 0)
			return false;
		// The five arrays are read in parallel by the same index, so a length mismatch would pair
		// values from different devices or overrun one array.
		if (vlanIDs.length != devNames.length
				|| vlanIDs.length != vswitchNames.length
				|| vlanIDs.length != portIDs.length
				|| vlanIDs.length != hiddenVlanIDs.length) {
			return false;
		}
		boolean result = true;
		for (int i = 0; i < vlanIDs.length; i++) {
			// An entry equal to its hidden counterpart counts as unchanged and is skipped, so it
			// is never range-checked; performModifyVlan uses the same test.
			if (!vlanIDs[i].equals(hiddenVlanIDs[i])) {
				if (!vlanIDs[i].equals("none")) {
					PmanViewNode pman = vm.getPmanViewNode();
					int maxVlanID = (int) pman.getMaxVlanID();
					if (!VmCommandSyntax.isInUnsignedRange(vlanIDs[i],
							maxVlanID)) {
						LOG.error("Invalid vlan ID.");
						String msgFormat = bundle
								.getString("ModVlan.BadValueError.format");
						// The message arguments are the device name, the host's maximum, and the
						// literal "none" as the accepted alternative value.
						Object[] args = { devNames[i],
								Integer.toString(maxVlanID), "none" };
						String errorMsg = MessageFormat.format(msgFormat, args);
						context.addError(errorMsg);
						// The loop keeps going after a failure, so with two bad devices the
						// context collects two errors.
						result = false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Does no validation of its own and relies on checkModifyVlan having passed; each changed
	 * device gets its own task, run in array order, and all of them share one failure message
	 * built from the task name and guest name.
	 */
	public void performModifyVlan(VmViewNode vm, String[] vlanIDs,
			String[] devNames, String[] vswitchNames, String[] portIDs,
			String[] hiddenVlanIDs, VsSession session) {
		String vmName = vm.getGuestName();
		// modify vlan id one by one
		for (int i = 0; i < vlanIDs.length; i++) {
			// Unchanged entries are skipped here too, so no task is issued for them.
			if (!vlanIDs[i].equals(hiddenVlanIDs[i])) {
				String msgFormat = bundle.getString("Failed.format");
				String taskName = bundle.getString("ModVlan.task.str");
				Object[] args = { taskName, vmName };
				String errorMsg = MessageFormat.format(msgFormat, args);
				VmNetTask modVlanTask = VmNetTask.newModifyVlanIDTask(
						vswitchNames[i], portIDs[i], vlanIDs[i]);
				modVlanTask.run(pmanName, session, context, errorMsg);
			}
		}
	}

	@Override
	public String[] getSelectionTypes() {
		return containerTypes;
	}

	/**
	 * A single guest only, since perform handles just the first selection.
	 */
	@Override
	public boolean isMultipleSelection() {
		return false;
	}

	@Override
	public String[] getSecondarySelectionTypes() {
		return secondaryContainerTypes;
	}

	/**
	 * Returning true pairs the guest with a selection of the other, host type.
	 */
	@Override
	public boolean isDisparateSelection() {
		return true;
	}
}
