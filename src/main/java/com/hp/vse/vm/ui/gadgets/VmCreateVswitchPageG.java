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
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.vm.ui.VmCreateVswitchController;
import com.hp.vse.vm.ui.actions.ReloadVswitchPageAction;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * VmCreateVswitchPageG creates the page that allows users to create a virtual
 * switch (VSwitch).
 */
public class VmCreateVswitchPageG extends PageG
{
    /**
     * The Resource Bundle key for the Tasks Bundle
     */
    public static final String BUNDLE =
        "com.hp.vse.vm.ui.gadgets.Tasks";

    /**
     * The Resource Bundle key for the VM Best Practice Violations
     */
     private static final String VM_BPV_BUNDLE =
         "com.hp.vse.vm.ui.gadgets.VmBPVResources";

    /**
     * The SMH help bundle
     */
    private static final String SMH_HELP_BUNDLE =
       "com.hp.vse.vm.ui.gadgets.sys-map";

    /**
     * The HTML help application id
     */
    private static final String APPLICATION_ID = "vmmgr";

    /**
     * The HTML help topic id
     */
    private static final String TOPIC_ID = "createVswitch";

    /**
     * Tasks bundle for this page, loaded in the constructor; it supplies the subtitle format
     * pattern.
     */
    private ResourceBundle bundle;

    /**
     * Reference to the controller that holds all of the state information.
     */
    private VmCreateVswitchController controller;

    /**
     * The OK button action
     */
    private Action action = null;

    /**
     * The Cancel button action
     */
    private Action cancelAction = null;

    /**
     * The virtual switches layout gadget
     */
    private VmCreateVswitchLayoutG vsLayout = null;

    /**
     * Constructor
     *
     * @param controller Reference to the controller that holds all of the state
     *                   information.
     * @param action The OK button action
     * @param cancelAction The Cancel button action
     */
    public VmCreateVswitchPageG(VmCreateVswitchController controller,
                                Action action,
                                Action cancelAction)
        {
        super(controller.getContext(), "create_vswitch", null);

        Context context = controller.getContext();
        this.controller = controller;

        this.action = action;
        this.cancelAction = cancelAction;

        bundle = context.getBundle(BUNDLE);

        // The SMH help bundle is set only when the simulator is absent, but the help application
        // and topic ids are always set.
        if (!context.isSimPresent()) {
            context.setHelpBundle(SMH_HELP_BUNDLE);
        }
        context.setHelpApplicationID(APPLICATION_ID);
        context.setHelpTopicID(TOPIC_ID);

        // Add style sheet
        String cssPath = context.getContextPath();
        addStyleSheet(cssPath + "/css/vm.css");

        // Page title and subtitle
        ResourceBundle vmBpvBundle = context.getBundle(VM_BPV_BUNDLE);
        String bannerString = vmBpvBundle.getString("Title.default.str");
        String pmanName = controller.getPmanName();
        // A null pman name falls back to the Unknown.value text, so the subtitle always has a
        // value for its placeholder.
        if (pmanName == null) {
            pmanName = vmBpvBundle.getString("Unknown.value");
        }
        Object[] args = { pmanName };
        // The pman name, or the fallback, fills placeholder {0} of the CreateVswitch.desc.format
        // pattern.
        String subtitleString = MessageFormat.format(bundle.getString("CreateVswitch.desc.format"), args);

        setTitle (bannerString);
        setBanner1 (bannerString);
        setBanner2 (subtitleString);

        // Make the form.
        makeForm();

        // Initialize client side data if this is 1st entry to page
        if (controller.isInitialEntry()) {
            // Input fields are seeded only on first entry, so a refresh or redisplay keeps what
            // the user has already typed.
            VmCreateVswitchLayoutG.initializeInputFields(context);
        }

        // Layout to fill the page.
        LayoutG layout = new LayoutG(context, getName() + "_layout", 1);
        // Rows are numbered as they are added. With a known pman the rows are refresh 0, vswitch
        // form 1 and buttons 2. Without one they are form 0 and buttons 1.
        int row = 0;

        // If the pman is known, show the Refresh controls at the top
        if (controller.getPmanName() != null)
        {
            LayoutG controls = VmCreateModifyAddNetworkPageG.getRefreshButtonLayout(getName(), context,
                          new ReloadVswitchPageAction());
            layout.setCell(row++, 0, controls);
        }

        // Set focus on specific control during onload
        Notifier focusNotifier = VmCreateVswitchLayoutG.getFocusNotifier();
        getContext().getPageLoadNotifier().addNotifier(focusNotifier);

        vsLayout = new VmCreateVswitchLayoutG(controller);
        layout.setCell(row++, 0, vsLayout);
        // The onload script comes from the vswitch layout, so the form's client-side setup runs
        // when the page loads.
        setOnLoadEvent(vsLayout.getOnloadJavascript());

        // OK/Cancel buttons under the contents.
        layout.setCell(row++, 0, getButtonsLayout());

        setContents(layout);
    }

    /**
     * This method makes the "Ok" and "Cancel" buttons at the bottom of the
     * panel
     *
     * @return the layout containing the buttons
     */
    private LayoutG getButtonsLayout()
        {
        // Buttons are added in OK then Cancel order, and the group is right-aligned in the single
        // cell of row 0.
        Context context = getContext();
        String name = getName();
        LayoutG buttonsLayout = new LayoutG(
                context, name + "_buttonslayout", 1);
        ButtonGroupG navigationButtonsGroup = new ButtonGroupG(context,
                name + "_navigationbuttonsgroup");

        ButtonG okButton = new OKButtonG(context, action);
        navigationButtonsGroup.addButton(okButton);

        ButtonG cancelButton = new CancelButtonG(context, cancelAction);
        navigationButtonsGroup.addButton(cancelButton);

        navigationButtonsGroup.setAlign(Gadget.Alignment.RIGHT);
        buttonsLayout.setCell(0, 0, navigationButtonsGroup);
        buttonsLayout.addRowAttr(0, "valign", Gadget.Alignment.TOP.toString());
        return buttonsLayout;
        }
}
