package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.RadioButtonGroupG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.notifiers.SimpleNotifier;
import com.hp.vse.vm.ui.RestartVmController;
import com.hp.vse.vm.ui.actions.VmTaskParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * This gadget displays the contents of the RestartVM task dialog.
 */
public class RestartVmLayoutG extends StopVmLayoutG {

    /** The layout name for this layout. */
    private static final String RESTART_VM_LAYOUT_NAME =
        "RestartVM_layout";
    
    /**
     * Suffix used to help keep track of two different lists of VM names.
     */
    private static final String STOP_SUFFIX = "_stop";
    
    /**
     * Suffix used to help keep track of two different lists of VM names.
     */
    private static final String START_SUFFIX = "_start";
    
    /**
     * Create a RestartVM layout.
     *
     * @param controller
     */
    public RestartVmLayoutG(RestartVmController controller) {
        // Call StopVmLayoutG with a fixed layout name.
        super(controller, RESTART_VM_LAYOUT_NAME);

        // Starts at -1 because row is incremented before each use, so the first cell lands in row
        // 0.
        int row = -1;

        ArrayList<String> vmsToStop = getStartedVms();
        ArrayList<String> sgVms = getServiceguardVms();
        // removeAll changes the list returned by getStartedVms in place. Serviceguard and
        // migrating VMs get no stop command here.
        vmsToStop.removeAll(sgVms);
        vmsToStop.removeAll(getMigratingVms());
        // Two command lists, one per stop method. The same start commands are appended to both
        // below.
        ArrayList<String> gracefulCommands =
            getStopCommands(vmsToStop, "graceful");
        ArrayList<String> forcedCommands =
            getStopCommands(vmsToStop, "forced");
    
        ArrayList<String> vmsToStart = getSelectedVms();
        // With a null or empty selection, nothing is added to the layout.
        if ((vmsToStart == null) || (vmsToStart.size() == 0)) {
            controller.getNoSelectionErrorMsg();
            return;
        }
        // Migrating, non-runnable, Serviceguard and GWLM-unstartable VMs are dropped from the
        // start list. GWLM and non-runnable VMs are listed in notes instead.
        vmsToStart.removeAll(getMigratingVms());
        vmsToStart.removeAll(getNotRunnableVms());
        vmsToStart.removeAll(sgVms);
        ArrayList<String> gwlmUnstartableVms = getGwlmUnstartableVms();
        vmsToStart.removeAll(gwlmUnstartableVms);
        ArrayList<String> startCommands = StartVmLayoutG.getStartCommands(vmsToStart);
        // Start commands follow the stop commands, so each list stops before it starts.
        gracefulCommands.addAll(startCommands);
        forcedCommands.addAll(startCommands);

        List<String> sgPkgToStop = getStartedSGPackages();
        List<String> sgPkgToStart = getStoppedSGPackages();
        List<String> sgStopCommands = 
            StopVmLayoutG.getStopSGPackagesCommands(sgPkgToStop);
        // A running package is restarted by its stop command followed by its start command;
        // stopped packages are then only started. With running pkgA and stopped pkgB, the order
        // is: stop pkgA, start pkgA, start pkgB.
        sgStopCommands.addAll(
            StartVmLayoutG.getStartSGPackagesCommands(sgPkgToStop));
        List<String> sgStartCommands =
            StartVmLayoutG.getStartSGPackagesCommands(sgPkgToStart);
        sgStopCommands.addAll(sgStartCommands);
            

        // Instructions are shown only when there is something to stop, start or restart.
        if ((vmsToStop.size() > 0) || (vmsToStart.size() > 0) ||
                (sgStopCommands.size() > 0) || (sgStartCommands.size() > 0)) {
            row ++;
            addInstructions(row, "RestartVm.instructions.msg");
            //Added to give a blank line after "restart VM task" instruction.
            row ++;
            addBlankLine(row);
            row++;
            addInstructions2(row);
        }

        row++;
        // The cast relies on getStopSGPackagesCommands returning an ArrayList; any other List type
        // throws ClassCastException.
        addTable(row, gracefulCommands, forcedCommands, (ArrayList<String>) sgStopCommands);

        //Added to give a blank line after Table
        row ++;
        addBlankLine(row);

        // Add the hidden variable containing the list of selected VM names.
        // We have two lists, one for the StopVM commands and one for the
        // StartVM commands.  The running SG packages are added to both
        // lists so that they are stopped and started again.
        vmsToStop.addAll(sgPkgToStop);
        vmsToStart.addAll(sgPkgToStop);
        vmsToStart.addAll(sgPkgToStart);
        row++;
        // The suffix keeps the stop and start lists in separate hidden fields; RestartVmParameters
        // reads them back with the same suffixes.
        addHiddenVmNames(row, vmsToStop, STOP_SUFFIX);
        row++;
        addHiddenVmNames(row, vmsToStart, START_SUFFIX);
        
        ArrayList<String> inOSVms = getInOSVms();
        if (!inOSVms.isEmpty()) {
            row++;
            addNote(row, "StopVm.InOS.note", inOSVms);
            row++;
            addBlankLine(row);
        }
        
        // Finally add a note if required containing a list of the GWLM-controlled
        // VMs and another note containing a list of the non-runnable VMs.
        if (!gwlmUnstartableVms.isEmpty()) {
            row++;
            addNote(row, "StartVm.Gwlm.note", gwlmUnstartableVms);
            row++;
            addBlankLine(row);
        }
        if (!getNotRunnableVms().isEmpty()) {
            row++;
            addNote(row, "RestartVm.notrunnable.note", getNotRunnableVms());
            row++;
            addBlankLine(row);
        }
        if (!getMigratingVms().isEmpty()) {
            row++;
            addNote(row, "RestartVm.migrating.note", getMigratingVms());
            row++;
            addBlankLine(row);
        }
        
        if (!getSGControlledVms().isEmpty()) {
            row++;
            addNote(row, "RestartSGControlled.note", (ArrayList<String>) getSGControlledVms());
            row++;
            addBlankLine(row);
        }
                
        // The onload script is hooked only when both command lists are non-empty.
        if ((gracefulCommands.size() > 0) && (forcedCommands.size() > 0)) {
            
            String onload = generateOnloadJavascript();

            // hook this JS to the page load notifier
           getContext().getPageLoadNotifier().addNotifier(
               new SimpleNotifier(onload + ";"));
        }
    }

    protected void addInstructions2(int row) {
        
        int instRow = 0;
        LayoutG instructionsLayout = new LayoutG(getContext(), getName() + 
                                                 "_instructions2_layout", 1);
        instructionsLayout.addTableAttr("width", "90%");
        
        String instructions = tasksBundle.getString(
               "RestartVm.instructions2.msg");
        StringG instructionsGadget = new StringG(getContext(), 
                                         getName() + "_instructions2", 
                                         instructions);
        // The post-increment places the gadget in row 0.
        instructionsLayout.setCell(instRow++, 0, instructionsGadget);       
        
        setCell(row, 0, instructionsLayout);
        
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected String getNoCommandsMessage() {
        return tasksBundle.getString("RestartVm.NoCmds.text");
    }
    
    /**
     * Return a VmTaskParameters instance from the current state of
     * this layout gadget.
     * 
     * @param context
     * @return A RestartVmParameters instance.  Must be cast to
     * RestartVmParameters by the caller.
     */
    public static VmTaskParameters getParameters(Context context) {
        return new RestartVmParameters(context);
    }
    
    /**
     * Set the list of VM names to stop.
     * 
     * @param context
     * @param tableData The list of VM names's, never null.  Null items should
     * have been filtered out by the caller.
     */
    public static void setVmNamesToStop(Context context, ArrayList<String> tableData) {
        setVmNames(context, tableData, STOP_SUFFIX);
    }

    /**
     * Set the list of VM names to start.
     * 
     * @param context
     * @param tableData The list of VM names's, never null.  Null items should
     * have been filtered out by the caller.
     */
    public static void setVmNamesToStart(Context context, ArrayList<String> tableData) {
        setVmNames(context, tableData, START_SUFFIX);
    }

    /**
     * Set the list of VM names.
     * 
     * @param context
     * @param tableData The list of VM names's, never null.  Null items should
     * have been filtered out by the caller.
     * @param actionSuffix Determines whether we are setting the list of VMs to stop
     * or to start
     */
    private static void setVmNames(Context context, ArrayList<String> tableData, String actionSuffix) {           
        // The field name has the form "RestartVM_layout_hiddenVmName_stop" or "..._start" and must
        // match the keys read in RestartVmParameters.
        setHiddenValues(
                context, tableData, RESTART_VM_LAYOUT_NAME + "_hiddenVmName" + actionSuffix);
    }
    
    /**
     * Set the command to use for stopping a VM.
     *
     * @param context
     * @param selection The stop method, which must be either "graceful"
     * or "forced".
     */
    public static void setHowToStop(Context context, String selection) {
        // The group name "RestartVM_layout_howToStopRBG" must match the one read in getHowToStop.
        RadioButtonGroupG.set(context,
                              RESTART_VM_LAYOUT_NAME + "_howToStopRBG",
                              selection);
    }

    /**
     * Initialize for the given page entry condition.
     *
     * @param context
     * @param initialEntry True if this is the first ever entry to the page,
     * false if not.
     */
    public static void initialize(Context context, boolean initialEntry) {
        // During initial entry, the method for stopping the Vm queried for
        // first is the graceful method
        if (initialEntry) {
            // The default is set only on initial entry, so a method the user already chose
            // survives re-entry.
            setHowToStop(context, "graceful");
        }
        
        // Always clear the state of the hidden VM names.
        Gadget.clearStateFor(context, RESTART_VM_LAYOUT_NAME + "_hiddenVmName");
    }
    
    /**
     * A wrapper for the parameters from the RestartVM dialog.
     */
    public static class RestartVmParameters extends VmTaskLayoutParameters
        implements VmTaskParameters {

        /**
         * The Constructor.
         *
         * @param context 
         */
        public RestartVmParameters(Context context) {
            super(context);
        }

        /**
         * {@inheritDoc}
         */
        public ArrayList<String> getVmNamesToStart() {
            return getHiddenValues(RESTART_VM_LAYOUT_NAME + "_hiddenVmName" + START_SUFFIX);
        }
        
        /**
         * {@inheritDoc}
         */
        public ArrayList<String> getVmNamesToStop() {
            return getHiddenValues(RESTART_VM_LAYOUT_NAME + "_hiddenVmName" + STOP_SUFFIX);
        }        
        
        /**
         * {@inheritDoc}
         */
        public ArrayList<String> getVmNames() {
            // Always null; restart callers must use getVmNamesToStart and getVmNamesToStop
            // instead.
            return null;
        }
        
        /**
         * Get the command the user has selected to stop the VM(s).
         *
         * @return The stop command, either "graceful" or "forced".
         */
        public String getHowToStop() {
            return RadioButtonGroupG.get(getContext(),
                                         // RestartVM_layout_howToStopRBG
                                         RestartVmLayoutG.RESTART_VM_LAYOUT_NAME + "_howToStopRBG");
        }
    }
}
