package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.CheckBoxG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.ScrollableRegionG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.notifiers.HideNotifier;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.ui.notifiers.ShowNotifier;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.tasks.VmDescriptor;

/**
 * Layout for a wizard summary page for create VM and modify VM.
 * <br>
 * Populating the form's content is done with the VmDescriptor class that
 * is initialized from the context data.
 */
public class VmCreateModifySummaryLayoutG extends VmCreateModifyStepLayoutG {

    /** Name of Layout for Check Resources checkbox. */
    private static final String SKIP_RESOURCE_CHECK_LAYOUT_NAME =
                                    "CreateVM_Summary_checkResourcesLayout";

    /** Name of Check Resources checkbox. */
    private static final String SKIP_RESOURCE_CHECK_CB_NAME =
                                    "CreateVM_Summary_checkResourcesBox";

    /** Layout for the Check Resources checkbox. */
    private LayoutG skipResourceCheckLayout;

    /** Check Resources checkbox. */
    private CheckBoxG skipResourceCheckBox;

    /** Root Pman node handle. */
    private PmanViewNode pman;

    /**
     * Constructor.
     *
     * @param context the Context.
     * @param name the name of this gadget.
     * @param pmanViewNode the handle to the Pman root node.
     */
    public VmCreateModifySummaryLayoutG(final Context context,
                                        final String name,
                                        final PmanViewNode pmanViewNode) {
        // One column holds the scrollable summary in row 0 and the checkbox layout in row 1.
        super(context, name, 1);

        pman = pmanViewNode;
    }

    /**
     * Populate the layout.
     *
     * @param gadget the layout to be populated
     */
    public void populate(final Gadget gadget) {

        Context c = gadget.getContext();

        // populate only works on this class. Any other gadget type throws ClassCastException here.
        VmCreateModifySummaryLayoutG layout =
                                     (VmCreateModifySummaryLayoutG) gadget;

        // Make a descriptor of the VM

        VmDescriptor vm = new VmDescriptor();

        LayoutG content = new LayoutG(c, layout.getName() + "_content", 1);

        // A false result means the VM configuration is invalid. In that case an error message is
        // shown and no checkbox is created.
        if (vm.initialize(c, pman)) {
            // VM configuration is valid

            // Show VM configuration
            VmCreateSummaryGeneralLayoutG generalLayout =
                new VmCreateSummaryGeneralLayoutG(c, getName() + "_summary",
                                                  vm, pman);

            content.setCell(0, 0, generalLayout);

            // This must come before the getSelected call below, because it creates
            // skipResourceCheckBox.
            makeSkipResourceCheckBox(true);

            // Update the WhatIf visibility based on the user's choice about
            // the option if it exists. Note that no WhatIf will exist if
            // the user has not entered enough information to do a query,
            // but we don't bother checking for that.

            if (skipResourceCheckBox.getSelected()) {
                // The What-If area starts hidden when the box is already selected, so the first
                // render matches the checkbox.
                generalLayout.hideWhatIf();
            }

            // Resource check checkbox should only affect What-If layout
            String whatIfName = generalLayout.getWhatIfName();
            Notifier hideWhatIf = new HideNotifier(whatIfName);
            Notifier showWhatIf = new ShowNotifier(whatIfName);

            // Resize the step layout whenever the checkbox hides
            // or shows the What If layout

            Notifier resizeNotifier =
                              VmCreateWizardPageG.getStepResizeNotifier(c);

            // Selecting the box hides What-If and deselecting shows it. Both changes also resize
            // the step.
            skipResourceCheckBox.addSelectNotifier(hideWhatIf);
            skipResourceCheckBox.addSelectNotifier(resizeNotifier);

            skipResourceCheckBox.addDeselectNotifier(showWhatIf);
            skipResourceCheckBox.addDeselectNotifier(resizeNotifier);

        } else {
            // VM configuration is not valid

            StringG msg = new StringG(c, getName() + "_blank", "\u00A0");

            // Add an empty line
            content.setCell(0, 0, msg);

            // Show a message of what happened
            String errMsg = getWizardString("SummaryStep.InvalidData.error");

            // Add the error message

            msg = new StringG(c, getName() + "_error", errMsg);
            content.setCell(1, 0, msg);

            // This path only creates an empty layout, but row 1 is still filled below.
            makeSkipResourceCheckBox(false);    // no query is possible
        }

        ScrollableRegionG region =
                        VmCreateWizardPageG.getScrollableRegion(c,
                                                                content,
                                                                350,
                                                                "350px");

        layout.setCell(0, 0, region);

        // Place check box within summary step below the query results
        layout.setCell(1, 0, skipResourceCheckLayout);

        // Set the region on this layout as well
        setCell(0, 0, region);

    }



    /**
     * Create a checkbox/hide-show interaction element that allows the user
     * to indicate that the resource check query should be done or not.
     * <br>
     * The check box is placed under the What If results box.
     *
     * @param withBox if true, then create a check box. Otherwise,
     *                do not create the checkbox
     */
    protected void makeSkipResourceCheckBox(final boolean withBox) {

        // A fresh layout is created on each call, so each populate places a new checkbox layout.
        Context context = getContext();

        // Place the checkbox in a separate layout

        skipResourceCheckLayout =
               new LayoutG(context, SKIP_RESOURCE_CHECK_LAYOUT_NAME, 2);

        // The layout is kept even when there is no box, so the caller can place it in both cases.
        if (!withBox) {
            return;
        }

        // Get the localized label for the checkbox

        String label = getWizardString("SummaryStep.CheckResources.str");

        // The box is created unselected. Its state is read and written by this name through the
        // static CheckBoxG calls below.
        skipResourceCheckBox =
                      new CheckBoxG(context, SKIP_RESOURCE_CHECK_CB_NAME,
                                    label, false);

        skipResourceCheckLayout.setCell(0, 0, skipResourceCheckBox);

    }


    /**
     * Populate the skip resource checkbox selection.
     *
     * @param context the Context.
     * @param set if true, select the box, otherwise deselect it.
     */
    protected static void setSkipResourceCheckBox(final Context context,
                                                  final boolean set) {

        // This must stay the same name as the checkbox created in makeSkipResourceCheckBox, or the
        // state set here will not reach that box.
        String fldName = SKIP_RESOURCE_CHECK_CB_NAME;

        CheckBoxG.setSelected(context, fldName, set);
    }

    /**
     * Return the state of the skip resource checkbox.
     *
     * @param context the Context.
     *
     * @return true if box is selected.
     */
    public static boolean skipResourceCheck(final Context context) {


        // Reads the state by name, so it works without an instance of this layout.
        return CheckBoxG.isSelected(context, SKIP_RESOURCE_CHECK_CB_NAME);
    }

    /**
     * Initialize the summary step.
     *
     * @param context Dialog/Form's <code>Context</code>.
     */
    public static void initialize(final Context context) {

        // Initially deselect the skip resource check checkbox

        setSkipResourceCheckBox(context, false);

        // Initialize the What If layout

        VmCreateSummaryGeneralLayoutG.initialize(context);
    }
}
