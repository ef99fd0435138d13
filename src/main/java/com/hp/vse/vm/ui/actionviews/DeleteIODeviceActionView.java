/*
 * Builds the menu entry for deleting an I/O device. It uses a double selection: a generic device
 * container as the primary selection and its VM host as the secondary one. These feed the %f and
 * %F placeholders of the /hpvm/deleteiodevice path template.
 */
package com.hp.vse.vm.ui.actionviews;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.actions.LocalCallDoubleSelectionAction;
import com.hp.vse.ui.actionviews.SelectionActionView;
import com.hp.vse.ui.glib.Context;

public class DeleteIODeviceActionView extends SelectionActionView {

	/**
	 * A generic container type is the primary selection, and the host type is the secondary one.
	 */
	private static final String[] containerTypes = { VsContainer_t.GENERIC
			.toString() };
	private static final String[] secondaryContainerTypes = { VsContainer_t.HPVMHOST
			.toString() };
	

	public DeleteIODeviceActionView(Context context) {
		super(context.getBundle(
				"com.hp.vse.vm.ui.gadgets.VmBPVResources")
				.getString("Menu.Delete.IODevice.label"),
				context.getBundle(
						"com.hp.vse.vm.ui.gadgets.VmBPVResources")
						.getString("Menu.Delete.IODevice.description"),
				context.getBundle(
						"com.hp.vse.vm.ui.gadgets.VmBPVResources")
						.getString(
								"Menu.Delete.IODevice.disabledReason"),
				new LocalCallDoubleSelectionAction(
						"/hpvm/deleteiodevice?vmhost=%F&iodevice=%f",
						containerTypes, secondaryContainerTypes, true, true));
	}
}
