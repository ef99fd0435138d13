package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.vm.ui.DeleteVswitchController;

public class DeleteVswitchPageG extends TaskPageG {
	private static final String HELP_TOPIC_ID = "deleteVswitch"; //$NON-NLS-1$

	/**
	 * Creates an gadget representing the Delete Virtual Switch page.
	 * 
	 * @param controller
	 *            the controller for this gadget
	 * @param action
	 *            the action that causes this page to be displayed
	 */
	public DeleteVswitchPageG(DeleteVswitchController controller, Action action) {
		super(controller, "delete_vswitch_page", HELP_TOPIC_ID, action); //$NON-NLS-1$
		createPageBanner("DeleteVswitch.title.str", "DeleteVswitch.desc.format"); //$NON-NLS-1$ //$NON-NLS-2$
		// Hidden vswitch names are cleared before the layout adds them again. The layout
		// constructor repeats this call.
		DeleteVswitchLayoutG.initialize(controller.getContext());

		TaskLayoutG deleteVswitchLayout = new DeleteVswitchLayoutG(controller);
		createPageContents(deleteVswitchLayout);
	}
}
