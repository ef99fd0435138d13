package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.vm.ui.StartVswitchController;

/**
 * The first page of the start vswitch task.
 *
 */
public class StartVswitchPageG extends TaskPageG {

    /**
     * Create the start vswitch panel.
     *
     * @param controller
     *            the action controller
     * @param action
     *            the start vswitch action.
     */
    public StartVswitchPageG(StartVswitchController controller, Action action) {
        super(controller, "start_vswitch_page", HELP_TOPIC_ID, action);
        createPageBanner("StartVswitch.title.str", "StartVswitch.desc.format");

        // Clears hidden vswitch names from an earlier visit before the layout writes new ones.
        StartVswitchLayoutG.initialize(controller.getContext());
        TaskLayoutG startVswitchLayout = new StartVswitchLayoutG(controller);
        createPageContents(startVswitchLayout);
    }

    private static final String HELP_TOPIC_ID = "startVswitch";

}
