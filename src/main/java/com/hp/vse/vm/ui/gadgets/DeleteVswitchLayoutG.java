package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.vm.ui.DeleteVswitchController;
import com.hp.vse.vm.ui.actions.VswitchTaskParameters;
import com.hp.vse.vm.ui.tasks.VmNetTask;

import java.util.ArrayList;

/**
 * Builds the Delete Vswitch page: delete commands for the stopped vswitches, their names in hidden
 * fields, and a note for started vswitches.
 */
public class DeleteVswitchLayoutG extends VswitchTaskLayoutG {
	private static final String DELETE_VSWITCH_LAYOUT_NAME = "DeleteVswitch_layout"; //$NON-NLS-1$

	public DeleteVswitchLayoutG(DeleteVswitchController controller) {
		super(controller, DELETE_VSWITCH_LAYOUT_NAME);

		int row = -1;
		// Clears the hidden vswitch names before they are added again. The page also calls this
		// before building the layout.
		initialize(context);
		addBlankLine(++row);

		ArrayList<String> vswitchesToDelete = getStoppedVswitches();
		ArrayList<String> commands = getDeleteCommands(vswitchesToDelete);

		addTable(++row, commands);
		addBlankLine(++row);
		addHiddenVswitchNames(++row, vswitchesToDelete);
		

		ArrayList<String> startedVswitches = getStartedVswitches();
		if (!startedVswitches.isEmpty()) {
			addNote(++row, "DeleteVswitch.note", startedVswitches); //$NON-NLS-1$
			addBlankLine(++row);
		}

		addBlankLine(++row);
		// Instructions appear only when at least one vswitch will be deleted.
		if(vswitchesToDelete.size() > 0) {
			addInstructions(++row, "DeleteVswitch.instructions.msg"); //$NON-NLS-1$
		}
	}

	/**
	 * One delete command per vswitch, in list order. An empty list gives no commands.
	 */
	protected static ArrayList<String> getDeleteCommands(ArrayList<String> vswitchesToDelete) {
		ArrayList<String> commands = new ArrayList<String>();
		for (int i = 0; i < vswitchesToDelete.size(); i++) {
			String vswitchName = vswitchesToDelete.get(i);
			VmNetTask task = VmNetTask.newDeleteSwitchTask(vswitchName);
			commands.add(task.getCommand());
		}
		return commands;
	}

	@Override
	protected String getNoCommandsMessage() {
		return tasksBundle.getString("DeleteVswitch.NoCmds.text"); //$NON-NLS-1$
	}

	// -------------------------------------------------------------------------
	/**
	 * Returns the parameters for this gadget.
	 * 
	 * @param context
	 * @return VswitchTaskParameters
	 */
	public static VswitchTaskParameters getParameters(Context context) {
		return new DeleteVswitchParameters(context);
	}

	/**
	 * Sets the list of vswitches to delete in this page.
	 * 
	 * @param context
	 * @param tableData
	 */
	public static void setVswitchNames(Context context, ArrayList<String> tableData) {
		// This literal must match getVswitchNames and initialize.
		setHiddenValues(context, tableData, "DeleteVswitch_layout_hiddenVswitchName"); //$NON-NLS-1$
	}

	/**
	 * Initializes the gadget contents from the page parameters.
	 * 
	 * @param context
	 */
	public static void initialize(Context context) {
		Gadget.clearStateFor(context, "DeleteVswitch_layout_hiddenVswitchName"); //$NON-NLS-1$
	}

	/**
	 * Plug-in used to get the data entered into the page or sub-page input fields that this
	 * gadget represents. Specially vswitches to delete.
	 */
	public static class DeleteVswitchParameters extends VmTaskLayoutParameters implements
	VswitchTaskParameters {
		/**
		 * Creates a parameter plug-in for the specified context.
		 * 
		 * @param context
		 *            the context that this parameter plug-in operates on
		 */
		public DeleteVswitchParameters(Context context) {
			super(context);
		}

		/**
		 * Gets the list of vswitches to delete in this page.
		 * 
		 * @return list of vswitch names.
		 */
		public ArrayList<String> getVswitchNames() {
			return getHiddenValues("DeleteVswitch_layout_hiddenVswitchName"); //$NON-NLS-1$
		}
	}

	@Override
	protected String getTimeWarning() {
		return null;
	}
}
