package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.vm.ui.StopVmController;

/**
 * The first page of the stop vm task.
 *
 */
public class StopVmPageG extends TaskPageG {

    /**
     * Create the stop vm page.
     *
     * @param controller
     *            the action controller
     * @param action
     *            the stop Vm action.
     */
    public StopVmPageG(StopVmController controller, Action action) {
        super(controller, "stop_vm_page", HELP_TOPIC_ID, action);
        createPageBanner("StopVm.title.str", "StopVm.desc.format");

        // isInitialEntry decides whether the stop style is reset to graceful; the hidden names are
        // cleared before the layout writes new ones.
        StopVmLayoutG.initialize(controller.getContext(), controller.isInitialEntry());
        TaskLayoutG stopVmLayout = new StopVmLayoutG(controller);
        createPageContents(stopVmLayout);
    }

    private static final String HELP_TOPIC_ID = "stopVM";

}
