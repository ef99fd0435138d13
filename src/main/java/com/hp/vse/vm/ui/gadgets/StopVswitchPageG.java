package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.vm.ui.StopVswitchController;

/**
 * Page for stopping vswitches.
 */
public class StopVswitchPageG extends TaskPageG {

   /**
    * Help topic for this page.
    */
   private static final String HELP_TOPIC_ID = "stopVswitch";

   /**
    * Constructs a stop vswitch page.
    * 
    * @param controller
    *           the vswitch controller
    * @param action
    *           the action used to create the VM task
    */
   public StopVswitchPageG(StopVswitchController controller, Action action) {

      super(controller, "stop_vswitch_page", HELP_TOPIC_ID, action);

      // The subtitle format gets the controller's host name, or the localized unknown value when
      // that name is null.
      createPageBanner("StopVswitch.title.str", "StopVswitch.desc.format");

      // The layout must always be initialized before the layout is created.
      StopVswitchLayoutG.initialize(controller.getContext());
      TaskLayoutG stopVswitchLayout = new StopVswitchLayoutG(controller);
      // The layout becomes row 0 of the page contents, above the OK and Cancel buttons.
      createPageContents(stopVswitchLayout);
   }

}
