/*
 * Builds the menu entry for deleting a vswitch. It uses a double selection of the vswitch plus its
 * VM host. These feed the vswitch and vmhost parameters of the /hpvm/deletevswitch path template,
 * and the labels come from the VmBPVResources bundle.
 */
package com.hp.vse.vm.ui.actionviews;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.actions.LocalCallDoubleSelectionAction;
import com.hp.vse.ui.actionviews.SelectionActionView;
import com.hp.vse.ui.glib.Context;

public class DeleteVswitchActionView extends SelectionActionView {

	/**
	 * The vswitch type is given as the literal string "VSWITCH" rather than a VsContainer_t value.
	 */
	private static final String[] containerTypes = { "VSWITCH" };
	private static final String[] secondaryContainerTypes = { VsContainer_t.HPVMHOST
			.toString() };

	public DeleteVswitchActionView(Context context) {
		super(context.getBundle(
				"com.hp.vse.vm.ui.gadgets.VmBPVResources")
				.getString("Menu.Delete.Vswitch.label"),
				context.getBundle(
						"com.hp.vse.vm.ui.gadgets.VmBPVResources")
						.getString("Menu.Delete.Vswitch.description"),
				context.getBundle(
						"com.hp.vse.vm.ui.gadgets.VmBPVResources")
						.getString(
								"Menu.Delete.Vswitch.disabledReason"),
				new LocalCallDoubleSelectionAction(
						"/hpvm/deletevswitch?vmhost=%F&vswitch=%f", containerTypes,
						secondaryContainerTypes, true, true));
	}
}
