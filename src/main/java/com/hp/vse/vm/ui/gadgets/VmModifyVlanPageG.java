/*
 * Builds the page for changing a VM's virtual LAN settings. It sets the help identifiers, the
 * title and a subtitle naming the VM and its host, and creates the form. It then waits for VM
 * discovery data before building a VmModifyVlanLayoutG as the page contents. On the first entry
 * VmModifyVlanLayoutG.initialize runs on the Context before that layout is constructed.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.VmModifyVlanController;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A modify VM vlan page.
 *
 */
public class VmModifyVlanPageG extends PageG {
    /** Preview mode parameter that is true only when previewing. */
    public static final String PREVIEW_ARG = "preview";

    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";
    private static final String BPVBUNDLE = "com.hp.vse.vm.ui.gadgets.VmBPVResources";
    private ResourceBundle bundle;
    private static final String SMH_HELP_BUNDLE =
    "com.hp.vse.vm.ui.gadgets.sys-map";
    private static final String APPLICATION_ID = "vmmgr";
    private static final String TOPIC_ID = "modifyVMvlan";

    private VmModifyVlanController controller;
    private Action action;

    /**
     * Constructs the page.
     * @param controller  The controller controlling this page.
     * @param action  The action to perform if the OK button is pressed.
     */
    public VmModifyVlanPageG(VmModifyVlanController controller,
                             Action action) {
        super(controller.getContext(), "mod_vlan", null);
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

        String bannerString = bundle.getString("ModVlan.title.str");
        String subtitle = "";
        String selectedVmGuestName = controller.getSelectedVmName();
        // With no VM name the subtitle stays empty; otherwise it combines the name, cut to 70
        // characters, with the host name or, when that is null, the Unknown.value text.
        if (selectedVmGuestName != null) {
            String shortVmName = 
                Gadget.getTruncatedString(selectedVmGuestName, 70);
            String pmanName = controller.getPmanName();
            if (pmanName == null) {
                pmanName = bundle.getString("Unknown.value");
            }
            Object[] args = {shortVmName, pmanName};
            subtitle = MessageFormat.format(bundle.getString("ModVlan.desc.format"), 
                                            args);
        }

        this.setTitle(bannerString);
        this.setBanner1(bannerString);
        this.setBanner2(subtitle);

        makeForm();

        // wait for the discovery lock so that VMs are guaranteed to be up to
        // date. First time in?
        VmDiscovery discovery =
            VmDiscovery.getInstance(controller.getVsSession());
        discovery.waitForPmanVmCollectorData();
        // initialize runs only on the first entry and always before the layout is constructed;
        // later entries skip it.
        if (controller.isInitialEntry()) {
            VmModifyVlanLayoutG.initialize(context);
        }
        // The same Action passed to this page is handed on to the layout.
        setContents(new VmModifyVlanLayoutG(controller, action));
    }
}
