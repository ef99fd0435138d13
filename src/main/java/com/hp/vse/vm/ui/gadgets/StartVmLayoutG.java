package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.vm.ui.StartVmController;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.actions.VmTaskParameters;
import com.hp.vse.vm.ui.tasks.VmStartSGPackageTask;
import com.hp.vse.vm.ui.tasks.VmStartTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the contents of a select start vm page. Other values from the gui
 * are accessed through methods on StartVmParameters.
 * 
 */
public class StartVmLayoutG extends VmTaskLayoutG {

    /**
     * Creates the start vm layout.
     * 
     * @param controller
     */
    public StartVmLayoutG(StartVmController controller) {
        super(controller, START_VM_LAYOUT_NAME);

        List<VmViewNode> nodes = controller.getSelectedVmViewNodes();

        // With nothing selected the layout stays empty: no command table and no hidden names, so
        // later pages receive no VM names.
        if (nodes == null || nodes.size() == 0) {
            controller.getNoSelectionErrorMsg();
            return;
        }

        // Starts at -1 so that each ++row places the first item at row 0 and every later item on
        // the next free row.
        int row = -1;

        // Clears hidden VM names left from an earlier pass before this layout records new ones.
        initialize(context);
        addBlankLine(++row);

        ArrayList<String> vmsToStart = getStoppedVms();

        // Remove the SG packaged vms.
        ArrayList<String> sgVms = getServiceguardVms();
        // Serviceguard-packaged VMs are started through their package commands further down, so
        // they get no direct VM start command.
        vmsToStart.removeAll(sgVms);

        // Remove Gwlm UnStartable vms
        ArrayList<String> gwlmUnstartVms = getGwlmUnstartableVms();
        vmsToStart.removeAll(gwlmUnstartVms);

        // What remains is the stopped VMs minus Serviceguard, gwlm-unstartable and not-runnable
        // ones; only these get a direct start command.
        vmsToStart.removeAll(getNotRunnableVms());

        // Remove the started vms from the SG packaged vms.
        sgVms.removeAll(getStartedVms());

        // Instructions appear only when at least one VM or package will actually be started.
        if (vmsToStart.size() > 0 || getStoppedSGPackages().size() > 0) {
            addInstructions(++row, "StartVm.instructions.msg");
            addBlankLine(++row);
        }

        // add generated commands
        DetailTableG table = getCmdPreviewTable(getStartCommands(vmsToStart),
                getStartSGPackagesCommands(getStoppedSGPackages()));
        setCell(++row, 0, table);
        addBlankLine(++row);

        // Package names are appended only after the command table is built, so they get no VM
        // start command but are still passed on as hidden names.
        vmsToStart.addAll(getStoppedSGPackages());
        addHiddenVmNames(++row, vmsToStart);

        ArrayList<String> alreadyStartedVms = getStartedVms();
        if (!alreadyStartedVms.isEmpty()) {
            addNote(++row, "StartVm.note", alreadyStartedVms);
            addBlankLine(++row);
        }
        if (!getNotRunnableVms().isEmpty()) {
            addNote(++row, "StartVm.NotRunnable.note", getNotRunnableVms());
            addBlankLine(++row);
        }
        // Leaves out VMs already reported in the started note, so a running VM is not listed
        // twice.
        gwlmUnstartVms.removeAll(alreadyStartedVms);
        if (!gwlmUnstartVms.isEmpty()) {
            addNote(++row, "StartVm.Gwlm.note", gwlmUnstartVms);
            addBlankLine(++row);
        }
        if (!getSGControlledVms().isEmpty()) {
            addNote(++row, "StartSGControlled.note", (ArrayList<String>) getSGControlledVms());
        }

        addBlankLine(++row);
    }

    /**
     * @param vmsToStart
     * @return The list of vm start commands
     */
    protected static ArrayList<String> getStartCommands(
            ArrayList<String> vmsToStart) {
        // One unforced start command per name, in list order; an empty list gives an empty list.
        ArrayList<String> commands = new ArrayList<String>();
        for (int i = 0; i < vmsToStart.size(); i++) {
            String vmName = vmsToStart.get(i);
            VmStartTask task = VmStartTask.newUnforcedStartTask(vmName);
            commands.add(task.getCommand());
        }
        return commands;
    }

    /**
     * One preview command per package, in list order.
     */
    protected static List<String> getStartSGPackagesCommands(List<String> pkgs) {
        ArrayList<String> commands = new ArrayList<String>();
        for (int i = 0; i < pkgs.size(); i++) {
            commands.add(VmStartSGPackageTask.getPreviewCommand(pkgs.get(i)));
        }
        return commands;
    }

    /** {@inheritDoc} */
    @Override
    protected String getNoCommandsMessage() {
        return tasksBundle.getString("StartVm.NoCmds.text");
    }

    /**
     * Return the start vm parameters based on the current value of the layout
     * gadgets.
     */
    public static VmTaskParameters getParameters(Context context) {
        return new StartVmParameters(context);
    }

    /**
     * Return the Vm parameters from the gui. Other values needed to be entered
     * by the gui; they are accessed through methods on StartVmParameters.
     */
    public static class StartVmParameters extends
            TaskLayoutG.VmTaskLayoutParameters implements VmTaskParameters {

        public StartVmParameters(Context context) {
            super(context);
        }

        /**
         * Return the list of the names of the selected VMs. The vm names must
         * also remain intact because the user may enter values that are applied
         * to them.
         */
        public ArrayList<String> getVmNames() {
            // Reads the names written by addHiddenVmNames or setVmNames; the key must match the
            // one cleared in initialize.
            return getHiddenValues("StartVM_layout_hiddenVmName");
        }

    }

    /**
     * Each start vm request is a list of starts
     * 
     * @param context
     * @param tableData
     */
    public static void setVmNames(Context context, ArrayList<String> tableData) {
        TaskLayoutG.setHiddenValues(context, tableData, "StartVM_layout_hiddenVmName");
    }

    /**
     * Initialize the layout.
     * 
     * @param context
     */
    public static void initialize(Context context) {
        // Clears only the hidden VM names; no other layout state is reset.
        Gadget.clearStateFor(context, "StartVM_layout_hiddenVmName");
    }

    private static final String START_VM_LAYOUT_NAME = "StartVM_layout";
}
