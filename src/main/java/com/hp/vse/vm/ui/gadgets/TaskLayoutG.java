package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.HiddenInputG;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.ScrollableRegionG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.glib.TextEditG;
import com.hp.vse.vm.ui.VmViewController;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Layout for a Task. Primarily for HPVM products.
 */
public abstract class TaskLayoutG extends VmKeepAliveLayoutG {

   /** The name of the gadget bundle. */
   protected static final String TASKS_BUNDLE =
      "com.hp.vse.vm.ui.gadgets.Tasks";

   /**
    * Gadget bundle that will be used by subclasses for intenaliziation.
    */
   protected ResourceBundle tasksBundle;

   /**
    * Separator used to separate a comma separated list of strings.
    */
   private static final String COMMA_SEPARATOR = ", ";

   /**
    * The vm controller.
    */
   protected VmViewController controller;

   /**
    * The current session contect for access to name sessions.
    */
   protected Context context;

   /**
    * Suffix of the ID for the command preview detail table. The table will
    * have this suffix added onto the layout name as its full gadget name.
    */
   protected static final String DETAIL_TABLE_SUFFIX = "_detailTable";

   /**
    * Suffix of the ID for the command preview label. The label will have this
    * suffix added onto the layout name as its full gadget name.
    */
   private static final String COMMAND_PREVIEW_LABEL_SUFFIX =
      "_cmdPreviewLabel";

   /**
    * Suffix for the ID for the command gadget. The command gadget will have
    * this suffix added onto the layout name as its full gadget name.
    */
   protected static final String CMD_GADGET_SUFFIX = "_cmdGadget";

   /**
    * Suffix for the ID for the scroll region surrounding the command gadget.
    * The scroll region will have this suffix added onto the layout name as its
    * full gadget name.
    */
   private static final String CMD_SCROLL_REGION_SUFFIX = "_scrollRegion";

   /**
    * Suffix for the ID for the command text edits. Each command text edit
    * will have this suffix added onto the command gadget name. This suffix is
    * package-visible.
    */
   static final String COMMAND_TE_SUFFIX = "_textEdit";

   /**
    * Creates the layout panel for a task.
    * 
    * @param controller
    *           the VM controller
    * @param layoutName
    *           name of the layout to display
    */
   public TaskLayoutG(VmViewController controller, String layoutName) {
      // The last argument gives one column, and every helper below places its content in column 0.
      super(controller.getContext(), layoutName, 1);
      this.controller = controller;
      // Subclass constructors and static helpers use this field, so it must be set here, before
      // any subclass constructor body runs.
      context = controller.getContext();
      // Helpers called from subclass constructors read tasksBundle, so it is loaded here, ahead of
      // them.
      tasksBundle = context.getBundle(TASKS_BUNDLE);

      // Add a margin around the table.
      this.addTableAttr("style", "margin:15px 15px 15px 15px");
   }

   /**
    * Add instructions for the user on the next steps required to accomplish the
    * task.
    * 
    * @param row
    *           the current row in the table where the table will be added;
    * @param msgKey
    *           the key of the instructions message
    */
   protected void addInstructions(int row, String msgKey) {
      // instRow counts rows inside the nested instructions layout. It is separate from `row`, the
      // row in this layout.
      int instRow = 0;

      // ========================
      // Create layout to hold instructions.
      // ========================
      LayoutG instructionsLayout = new LayoutG(getContext(), getName()
            + "_instructions_layout", 1);
      // This ensures there is enough room between the controls and text to
      // make it readable.
      instructionsLayout.addTableAttr("width", "90%");

      // ========================
      // Add Instructions
      // ========================
      // Creating instructions.
      String instructions = tasksBundle.getString(msgKey);

      StringG instructionsGadget = new StringG(getContext(), getName()
            + "_instructions", instructions);
      instructionsGadget.setBold(true);
      instructionsLayout.setCell(instRow++, 0, instructionsGadget);

      // Add an empty StringG as a row, to add some extra space between the
      // instructions and the Time Warning.
      StringG blank = new StringG(getContext(), null, "\u00a0");
      instructionsLayout.setCell(instRow++, 0, blank);

      // ========================
      // Add Time Warning if needed
      // ========================
      String timeWarningStr = getTimeWarning();

      // getTimeWarning returns a bundle key rather than text. Null means no warning row is added.
      if (timeWarningStr != null) {
         String timeWarning = tasksBundle.getString(timeWarningStr);
         StringG timeWarningGadget = new StringG(getContext(), getName()
               + "_timeWarning", timeWarning);

         instructionsLayout.setCell(instRow++, 0, timeWarningGadget);
      }

      // Finally add the instruction layout as the cell of the task
      // layout.
      setCell(row, 0, instructionsLayout);
   }

   /**
    * Get the key for the warning that a use might be waiting for longer than
    * usual for the task to finish. If null is returned
    * then no warning will be shown.
    * 
    * @return the key for the time warning message.
    */
   protected abstract String getTimeWarning();

   /**
    * Add the gadget to a layout and makes sure the text is visible.
    * 
    * @param gadget
    *           the gadget to keep visible.
    * @return a layout that contains the gadget that should go into the table.
    */
   public LayoutG keepTextVisible(Gadget gadget) {

      // ========================
      // Create a layout to contain a column.
      // ========================
      LayoutG layout = new LayoutG(getContext(), gadget.getName() + "_layout",
                                   1);
      // This ensures there is enough room between the controls and text to
      // make it readable.
      layout.addTableAttr("width", "90%");
      layout.setCell(0, 0, gadget);

      return layout;
   }

   /**
    * Adds the table for the command preview space
    * to the layout at the specified row.
    * 
    * @param row
    *           the current row in the table where the table will be added;
    * @param commands
    *           the commands to preview
    */
   protected void addTable(int row, ArrayList<String> commands) {

      // ========================
      // create detailTable to hold the command preview.
      // ========================
      DetailTableG table = new DetailTableG(context, getName()
            + DETAIL_TABLE_SUFFIX);

      // Top-aligns the label column so the label stays level with the top of a tall preview.
      table.addColAttr(0, "valign", "top");

      // ========================
      // Create command preview gadget
      // ========================
      ScrollableRegionG cmdGadget =
         createCommandPreviewGadget(getName() + CMD_GADGET_SUFFIX, commands);

      // Add the command preview gadget to the layout.
      addCommandPreview(cmdGadget, table);

      // finally add the table as the body
      setCell(row, 0, table);
   }


   /**
    * Builds the command preview table for HPVM and Serviceguard commands.
    * 
    * @param hpvmCommands
    *           the HPVM commands
    * @param sgCommands
    *           the Serviceguard package commands
    * @return the command preview table
    */
   public DetailTableG getCmdPreviewTable(List<String> hpvmCommands,
                                          List<String> sgCommands) {

      // ========================
      // create detailTable to hold the command preview.
      // ========================
      DetailTableG table = new DetailTableG(context, getName()
            + DETAIL_TABLE_SUFFIX);
      // Top-aligns the label column, as in addTable.
      table.addColAttr(0, "valign", "top");

      // Create a layout for the command preview. Each group of commands
      // gets its own scrollable sub-section.
      LayoutG layout = new LayoutG(context, "cmdPreviewLayout", 1);
      int row = 0;

      String cmdPreviewLabel = tasksBundle.getString("CommandPreview.label");

      // When both lists are empty, a single message replaces both sections and the layout gets a
      // fixed 200px height.
      if (hpvmCommands.size() == 0 && sgCommands.size() == 0) {
         StringG noCommandsMsg = new StringG(context, "_noCommandsStr",
            getNoCommandsMessage());
         layout.setCell(0, 0, noCommandsMsg);

         // Keep a fixed height for the table.
         layout.addTableAttr("height", "200px");
      } else {
         if (hpvmCommands.size() > 0) {
            StringG title = new StringG(context, "hpvmStr", 
                                        tasksBundle.
                                        getString("StartStopVm.hpvm.table.title"));
            title.setBold(true);
            title.addLineBreak();

            // The HPVM preview uses the same "<layout>_cmdGadget" id as addTable.
            StringBuilder id = new StringBuilder();
            id.append(getName());
            id.append(CMD_GADGET_SUFFIX);

            ScrollableRegionG cmdGadget = createCommandPreviewGadget(id.toString(), hpvmCommands);
            // Each title is followed by its commands. When both lists are non-empty, the
            // Serviceguard section comes after the HPVM section.
            layout.setCell(row++, 0, title);
            layout.setCell(row++, 0, cmdGadget);
         }
         if (sgCommands.size() > 0) {
            StringG title = new StringG(context, "sgPkgsStr", 
                                        tasksBundle.
                                        getString("StartStopVm.sgpackages.table.title"));
            title.setBold(true);
            title.addLineBreak();
            
            // The "_sg" suffix keeps Serviceguard names apart from HPVM ones. For layout "X", the
            // first text edits are "X_cmdGadget_textEdit0" and "X_cmdGadget_sg_textEdit0".
            StringBuilder id = new StringBuilder();
            id.append(getName());
            id.append(CMD_GADGET_SUFFIX);
            id.append("_sg");

            ScrollableRegionG cmdGadget = createCommandPreviewGadget(id.toString(), sgCommands);
            layout.setCell(row++, 0, title);
            layout.setCell(row++, 0, cmdGadget);
         }
      }

      // Add command gadget
      Object[] obj = { cmdPreviewLabel, layout };
      // The label cell here is a plain String, unlike the bold StringG that addCommandPreview
      // uses.
      table.addRow(obj);
      return table;
   }

   /**
    * Adds the command preview to the detail table.
    * 
    * @param cmdPreviewGadget
    *           the detail table command preview to add.
    * @param table
    *           the detail table to the command preview to.
    */
   protected void addCommandPreview(Gadget cmdPreviewGadget, DetailTableG table) {
      // create the command label
      StringG label = new StringG(context, getName()
            + COMMAND_PREVIEW_LABEL_SUFFIX,
            tasksBundle.getString("CommandPreview.label"));
      label.setBold(true);

      // Add command gadget
      Object[] tableEntry = { label, cmdPreviewGadget };
      table.addRow(tableEntry);

   }

   /**
    * Creates the command preview gadget.
    * 
    * @param gadgetName
    *           the gadget name
    * @param commands
    *           the commands to show
    * @return the command preview gadget.
    */
   protected ScrollableRegionG createCommandPreviewGadget(
         String gadgetName, List<String> commands) {
      // Create a layout for the commands, wrapped in a scrollable region.
      LayoutG cmdGadget = new LayoutG(context, gadgetName, 1);
      int CMD_TE_WIDTH = 60;
      // An empty list still produces a scroll region, holding only the no-commands message.
      if (commands.isEmpty()) {
         StringG noCommandsMsg = new StringG(context, gadgetName
               + "_noCommands", getNoCommandsMessage());
         cmdGadget.setCell(0, 0, noCommandsMsg);
      } else {
         for (int i = 0; i < commands.size(); i++) {
            String cmd = commands.get(i);
    	 
            StringBuilder id = new StringBuilder();
            id.append(gadgetName);
            id.append(COMMAND_TE_SUFFIX);
            // The index follows list order. For example, gadget "G" and i = 2 give "G_textEdit2".
            id.append(i);

            TextEditG commandTE = new TextEditG(context, id.toString(), "",
                  CMD_TE_WIDTH, CMD_TE_WIDTH);
            commandTE.setValue(cmd);

            // The preview is display-only; the commands can't be edited here.
            commandTE.setDisplayOnly(true);

            cmdGadget.setCell(i, 0, commandTE);
         }
      }

      int width = 100;
      // More than four commands doubles the width argument from 100 to 200. The height stays
      // "500px" either way.
      if (commands.size() > 4) {
         width = 200;
      }
      ScrollableRegionG cmdScrollRegion = new ScrollableRegionG(context,
            gadgetName + CMD_SCROLL_REGION_SUFFIX, cmdGadget, width, "500px");
      return cmdScrollRegion;
   }

   /**
    * Returns localized "No Commands" message for use in the Command Preview
    * window.
    * 
    * @return "No Commands" message
    */
   protected abstract String getNoCommandsMessage();

   /**
    * Adds a list of names to the layout. Creates a HiddenInputG for each
    * name.
    * 
    * @param names
    *           the names to be added
    * @param row
    *           the row to add gadget
    * @param hiddenInputName
    *           the name placed in front of each of the hidden gadget names
    */
   protected void addHiddenNames(int row, String hiddenInputName,
         List<String> names) {
      // ========================
      // Create layout to hold names.
      // ========================
      LayoutG layout = new LayoutG(context, hiddenInputName + "_layout", 1);

      // ========================
      // Create hidden names.
      // ========================
      for (int i = 0; i < names.size(); i++) {
         // Names run "<base>_0", "<base>_1" and so on with no gaps. getHiddenValues stops at the
         // first missing index, so a gap would drop every later name.
         HiddenInputG hiddenName = new HiddenInputG(context,
               VmTaskLayoutParameters.formatHiddenInputName(hiddenInputName, i),
               "");
         hiddenName.setValue(names.get(i));
         layout.setCell(i, 0, hiddenName);
      }

      // ========================
      // Add layout to table.
      // ========================
      setCell(row, 0, layout);
   }

   /**
    * Add a note that provides information to the user on a list of names.
    * 
    * @param row
    *           the current row in the table where the table will be added;
    * @param msgKey
    *           the message placeholder in msgKey
    * @param names
    *           to substitute in for the first argument of msgKey
    */
   protected void addNote(int row, String msgKey, ArrayList<String> names) {

      String fmt = tasksBundle.getString(msgKey);

      String namesList;
      // if the list is empty,
      // we'll show "None" instead of the empty list that would result
      // from converting the empty array to a comma-separated list.
      if (names.isEmpty()) {
         namesList = tasksBundle.getString("NoneWithoutParens.str");
      } else {
         namesList = getCommaSeparatedList(names);
      }
      Object[] args = { namesList };
      // The names list fills argument {0} of the bundle format. Single quotes in that text need
      // doubling.
      String note = MessageFormat.format(fmt, args);
      StringG noteGadget = new StringG(getContext(), null, note);
      noteGadget.setBold(true);
      setCell(row, 0, keepTextVisible(noteGadget));
   }

   /**
    * Add a blank line at the given row.
    * 
    * @param row
    *           the current row in the table where the table will be added;
    */
   protected void addBlankLine(int row) {
      // The row number is part of the name so several blank lines in one layout stay distinct, for
      // example "StopVswitch_layout_blank3".
      StringG blank = new StringG(getContext(), getName() + "_blank"
      + Integer.toString(row), "\u00a0");
      setCell(row, 0, blank);
   }

   /**
    * Returns a comma separated string of names. For example with names names
    * foo and bar the returned string this "foo, bar".
    * 
    * @param names
    *           the list of names to print
    * @return a command separated list of names.
    */
   public static String getCommaSeparatedList(ArrayList<String> names) {

      // ["a", "b", "c"] gives "a, b, c", a single name gets no separator, and an empty list gives
      // "".
      StringBuffer namesList = new StringBuffer();
      Iterator<String> iter = names.iterator();
      while (iter.hasNext()) {
         String vmName = iter.next();
         namesList.append(vmName);
         if (iter.hasNext()) {
            namesList.append(COMMA_SEPARATOR);
         }
      }
      return namesList.toString();
   }


   /**
    * Sets the hidden values for the given base name.
    * 
    * @param context
    *           the context in which to set the values
    * @param tableData
    *           the values that will be set
    * @param baseName
    *           the base name for hidden inputs that will be set
    * @see HiddenInputG
    */
   public static void setHiddenValues(Context context, ArrayList<String> tableData, String baseName) {
      // Writes indices 0 to size-1 only. Entries left over from a longer earlier list are not
      // removed here, which is why the layouts clear state in initialize first.
      for (int row = 0; row < tableData.size(); row++) {
         HiddenInputG.set(context, VmTaskLayoutParameters
               .formatHiddenInputName(baseName, row), tableData.get(row));
      }
   }


   /**
    * An accessors class to retrieve the task parameters of a VmTaskLayout.
    * 
    */
   public abstract static class VmTaskLayoutParameters {

      /**
       * The context.
       */
      private Context context;

      /**
       * Constructs <code>VmTaskLayoutParameters</code> using the supplied
       * context.
       * 
       * @param context
       *           the context used to retrieve the hidden values
       */
      public VmTaskLayoutParameters(Context context) {
         this.context = context;
      }

      /**
       * Returns context of this object.
       * 
       * @return context of this object
       */
      Context getContext() {
         return context;
      }

      /**
       * Gets multiple values associated with a hidden input name.
       * 
       * @param hiddenInputName
       *           base name of the hidden inputs that will be set
       * @return the hidden values in listed in order
       * @see HiddenInputG
       */
      ArrayList<String> getHiddenValues(String hiddenInputName) {

         // Returns an empty list when index 0 has no value, and never null.
         ArrayList<String> hiddenValues = new ArrayList<String>();

         int row = 0;
         boolean done = false;
         while (!done) {
            String name = HiddenInputG.get(context, formatHiddenInputName(
                  hiddenInputName, row++));
            // Only null ends the scan. An empty-string value is kept and reading continues.
            if (name != null) {
               hiddenValues.add(name);
            } else {
               done = true;
            }
         }
         return hiddenValues;
      }

      /**
       * Given hidden input name and row, formats them into a unique name that
       * will be used as gadget name for a <code>HiddenInputG</code>.
       * 
       * @param hiddenInputName
       *           base name of the hidden input
       * @param rowNum
       *           the row number that when combined with hiddenInputName will
       *           be used for uniquely identifying the hidden input
       * @return unique hidden input name
       */
      static String formatHiddenInputName(String hiddenInputName, int rowNum) {
         // For example, ("base", 3) gives "base_3". The same format is used for writing, rendering
         // and reading the hidden values.
         return hiddenInputName + "_" + rowNum;
      }

   };

}
