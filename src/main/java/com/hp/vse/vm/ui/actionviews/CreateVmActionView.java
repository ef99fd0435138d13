/*
 * Builds the menu entry for creating a VM on a selected VM host. Its label, description and
 * disabled reason come from the VmBPVResources bundle. Its action is a local call to the
 * /hpvm/create path template keyed by vmhost.
 */
package com.hp.vse.vm.ui.actionviews;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.actions.LocalCallImplicitSelectionAction;
import com.hp.vse.ui.actionviews.SelectionActionView;
import com.hp.vse.ui.glib.Context;

public class CreateVmActionView extends SelectionActionView {

	/**
	 * Only a VM host container can be the selection for this entry.
	 */
	private static final String[] containerTypes = { VsContainer_t.HPVMHOST
			.toString() };

	public CreateVmActionView(Context context) {
		super(context.getBundle(
				"com.hp.vse.vm.ui.gadgets.VmBPVResources")
				.getString("Menu.Create.Vm.label"),
				context.getBundle(
						"com.hp.vse.vm.ui.gadgets.VmBPVResources")
						.getString("Menu.Create.Vm.description"),
				context.getBundle(
						"com.hp.vse.vm.ui.gadgets.VmBPVResources")
						.getString(
								"Menu.Create.Vm.disabledReason"),
				new LocalCallImplicitSelectionAction("/hpvm/create?vmhost=%f",
						containerTypes, false, false));
	}
}
