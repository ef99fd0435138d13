/*
 * Builds the migrate menu entry for a VM guest on a VM host. Label, description and hint text come
 * from the VmBPVResources bundle. A True2 condition instance is passed along with a
 * double-selection local call to the /hpvm/init_ogm path template.
 */
package com.hp.vse.vm.ui.actionviews;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.actions.LocalCallDoubleSelectionAction;
import com.hp.vse.ui.actionviews.SelectionActionView;
import com.hp.vse.ui.conditions.True2;
import com.hp.vse.ui.glib.Context;

public class InitOGMActionView extends SelectionActionView {

	/** List of the selection types of containers allowed in the selection **/
	private static final String[] containerTypes = { VsContainer_t.HPVMGUEST
			.toString() };
	/**
	 * The host is the secondary selection type and fills the vmhost parameter.
	 */
	private static final String[] secondaryContainerTypes = { VsContainer_t.HPVMHOST
			.toString() };

	/**
	 * Unlike the other views here, this one passes a True2 condition before the action.
	 */
	public InitOGMActionView(Context context) {
		super(context.getBundle(
				"com.hp.vse.vm.ui.gadgets.VmBPVResources").getString(
				"menu.migrate.label"), context.getBundle(
				"com.hp.vse.vm.ui.gadgets.VmBPVResources").getString(
				"menu.migrate.description"), context.getBundle(
				"com.hp.vse.vm.ui.gadgets.VmBPVResources").getString(
				"menu.migrate.hint.selectvm"), new True2(),
				new LocalCallDoubleSelectionAction("/hpvm/init_ogm?vmhost=%F&vm=%f",
          containerTypes, secondaryContainerTypes, true, true));
    
	}
}
