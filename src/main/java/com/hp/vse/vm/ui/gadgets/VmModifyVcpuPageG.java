/*
 * Builds the whole page for changing a VM's virtual CPUs. It points the help system at this task's
 * topic, sets the title and banners, creates the form, and places a VmModifyVcpuLayoutG above a
 * row of OK and Cancel buttons. The layout's preview script becomes the page's onload event, so
 * the command preview is filled when the page first appears. The OK button runs the Action given
 * to the constructor.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.glib.ButtonG;
import com.hp.vse.ui.glib.ButtonGroupG;
import com.hp.vse.ui.glib.CancelButtonG;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.OKButtonG;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmModifyVcpuController;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A Modify VM VCPU page.
 *
 */
public class VmModifyVcpuPageG extends PageG {
    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";
    private ResourceBundle bundle;
    private static final String SMH_HELP_BUNDLE =
    "com.hp.vse.vm.ui.gadgets.sys-map";
    private static final String APPLICATION_ID = "vmmgr";
    private static final String TOPIC_ID = "modifyVMvcpu";

    private VmModifyVcpuController controller;
    private Action action;

    /**
     * Constructs the page.
     * @param controller  The controller controlling this page.
     * @param action  The action to perform if the OK button is pressed.
     */
    public VmModifyVcpuPageG(VmModifyVcpuController controller, 
                             Action action) {
        super(controller.getContext(), "mod_vcpu", null);
        Context context = controller.getContext();
        this.controller = controller;
        this.action = action;
        bundle = context.getBundle(BUNDLE);

        // The help bundle is set only when isSimPresent is false; the application and topic IDs
        // are set in both cases.
        if (! context.isSimPresent()) {
            context.setHelpBundle(SMH_HELP_BUNDLE);
        }
        context.setHelpApplicationID(APPLICATION_ID);
        context.setHelpTopicID(TOPIC_ID);

        this.addStyleSheet(context.getContextPath() + "/css/vm.css");

        String bannerString = bundle.getString("ModVcpu.title.str");
        String subtitle = "";
        // The subtitle stays empty when no VM name is available; otherwise the name, cut to 70
        // characters, is paired with the host name, or with the Unknown.value text when that is
        // null.
        String selectedVmGuestName = controller.getSelectedVmName();
        if (selectedVmGuestName != null) {
            String shortVmName =
                Gadget.getTruncatedString(selectedVmGuestName, 70);
            String pmanName = controller.getPmanName();
            if (pmanName == null) {
                pmanName = bundle.getString("Unknown.value");
            }
            Object[] args = {shortVmName, pmanName};
            subtitle = MessageFormat.format(bundle.getString("ModVcpu.desc.format"),
                                            args);
        }

        this.setTitle(bannerString);
        this.setBanner1(bannerString);
        this.setBanner2(subtitle);

        makeForm();
        int row = 0;
        LayoutG layout = new LayoutG(context, getName() + "_layout", 1);
        VmModifyVcpuLayoutG vcpuLayout =
            new VmModifyVcpuLayoutG(controller);
        layout.setCell(row++, 0, vcpuLayout);
        layout.setCell(row++, 0, getButtonsLayout());
        // The layout is built before this call because its onload script reads the VM and host
        // that the layout's constructor stores.
        setOnLoadEvent(vcpuLayout.generateOnloadJavascript());
            
        setContents(layout);
    }

    /**
     * OK is added only when the controller has a host node, so without one the page offers only
     * Cancel. The group is right-aligned and its row top-aligned.
     */
    private LayoutG getButtonsLayout() {
        Context context = this.getContext();
        String name = this.getName();
        LayoutG buttonsLayout = 
            new LayoutG(context, name + "_buttonslayout", 1);
        ButtonGroupG navigationButtonsGroup = 
            new ButtonGroupG(context, name + "_navigationbuttonsgroup");
        PmanViewNode pmanNode = controller.getPmanContainerViewNode();
        if (pmanNode != null) {
            ButtonG okButton = 
                new OKButtonG(context, action);
            navigationButtonsGroup.addButton(okButton);
        }
        ButtonG cancelButton = new CancelButtonG(context);
        navigationButtonsGroup.addButton(cancelButton);
        navigationButtonsGroup.setAlign(Gadget.Alignment.RIGHT);
        buttonsLayout.setCell(0, 0, navigationButtonsGroup);
        buttonsLayout.addRowAttr(0, "valign", Gadget.Alignment.TOP.toString());

        return buttonsLayout;
    }
}
