package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.vm.ui.StartVmController;

/**
 * The first page of the start VM task.
 * 
 */
public class StartVmPageG extends TaskPageG {

    /**
     * Create the start vm page.
     * 
     * @param controller
     *            the action controller
     * @param action
     *            the start vm action.
     */
    public StartVmPageG(StartVmController controller, Action action) {
        super(controller, "start_vm_page", HELP_TOPIC_ID, action);
        createPageBanner("StartVm.title.str", "StartVm.desc.format");

        // Clears hidden VM names from an earlier visit before the layout writes the current
        // selection.
        StartVmLayoutG.initialize(controller.getContext());
        TaskLayoutG startVmLayout = new StartVmLayoutG(controller);
        createPageContents(startVmLayout);
    }

    private static final String HELP_TOPIC_ID = "startVM";

}
