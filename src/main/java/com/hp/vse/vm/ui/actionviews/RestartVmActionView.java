/*
 * Builds the menu entry for restarting a VM guest. It uses a double selection of the guest plus
 * its VM host. These feed the vm and vmhost parameters of the /hpvm/restartvm path template, and
 * the labels come from the VmBPVResources bundle.
 */
package com.hp.vse.vm.ui.actionviews;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.actions.LocalCallDoubleSelectionAction;
import com.hp.vse.ui.actionviews.SelectionActionView;
import com.hp.vse.ui.glib.Context;

public class RestartVmActionView extends SelectionActionView {
    
    /** List of the selection types of containers allowed in the selection **/
    private static final String[] containerTypes = {VsContainer_t.HPVMGUEST.toString()};
    /**
     * The host is the secondary selection type and supplies the vmhost parameter for the guest
     * chosen as the primary one.
     */
    private static final String[] secondaryContainerTypes = {VsContainer_t.HPVMHOST.toString()};

	public RestartVmActionView(Context context) {
		super(context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString("Menu.Restart.VmGuest.label"), 
				context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString("Menu.Restart.VmGuest.description"), 
                context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString("Menu.Restart.VmGuest.disabledReason"),
				new LocalCallDoubleSelectionAction("/hpvm/restartvm?vmhost=%F&vm=%f", containerTypes, secondaryContainerTypes, true, true));
	}
}
