/*
 * Builds the menu entry for changing the WBEM credentials of a selected VM host. Its action is a
 * local call to the /hpvm/getcredentials path template keyed by vmhost.
 */
package com.hp.vse.vm.ui.actionviews;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.actions.LocalCallImplicitSelectionAction;
import com.hp.vse.ui.actionviews.SelectionActionView;
import com.hp.vse.ui.glib.Context;

public class ModifyWbemCredentialsActionView extends SelectionActionView {

	private static final String[] containerTypes = { VsContainer_t.HPVMHOST
			.toString() };

	/**
	 * The disabled-reason text is read from the Menu.Create.Vm.disabledReason key, the same one
	 * used by the create-VM and create-vswitch entries.
	 */
	public ModifyWbemCredentialsActionView(Context context) {
		super(context.getBundle(
				"com.hp.vse.vm.ui.gadgets.VmBPVResources")
				.getString("Menu.Modify.Credentials.label"),
				context.getBundle(
						"com.hp.vse.vm.ui.gadgets.VmBPVResources")
						.getString("Menu.Modify.Credentials.description"),
				context.getBundle(
						"com.hp.vse.vm.ui.gadgets.VmBPVResources")
						.getString(
								"Menu.Create.Vm.disabledReason"),
				new LocalCallImplicitSelectionAction("/hpvm/getcredentials?vmhost=%f",
						containerTypes, false, false));
	}
}
