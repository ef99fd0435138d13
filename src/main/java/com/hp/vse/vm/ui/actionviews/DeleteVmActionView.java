/*
 * Builds the menu entry for deleting a VM guest. It uses a double selection of the guest plus its
 * VM host. These feed the vm and vmhost parameters of the /hpvm/deletevm path template, and the
 * labels come from the VmBPVResources bundle.
 */
package com.hp.vse.vm.ui.actionviews;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.actions.LocalCallDoubleSelectionAction;
import com.hp.vse.ui.actionviews.SelectionActionView;
import com.hp.vse.ui.glib.Context;

public class DeleteVmActionView extends SelectionActionView {

	/**
	 * The guest is the primary selection type and the host is the secondary one.
	 */
	private static final String[] containerTypes = { VsContainer_t.HPVMGUEST
			.toString() };
	private static final String[] secondaryContainerTypes = { VsContainer_t.HPVMHOST
			.toString() };

	public DeleteVmActionView(Context context) {
		super(context.getBundle(
				"com.hp.vse.vm.ui.gadgets.VmBPVResources")
				.getString("Menu.Delete.VmGuest.label"),
				context.getBundle(
						"com.hp.vse.vm.ui.gadgets.VmBPVResources")
						.getString("Menu.Delete.VmGuest.description"),
				context.getBundle(
						"com.hp.vse.vm.ui.gadgets.VmBPVResources")
						.getString(
								"Menu.Delete.VmGuest.disabledReason"),
				new LocalCallDoubleSelectionAction(
						"/hpvm/deletevm?vmhost=%F&vm=%f", containerTypes,
						secondaryContainerTypes, true, true));
	}
}
