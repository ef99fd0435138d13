package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.vm.ui.RestartVmController;

/**
 * This gadget is the page for the Restart VM task.
 */
public class RestartVmPageG extends TaskPageG {

    /** The help topic ID for this page. */
    private static final String HELP_TOPIC_ID = "restartVM";
    
    /**
     * A public constructor.
     * 
     * @param controller The task controller associated with this page.
     * @param action     The action associated with the submit button.
     */
    public RestartVmPageG(RestartVmController controller, Action action) {
        // RestartVmLayoutG.initialize must run before the layout is built. It presets graceful
        // stopping on initial entry and clears the hidden VM name state that the new layout then
        // fills.
        super(controller, "restart_vm_page", HELP_TOPIC_ID, action);
        
        // Create the banner at the top of the page
        createPageBanner("RestartVm.title.str",
                         "RestartVm.desc.format");
        
        // Initialize the Restart VM layout
        RestartVmLayoutG.initialize(controller.getContext(),
                                    controller.isInitialEntry());
        
        // Create the Restart VM layout
        RestartVmLayoutG restartVmLayout = new RestartVmLayoutG(controller);
        
        // Create the contents of the page
        // common method in superclass.
        createPageContents(restartVmLayout);
    }
}
