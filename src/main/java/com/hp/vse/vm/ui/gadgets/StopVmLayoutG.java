package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.conditions.Condition;
import com.hp.vse.ui.conditions.Equals;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.OptionGroupG;
import com.hp.vse.ui.glib.RadioButtonGroupG;
import com.hp.vse.ui.glib.ScrollableRegionG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.notifiers.CompoundNotifier;
import com.hp.vse.ui.notifiers.ConditionalNotifier;
import com.hp.vse.ui.notifiers.GetFieldValueNotifier;
import com.hp.vse.ui.notifiers.HideNotifier;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.ui.notifiers.ShowNotifier;
import com.hp.vse.ui.notifiers.SimpleNotifier;
import com.hp.vse.vm.ui.StopVmController;
import com.hp.vse.vm.ui.VmViewController;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.actions.VmTaskParameters;
import com.hp.vse.vm.ui.tasks.VmStopSGPackageTask;
import com.hp.vse.vm.ui.tasks.VmStopTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the contents of a select vms to stop task page.
 *
 * This layout contains a display of the commands to be executed, and a hidden
 * value not displayed on the page which is used by subsequent layouts to get
 * the vmnames of the vms to stop.
 *
 */
public class StopVmLayoutG extends VmTaskLayoutG {

    /**
     * Creates the stop vm layout.
     *
     * @param controller
     */
    public StopVmLayoutG(StopVmController controller) {
        super(controller, STOP_VM_LAYOUT_NAME);

        List<VmViewNode> nodes = controller.getSelectedVmViewNodes();

        if (nodes == null || nodes.size() == 0) {
            controller.getNoSelectionErrorMsg();
            return;
        }
        // Starts at -1 so that each ++row places the first item at row 0.
        int row = -1;
        addBlankLine(++row);

        ArrayList<String> vmsToStop = getStartedVms();

        // Remove the SG packaged vms and add them later.
        ArrayList<String> sgVms = getServiceguardVms();
        // Serviceguard-packaged VMs are stopped through their package commands; migrating VMs get
        // no command and are listed in a note instead.
        vmsToStop.removeAll(sgVms);
        vmsToStop.removeAll(getMigratingVms());

        // Both lists come from the same vmsToStop, so they always have the same length and order,
        // and either both are empty or neither is.
        ArrayList<String> gracefulCommands =
               getStopCommands(vmsToStop, GRACEFUL_STOP);
        ArrayList<String> forcedCommands =
                getStopCommands(vmsToStop, FORCED_STOP);

        // Remove the stopped vms from the SG packaged vms.
        sgVms.removeAll(getStoppedVms());

        if (vmsToStop.size() > 0 || getStartedSGPackages().size() > 0) {
            addInstructions(++row, "StopVm.instructions.msg");
            addBlankLine(++row);
        }

        // Both VM command sets go into the table; the how-to-stop selection decides which one is
        // visible.
        addTable(++row, gracefulCommands, forcedCommands,
                 (ArrayList<String>) getStopSGPackagesCommands(getStartedSGPackages()));
        addBlankLine(++row);

        // Package names are appended after the commands are built, so they are passed on as hidden
        // names without VM stop commands.
        vmsToStop.addAll(getStartedSGPackages());
        addHiddenVmNames(++row, vmsToStop);

        ArrayList<String> inOSVms = getInOSVms();
        if (!inOSVms.isEmpty()) {
            addNote(++row, "StopVm.InOS.note", inOSVms);
            addBlankLine(++row);
        }

        ArrayList<String> stoppedVms = getStoppedVms();
        if (!stoppedVms.isEmpty()) {
            addNote(++row, "StopVm.note", stoppedVms);
            addBlankLine(++row);
        }

        if (!getMigratingVms().isEmpty()) {
            addNote(++row, "StopVm.migrating.note", getMigratingVms());
            addBlankLine(++row);
        }

        if (!getSGControlledVms().isEmpty()) {
            addNote(++row, "StopSGControlled.note", (ArrayList<String>) getSGControlledVms());
            addBlankLine(++row);
        }


        // Set up div nodes with the preview information and set an onload
        // handler that evaluates the hidden status of the divs.  Only add this
        // code if we generated a table for two or more alternate sets of
        // preview commands:
        if ((gracefulCommands.size() > 0) && (forcedCommands.size() > 0)) {
            // The script names gracefulCmdGadget and forcedCmdGadget, which are set only when both
            // command lists are non-empty. On page load it shows only the set that matches the
            // current radio selection.
            String onLoad = generateOnloadJavascript();
            getContext().getPageLoadNotifier()
                .addNotifier(new SimpleNotifier(onLoad + ";"));
        }
    }

    /**
     * Creates the stop vm layout.
     *
     * @param controller
     * @param name the name of the layout
     */
    public StopVmLayoutG(VmViewController controller, String name) {
        // Builds nothing beyond the superclass: no table, notes or radio group, and the preview
        // gadget fields stay null.
        super(controller, name);
    }

    /**
     * Any howToStop other than GRACEFUL_STOP, compared ignoring case, produces hard-reset
     * commands.
     */
    ArrayList<String> getStopCommands(
            ArrayList<String> vmsToStop, String howToStop) {
        ArrayList<String> commands = new ArrayList<String>();
        for (int i = 0; i < vmsToStop.size(); i++) {
            String vmName = vmsToStop.get(i);
            VmStopTask task;
            if (howToStop.equalsIgnoreCase(GRACEFUL_STOP)) {
                task = VmStopTask.newGracefulStopTask(vmName);
            } else {
                task = VmStopTask.newHardResetTask(vmName);
            }
            commands.add(task.getCommand());
        }
        return commands;
    }

    /**
     * One preview command per package, in list order.
     */
    protected static List<String> getStopSGPackagesCommands(
            List<String> pkgs) {
        ArrayList<String> commands = new ArrayList<String>();
        for (int i = 0; i < pkgs.size(); i++) {
            commands.add(VmStopSGPackageTask.getPreviewCommand(pkgs.get(i)));
        }
        return commands;
    }

    /**
     * Adds the command table.
     *
     * @param row the row in the layout where the table is added
     * @param gracefulCommands the commands for gracefully stopping VMs
     * @param forcedCommands the commands for forcibly stopping VMs
     * @param sgCommands the commands for stopping SG packages.
     */
    protected void addTable(int row, ArrayList<String> gracefulCommands,
            ArrayList<String> forcedCommands, ArrayList<String> sgCommands) {
        DetailTableG table = new DetailTableG(context, getName() + "_detailTable");
        table.addColAttr(0, "valign", "top");
        // The graceful/forced choice is offered only when there are VM commands; package commands
        // have no such choice.
        if (gracefulCommands.size() > 0 && forcedCommands.size() > 0) {
            StringG label = new StringG(context, getName() + HOW_TO_STOP_LABEL_SUFFIX,
                    tasksBundle.getString("HowToStop.label"));
            label.setBold(true);
            howToStopLayout = createHowToStopLayout();
            Object[] tableEntry = {label, howToStopLayout};
            table.addRow(tableEntry);
        }

        LayoutG cmdPreviewLayout =
            createCommandPreviewLayout(
                gracefulCommands, forcedCommands, sgCommands);
        addCommandPreview(cmdPreviewLayout, table);
        setCell(row, 0, table);
    }

    private LayoutG createHowToStopLayout() {
        // Named getName() plus HOW_TO_STOP_RBG_SUFFIX, while getHowToStop and setHowToStop use
        // STOP_VM_LAYOUT_NAME plus the suffix, so they match only a layout built under that name.
        howToStopRBG =
                new RadioButtonGroupG(
                        context, getName() + HOW_TO_STOP_RBG_SUFFIX, "", true);
        LayoutG rbgLayout =
                new LayoutG(context, howToStopRBG.getName() + "_layout", 1);

        int rbRow = -1;
        // GRACEFUL_STOP and FORCED_STOP are the values getHowToStop returns and the value
        // PreviewNotifier compares against.
        addRadioButton(howToStopRBG, rbgLayout, "_graceful",
                tasksBundle.getString("HowToStop.Graceful.label"),
                GRACEFUL_STOP,
                tasksBundle.getString("HowToStop.Graceful.hint"),
                ++rbRow);
        addRadioButton(howToStopRBG, rbgLayout, "_forced",
                tasksBundle.getString("HowToStop.Forced.label"),
                FORCED_STOP,
                tasksBundle.getString("HowToStop.Forced.hint"),
                ++rbRow);
        return rbgLayout;
    }

    /**
     * Creates a radio button and its label and hint for the button group.
     *
     * @param buttonGroup the button group
     * @param layout the layout for the radio button group
     * @param name the name of the button
     * @param label the radio button label
     * @param value the value returned if the button is selected
     * @param hint the help text for the button
     * @param row the row in the layout for this button group.
     */
    protected void addRadioButton(RadioButtonGroupG buttonGroup,
                                  LayoutG layout, String name, String label,
                                  String value, String hint, int row) {
        String rbLayoutName = layout.getName() + "_rbLayout" + name;
        // Two columns: the button in column 0 and its hint in column 1, with zero padding and
        // spacing so the hint sits beside the button.
        LayoutG rbLayout = new LayoutG(layout.getContext(), rbLayoutName, 2, false);
        rbLayout.addTableAttr("cellpadding", "0");
        rbLayout.addTableAttr("cellspacing", "0");
        rbLayout.addColAttr(1, "valign", "bottom");
        OptionGroupG.RButtonG btn = buttonGroup.newButton(label, value, "");
        // Every button shares one notifier, so any change of selection reruns the same show/hide
        // script.
        btn.addSelectNotifier(previewNotifier);
        StringG hintStr =
                new StringG(context, layout.getName() + name + "_hint", hint);
        rbLayout.setCell(0, 0, btn);
        rbLayout.setCell(0, 1, hintStr);
        layout.setCell(row, 0, rbLayout);
    }

    private LayoutG createCommandPreviewLayout(
            ArrayList<String> gracefulCommands,
            ArrayList<String> forcedCommands,
            ArrayList<String> sgCommands) {
        LayoutG layout =
            new LayoutG(context,  getName() + "_cmdPreviewLayout", 1);
        // Starts at 0 because the cells here use the post-increment row++.
        int row = 0;
        boolean hasPreview = false;
        // The preview gadget fields are assigned only in this branch, and PreviewNotifier depends
        // on them.
        if (gracefulCommands.size() > 0 && forcedCommands.size() > 0) {
            StringG hpvmTitle = new StringG(context, "hpvmTitle",
                        tasksBundle.getString("StartStopVm.hpvm.table.title"));
            hpvmTitle.setBold(true);
            gracefulCmdGadget =
                createCommandPreviewGadget(getName() + "_" + GRACEFUL_STOP
                        + "_cmdGadget", gracefulCommands);
            layout.setCell(row++, 0, hpvmTitle);
            layout.setCell(row++, 0, gracefulCmdGadget);

            forcedCmdGadget =
                    createCommandPreviewGadget(getName() + "_" + FORCED_STOP
                            + "_cmdGadget", forcedCommands);
            layout.setCell(row++, 0, forcedCmdGadget);
            layout.setCell(row++, 0,
                new StringG(context, getName() + "_cmdPreview_blank", "\u00a0"));
            hasPreview = true;
        }
        if (sgCommands.size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(getName()).append("_")
                .append("stopSgCommands").append("_cmdGadget");
            ScrollableRegionG sgCmdsGagets =
                createCommandPreviewGadget(builder.toString(), sgCommands);
            StringG sgTitle =
                new StringG(context, "sgTitle",
                        tasksBundle.getString("StartStopVm.sgpackages.table.title"));
            sgTitle.setBold(true);
            sgTitle.addLineBreak();
            layout.setCell(row++, 0, sgTitle);
            layout.setCell(row++, 0, sgCmdsGagets);
            hasPreview = true;
        }
        // With neither VM nor package commands, a message takes the place of the preview and the
        // layout gets a fixed height of 200px.
        if (!hasPreview) {
            StringG noCmdPreview =
                new StringG(context, "noCmdPreviewStr",
                        tasksBundle.getString("StopVm.NoCmds.text"));
            layout.setCell(row++, 0, noCmdPreview);
            layout.addTableAttr("height", "200px");
        }
        return layout;
    }

    /**
     * Generates Javascript which dynamically updates the commands preview
     * based on the Command Style selected by the user.
     */
    private class PreviewNotifier implements Notifier {
        /**
         * Builds the script on each call from the gadget names, so it must run only after
         * createCommandPreviewLayout has set both gadgets.
         */
        public String emit() {
            // If the graceful radio button in the group is selected, show the
            // graceful commands group and hide the forced commands group.
            // Otherwise, hide the graceful commands group and show the forced
            // commands group.
            String rbgName = getName() + HOW_TO_STOP_RBG_SUFFIX;
            // Any field value other than GRACEFUL_STOP, including no selection, shows the forced
            // commands.
            Condition rbgSelectionIsGraceful =
                new Equals(new GetFieldValueNotifier(rbgName), GRACEFUL_STOP);
            CompoundNotifier trueNotifier = new CompoundNotifier();
            trueNotifier.addNotifier(new ShowNotifier(gracefulCmdGadget.getName()));
            trueNotifier.addNotifier(new HideNotifier(forcedCmdGadget.getName()));
            CompoundNotifier falseNotifier = new CompoundNotifier();
            falseNotifier.addNotifier(new ShowNotifier(forcedCmdGadget.getName()));
            falseNotifier.addNotifier(new HideNotifier(gracefulCmdGadget.getName()));
            ConditionalNotifier preview =
                new ConditionalNotifier(
                    rbgSelectionIsGraceful, trueNotifier, falseNotifier);
            return preview.emit();
        }
    }

    /**
     * Generates Javascript which dynamically updates the command preview based
     * on the Command Style radio button group selections.
     * Page load code must execute this call.
     *
     * @return Javascript which updates the command preview
     */
    public String generateOnloadJavascript() {
        // Throws NullPointerException if the preview gadgets were never created, that is, when
        // either command list was empty.
        return previewNotifier.emit();
    }

    /** {@inheritDoc} */
    @Override
    protected String getNoCommandsMessage() {
        return tasksBundle.getString("StopVm.NoCmds.text");
    }

    /**
     * Return the Vm parameters from the gui. Other values needed to be entered
     * by the gui; they are accessed through methods on StopVmParameters.
     */
    public static VmTaskParameters getParameters(Context context) {
        return new StopVmParameters(context);
    }

    /**
     * Return the Vm parameters from the gui. Other values needed to be entered
     * by the gui; they are accessed through methods on StopVmParameters.
     */
    public static class StopVmParameters extends
            TaskLayoutG.VmTaskLayoutParameters implements VmTaskParameters {

        /**
         * Creates the parameters.
         *
         * @param context the context
         */
        public StopVmParameters(Context context) {
            super(context);
        }

        /**
         * Return the list of the names of the selected VMs. The vm names must
         * also remain intact because the user may enter values that are applied
         * to them.
         */
        public ArrayList<String> getVmNames() {
            return getHiddenValues("StopVM_layout_hiddenVmName");
        }

        /**
         * Returns how the user wants the VM stopped: Gracefully or forcefully.
         */
        public String getHowToStop() {
            // Reads the group under the fixed STOP_VM_LAYOUT_NAME, not the layout's own name.
            return RadioButtonGroupG.get(getContext(),
                    STOP_VM_LAYOUT_NAME + HOW_TO_STOP_RBG_SUFFIX);
        }
    }

    /**
     * Each stop vm request is a list of stops
     *
     * @param context
     * @param tableData
     */
    public static void setVmNames(Context context, ArrayList<String> tableData) {
        TaskLayoutG.setHiddenValues(context, tableData, "StopVM_layout_hiddenVmName");
    }

    /**
     * Sets how the vms are to be stopped.
     *
     * @param context
     * @param selection
     */
    public static void setHowToStop(Context context, String selection) {
        RadioButtonGroupG.set(context, STOP_VM_LAYOUT_NAME + HOW_TO_STOP_RBG_SUFFIX,
                              selection);
    }
    /**
     * Initialize the layout.
     * On initial entry the stop style defaults to graceful.
     * @param context
     */
    public static void initialize(Context context, boolean initialEntry) {
        // Only the first entry resets the choice to graceful; later entries keep the user's
        // previous selection.
        if (initialEntry) {
            setHowToStop(context, GRACEFUL_STOP);
        }
        // Hidden VM names are cleared on every entry, whatever the value of initialEntry.
        Gadget.clearStateFor(context, "StopVM_layout_hiddenVmName");
    }

    private static final String STOP_VM_LAYOUT_NAME = "StopVM_layout";
    private static final String HOW_TO_STOP_LABEL_SUFFIX = "_howToStopLabel";
    /**
     * Package-private so other classes in this package can build the same group name.
     */
    static final String HOW_TO_STOP_RBG_SUFFIX = "_howToStopRBG";

    /** Graceful VM stop. */
    public static final String GRACEFUL_STOP = "graceful";

    /** Hard stop a VM. */
    public static final String FORCED_STOP = "forced";

    private LayoutG howToStopLayout;

    private RadioButtonGroupG howToStopRBG;

    private ScrollableRegionG forcedCmdGadget;

    private ScrollableRegionG gracefulCmdGadget;

    /**
     * Field initializers run before the constructor body, so the notifier already exists when
     * addRadioButton attaches it.
     */
    private PreviewNotifier previewNotifier = new PreviewNotifier();
}
