package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.notifiers.SimpleNotifier;
import com.hp.vse.vm.ui.DeleteVmController;
import com.hp.vse.vm.ui.PmanViewNode;

public class DeleteVmPageG extends TaskPageG {
	private static final String HELP_TOPIC_ID = "deleteVM"; //$NON-NLS-1$
	private PmanViewNode pman;
	/**
	 * Creates an gadget representing the Delete Virtual Machine page.
	 * 
	 * @param controller
	 *            the controller for this gadget
	 * @param action
	 *            the action that causes this page to be displayed
	 */
	public DeleteVmPageG(DeleteVmController controller, Action action) {
		super(controller, "delete_vm_page", HELP_TOPIC_ID, action); //$NON-NLS-1$
		createPageBanner("DeleteVm.title.str", "DeleteVm.desc.format"); //$NON-NLS-1$ //$NON-NLS-2$
		// Clears the layout's hidden-field state before the layout is built and adds those fields
		// again.
		DeleteVmLayoutG.initialize(controller.getContext(), controller.isInitialEntry());
		DeleteVmLayoutG deleteVmLayout = new DeleteVmLayoutG(controller);
		createPageContents(deleteVmLayout);
		
		pman = controller.getPmanContainerViewNode();
		// Must use the same condition as the layout. generateOnloadJavascript needs the preview
		// gadgets that exist only in the VLAN branch.
		if (pman != null && pman.supportsVswitchVLan()) {
			String onLoad = deleteVmLayout.generateOnloadJavascript();
			getContext().getPageLoadNotifier().addNotifier(new SimpleNotifier(onLoad + ";")); //$NON-NLS-1$
		}
	}
}
