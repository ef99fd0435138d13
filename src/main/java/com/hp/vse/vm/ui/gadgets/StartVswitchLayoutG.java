package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.vm.ui.StartVswitchController;
import com.hp.vse.vm.ui.actions.VswitchTaskParameters;
import com.hp.vse.vm.ui.tasks.VmNetTask;

import java.util.ArrayList;

/**
 * Lays out the contents of a select start vswitch task page. Other values from
 * the gui are accessed through methods on StartVswitchParameters.
 *
 */
public class StartVswitchLayoutG extends VswitchTaskLayoutG {

    /**
     * Creates the start vswitch task layout.
     *
     * @param controller
     */
    public StartVswitchLayoutG(StartVswitchController controller) {
        super(controller, START_VSWITCH_LAYOUT_NAME);

        // Starts at -1 so that each ++row places the first item at row 0.
        int row = -1;
        initialize(context);
        addBlankLine(++row);

        // Raw list of names; getStartCommands casts each element to String, so any other element
        // type throws ClassCastException.
        ArrayList vswitchesToStart = getStoppedVswitches();

        ArrayList commands = getStartCommands(vswitchesToStart);
        addTable(++row, commands);
        addBlankLine(++row);

        // The hidden names are the same list the commands were built from, so the names passed on
        // match the previewed commands.
        addHiddenVswitchNames(++row, vswitchesToStart);

        ArrayList alreadyStartedVswitches = getStartedVswitches();
        if (!alreadyStartedVswitches.isEmpty()) {
            addNote(++row, "StartVswitch.note", alreadyStartedVswitches);
            addBlankLine(++row);
        }
        // Here the instructions come after the notes and appear only when at least one vswitch
        // will be started.
        addBlankLine(++row);
        if (vswitchesToStart.size() > 0) {
            addInstructions(++row, "StartVswitch.instructions.msg");
        }
    }

    /**
     * One boot-switch command per vswitch, in list order; an empty list gives an empty list.
     */
    protected static ArrayList getStartCommands(ArrayList vswitchesToStart) {
        ArrayList commands = new ArrayList();
        for (int i = 0; i < vswitchesToStart.size(); i++) {
            String vswitchName = (String) vswitchesToStart.get(i);
            VmNetTask task = VmNetTask.newBootSwitchTask(vswitchName);
            commands.add(task.getCommand());
        }
        return commands;
    }

    /** {@inheritDoc} */
    @Override
    protected String getNoCommandsMessage() {
        return tasksBundle.getString("StartVswitch.NoCmds.text");
    }

    /**
     * Return the start vswitch parameters.
     */
    public static VswitchTaskParameters getParameters(Context context) {
        return new StartVswitchParameters(context);
    }

    /**
     * Convenience class for getting the required parameters from the layout.
     */
    public static class StartVswitchParameters extends
            TaskLayoutG.VmTaskLayoutParameters implements VswitchTaskParameters {

        public StartVswitchParameters(Context context) {
            super(context);
        }

        /** {@inheritDoc} */
        public ArrayList getVswitchNames() {
            // Key must match the one written by setVswitchNames and cleared in initialize.
            return getHiddenValues("StartVswitch_layout_hiddenVswitchName");
        }
    }

    /**
     * Each start vswitch request is a list of starts
     *
     * @param context
     * @param tableData
     */
    public static void setVswitchNames(Context context, ArrayList tableData) {
        TaskLayoutG.setHiddenValues(context, tableData, "StartVswitch_layout_hiddenVswitchName");
    }

    /**
     * Initialize the layout.
     *
     * @param context
     */
    public static void initialize(Context context) {
        Gadget.clearStateFor(context, "StartVswitch_layout_hiddenVswitchName");
    }

    private static final String START_VSWITCH_LAYOUT_NAME =
        "StartVswitch_layout";
}
