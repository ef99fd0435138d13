package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.vm.ui.VmViewController;
import com.hp.vse.vm.ui.VswitchViewNode;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An abstract super class of Layouts used by all the VSwitch tasks.
 */
public abstract class VswitchTaskLayoutG extends TaskLayoutG {

    /**
     * The suffix of all the hidden UI elements that will hold vswitch names.
     */
    static final String HIDDEN_VSWITCH_NAME_SUFFIX = "_hiddenVswitchName";

    private VmViewController controller;
    private ArrayList<String> selectedVswitchNames;
    private ArrayList<String> startedVswitchNames;
    private ArrayList<String> stoppedVswitchNames;


    /**
     * Constructor.
     *
     * @param controller the master controller instance
     * @param layoutName the layout name
     */
    public VswitchTaskLayoutG(VmViewController controller,
            String layoutName) {

        super(controller, layoutName);

        this.controller = controller;
        // The lists reflect the controller's selection at construction time. This overridable
        // method runs before any subclass fields are set.
        createSelectedVswitchesLists();
    }

    protected void addHiddenVswitchNames(
            int          row,
            ArrayList<String> vswitchNames) {

        // All hidden name fields share one base: the layout name plus HIDDEN_VSWITCH_NAME_SUFFIX.
        String baseName = getName() + HIDDEN_VSWITCH_NAME_SUFFIX;
        addHiddenNames(row, baseName, vswitchNames);
    }

    /**
     * Each call rebuilds all three lists. Every selected name goes into selectedVswitchNames and
     * into exactly one of the started or stopped lists.
     */
    protected void createSelectedVswitchesLists() {

        ArrayList<VswitchViewNode> selectedVswitches =
            controller.getSelectedVswitchViewNodes();

        selectedVswitchNames = new ArrayList<String>();
        stoppedVswitchNames = new ArrayList<String>();
        startedVswitchNames = new ArrayList<String>();

        for (Iterator<VswitchViewNode> iter = selectedVswitches.iterator();
             iter.hasNext(); ) {
            VswitchViewNode selection = iter.next();
            String vswitchName = selection.getName();

            System.out.println("Found data for " + vswitchName);

            selectedVswitchNames.add(vswitchName);
            if (selection.isStarted()) {
                startedVswitchNames.add(vswitchName);
            } else {
                stoppedVswitchNames.add(vswitchName);
            }
        }
    }


    /**
     * This is the internal list, not a copy, so a caller's changes show up in this layout.
     */
    protected ArrayList<String> getStoppedVswitches() {
        return stoppedVswitchNames;
    }


    protected ArrayList<String> getStartedVswitches() {
        return startedVswitchNames;
    }

    /**
     * Returns the ID of the string used to warn the user that the VM Virtual Switch task might take some
     * Time to complete
     */
    @Override
    protected String getTimeWarning() {
    	// This is a resource key, not the warning text itself.
    	return "Task.vswitch.timeWarning.str";
    }

}

// vim: expandtab:tw=100
