/*
 * Shows the outcome of a vswitch creation attempt. The outcome of the create, dedicate and boot
 * steps is read from context properties, and each step is rendered as a localized result message
 * followed by its command text in bold. The constructor sets help, stylesheet, title and banners,
 * then stacks the result text, two blank rows and an OK button bound to the supplied action. When
 * the create step did not fail, the vswitch discovery data is refreshed before the page is built.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.glib.ButtonG;
import com.hp.vse.ui.glib.ButtonGroupG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.OKButtonG;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.vm.ui.VmCreateVswitchController;
import com.hp.vse.vm.ui.VmDiscovery;

import java.util.ResourceBundle;

public class VmCreateVswitchErrorPageG extends PageG {
    private static final String BUNDLE =
        "com.hp.vse.vm.ui.gadgets.Tasks";
    private static final String VM_BPV_BUNDLE =
        "com.hp.vse.vm.ui.gadgets.VmBPVResources";
    /**
     * Loaded in the constructor before getErrorLayout runs, since that method reads every result
     * message from it.
     */
    private ResourceBundle bundle;

    private static final String SMH_HELP_BUNDLE =
        "com.hp.vse.vm.ui.gadgets.sys-map";
    private static final String APPLICATION_ID  = "vmmgr";
    private static final String TOPIC_ID        = "createVswitch";


    private VmCreateVswitchController controller;
    private Action action;

    public VmCreateVswitchErrorPageG(VmCreateVswitchController controller, Action action) {
        super(controller.getContext(), "vm_create_vswitch_error", null);
        Context context = controller.getContext();
        this.controller = controller;
        this.action = action;

        bundle = context.getBundle(BUNDLE);

        // set help attributes
        if (!context.isSimPresent()) {
            context.setHelpBundle(SMH_HELP_BUNDLE);
        }
        context.setHelpApplicationID(APPLICATION_ID);
        context.setHelpTopicID(TOPIC_ID);

        // add stylesheet for this page
        addStyleSheet(context.getContextPath() + "/css/vm.css");

        // set title and banners
        ResourceBundle vmBpvBundle = context.getBundle(VM_BPV_BUNDLE);
        String bannerString = vmBpvBundle.getString("Title.default.str");
        setTitle(bannerString);
        setBanner1(bannerString);
        setBanner2(bundle.getString("CreateVswitchError.desc.str"));

        makeForm();

        //
        // Create the layout
        //
        int row = 0;
        String name = getName();
        LayoutG layout = new LayoutG(context, name + "_layout", 1);
        layout.setCell(row++, 0, getErrorLayout());
        addBlankLine(layout, row++);
        addBlankLine(layout, row++);
        layout.setCell(row++, 0, getButtonsLayout());
        setContents(layout);

    }

    protected LayoutG getErrorLayout() {
        Context context = controller.getContext();
        String name = getName() + "_errorTextLayout";
        LayoutG layout = new LayoutG(context, name, 1);
        layout.addTableAttr("style", "margin:15px 15px 15px 15px");
        // Each result property may be absent. Without a create result, the layout stays empty and
        // the dedicate and boot results are not shown either.
        String createResult = context.getProperty("vscreateresult");
        String dedicateResult = context.getProperty("vsdedicateresult");
        String bootResult = context.getProperty("vsbootresult");

        if (null != createResult) {
            String msg;
            // Only the exact value "failure" counts as a failed create; any other non-null value
            // is treated as success and triggers the refresh.
            if (createResult.equals("failure")) {
                msg = bundle.getString("CreateVswitch.createCommand.error.str");
            } else {
                // Create succeeded so refresh vswitch data before displaying remaining results
                VmDiscovery discovery = VmDiscovery.getInstance(controller.getVsSession());
                discovery.updateVswitchData(true);

                msg = bundle.getString("CreateVswitch.createCommand.success.str");
            }
            StringG resultMsg = new StringG(context, null, msg + " ");
            StringG cmdStr = new StringG(context, null, VmCreateVswitchLayoutG.getCreateCommandString(context));
            cmdStr.setBold(true);
            resultMsg.append(cmdStr);
            resultMsg.addLineBreak();
            resultMsg.addLineBreak();
            if (null != dedicateResult) {
                // Each step has three outcomes: "success", "failure", or any other value, which is
                // reported as not run.
                if (dedicateResult.equals("success")) {
                    msg = bundle.getString("CreateVswitch.dedicateCommand.success.str");
                } else if (dedicateResult.equals("failure")) {
                    msg = bundle.getString("CreateVswitch.dedicateCommand.error.str");
                } else {
                    msg = bundle.getString("CreateVswitch.dedicateCommand.notrun.str");
                }
                resultMsg.append(msg + " ");
                cmdStr = new StringG(context, null, VmCreateVswitchLayoutG.getDedicateCommandString(context));
                cmdStr.setBold(true);
                resultMsg.append(cmdStr);
                resultMsg.addLineBreak();
                resultMsg.addLineBreak();
            }

            if (null !=bootResult) {
                if (bootResult.equals("success")) {
                    msg = bundle.getString("CreateVswitch.bootCommand.success.str");
                } else if (bootResult.equals("failure")) {
                    msg = bundle.getString("CreateVswitch.bootCommand.error.str");
                } else {
                    msg = bundle.getString("CreateVswitch.bootCommand.notrun.str");
                }
                resultMsg.append(msg + " ");
                cmdStr = new StringG(context, null, VmCreateVswitchLayoutG.getBootCommandString(context));
                cmdStr.setBold(true);
                resultMsg.append(cmdStr);
            }

            // All result lines are appended to one StringG, so the whole message occupies a single
            // cell.
            layout.setCell(0, 0, resultMsg);
        }

        return layout;
    }

    protected void addBlankLine(LayoutG layout, int row) {
        // A non-breaking space gives the row visible height, and the row number in the name keeps
        // each blank gadget's name distinct.
        StringG blank = new StringG(getContext(), layout.getName() + "_blank" + Integer.toString(row), "\u00a0");
        layout.setCell(row, 0, blank);
    }


    private LayoutG getButtonsLayout() {
        Context context = getContext();
        String name = getName() + "_buttonslayout";
        // The buttons go in the second of two columns, leaving the first column empty, and the
        // group is right-aligned.
        LayoutG buttonsLayout = new LayoutG(context, name, 2);
        ButtonGroupG navigationButtonsGroup = new ButtonGroupG(context, name + "_navigationbuttonsgroup");
        ButtonG okButton = new OKButtonG(context, action);
        navigationButtonsGroup.addButton(okButton);
        navigationButtonsGroup.setAlign(Gadget.Alignment.RIGHT);
        buttonsLayout.setCell(0, 1, navigationButtonsGroup);
        buttonsLayout.addRowAttr(0, "valign", Gadget.Alignment.TOP.toString());
        return buttonsLayout;
    }

}
