package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.vm.ui.StopVswitchController;
import com.hp.vse.vm.ui.actions.VswitchTaskParameters;
import com.hp.vse.vm.ui.tasks.VmNetTask;

import java.util.ArrayList;

/**
 * Layout data for the Stop vswitch page.
 */
public class StopVswitchLayoutG extends VswitchTaskLayoutG {
   /**
    * Gadget name for the stop vswitch layout.
    */
   private static final String STOP_VSWITCH_LAYOUT_NAME =
      "StopVswitch_layout";

   /**
    * Constructs a stop vswitch layout.
    * 
    * @param controller
    *           the vswitch controller
    */
   public StopVswitchLayoutG(StopVswitchController controller) {
      super(controller, STOP_VSWITCH_LAYOUT_NAME);

      // The counter starts at -1 so each section's pre-increment puts the first row at 0 and every
      // later section directly below the one before it.
      int row = -1;

      // `context` is the field set by the TaskLayoutG constructor, so this call only works after
      // super(). It clears any stored hidden vswitch names before new ones are added below.
      initialize(context);

      // ========================
      // Add blank line
      // ========================
      row++;
      addBlankLine(row);

      // ========================
      // Add stop commands table
      // ========================
      ArrayList vswitchesToStop = getStartedVswitches();
      // There is one halt command per started vswitch, in list order. The hidden names below come
      // from the same list, so the preview and the submitted names line up.
      ArrayList commands = getStopCommands(vswitchesToStop);
      row++;
      addTable(row, commands);

      // ========================
      // Add blank line
      // ========================
      row++;
      addBlankLine(row);

      // ======================
      // Add list of hidden vswitch
      // names
      // ======================
      row++;
      // These hidden inputs are what StopVswitchParameters.getVswitchNames reads back, under the
      // same base name that initialize clears.
      addHiddenVswitchNames(row, vswitchesToStop);

      // ======================
      // State information about vswitch which are already stopped.
      // ======================
      ArrayList alreadyStoppedVswitches = getStoppedVswitches();
      // The note and its trailing blank line are added only when some vswitch is already stopped.
      // Otherwise the row counter simply skips them.
      if (!alreadyStoppedVswitches.isEmpty()) {
         row++;
         addNote(row, "StopVswitch.note", alreadyStoppedVswitches);

         // Add blank line
         row++;
         addBlankLine(row);
      }

      // ========================
      // Add blank line
      // ========================
      row++;
      addBlankLine(row);

      // =======================
      // Add instruction message
      // =======================
      if (vswitchesToStop.size() > 0) {
         // Instructions appear only when at least one vswitch is to be stopped. With none, the
         // command preview shows the no-commands message instead.
         row++;
         String key = "StopVswitch.instructions.msg";
         addInstructions(row, key);
      }
   }

   /**
    * Builds the halt commands for the given vswitches.
    * 
    * @param vswitchesToStop
    *           an ArrayList containing the vswitches to be stopped
    * @return the halt commands, one per vswitch
    */
   protected static ArrayList getStopCommands(ArrayList vswitchesToStop) {
      // An empty input gives an empty list, which the preview renders as the no-commands message.
      ArrayList commands = new ArrayList();
      // create the tasks and their commands
      for (int i = 0; i < vswitchesToStop.size(); i++) {
         // Elements are cast to String, so a non-String entry fails here with ClassCastException.
         String vswitchName = (String) vswitchesToStop.get(i);
         VmNetTask task = VmNetTask.newHaltSwitchTask(vswitchName);
         commands.add(task.getCommand());
      }
      return commands;
   }

   /**
    * Returns localized "No Commands" message for use in the Command Preview
    * window.
    * 
    * @return "No Commands" message
    */
   @Override
   protected String getNoCommandsMessage() {
      return tasksBundle.getString("StopVswitch.NoCmds.text");
   }

   /**
    * Gets a new StopVswitchParameters instance for the layout referred by
    * context.
    * 
    * @param context
    *           context that referrs to a StopVswitchLayoutG
    * @return new StopVswitchParameters instance
    */
   public static VswitchTaskParameters getParameters(Context context) {
      return new StopVswitchParameters(context);
   }

   /**
    * Sets the vswitch names associated to the hidden values.
    * 
    * @param context
    *           context for access to hidden input values
    * @param tableData
    *           the vswitch names
    * @see HiddenInputG
    */
   public static void setVswitchNames(Context context, ArrayList tableData) {
      // Values are stored as "StopVswitch_layout_hiddenVswitchName_0", "_1" and so on, contiguous
      // from 0, as getHiddenValues expects.
      setHiddenValues(context, tableData, STOP_VSWITCH_LAYOUT_NAME
            + "_hiddenVswitchName");
   }

   /**
    * Initializes all the structures in the context that are used by a
    * TaskLayoutG.
    * 
    * @param aContext
    *           the context that referrs to a TaskLayoutG
    */
   public static void initialize(Context aContext) {
      // Make sure that all of the structures used by this page are cleared
      // out so we don't try to use invalid or out of date information.
      Gadget.clearStateFor(aContext, STOP_VSWITCH_LAYOUT_NAME
            + "_hiddenVswitchName");
   }

   /**
    * Access to the names of the vswitches to be stopped.
    * 
    */
   public static class StopVswitchParameters extends
         TaskLayoutG.VmTaskLayoutParameters implements VswitchTaskParameters {

      /**
       * Constructs <code>StopVswitchParameters</code> using the supplied
       * context.
       * 
       * @param context
       *           the context that referrs to a StopVswitchLayoutG.
       */
      public StopVswitchParameters(Context context) {
         super(context);
      }

      /**
       * Returns the vswitch names.
       * 
       * @return the vswitch names
       */
      public ArrayList getVswitchNames() {
         // Reads indexed values from 0 up to the first missing one. If index 0 is absent, the list
         // is empty.
         return getHiddenValues(STOP_VSWITCH_LAYOUT_NAME
               + "_hiddenVswitchName");
      }
   };
}
