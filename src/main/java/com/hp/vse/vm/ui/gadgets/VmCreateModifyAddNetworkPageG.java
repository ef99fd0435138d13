package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.ui.glib.RefreshPageG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.notifiers.ActionNotifier;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.VmViewController;
import com.hp.vse.vm.ui.actions.ReloadAddNetworkPageAction;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 *  Page for adding a network device to a VM being created or modified.
 *
 */
public class VmCreateModifyAddNetworkPageG extends PageG
{
    private static final String VM_BPV_BUNDLE = "com.hp.vse.vm.ui.gadgets.VmBPVResources";
    public static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";
    private static final String SMH_HELP_BUNDLE = "com.hp.vse.vm.ui.gadgets.sys-map";

    private ResourceBundle bundle;
    private static final String APPLICATION_ID = "vmmgr";
    private static final String CREATE_TOPIC_ID = "createVMaddNetwork";
    private static final String MOD_TOPIC_ID = "modVMaddNetwork";
    private Context context;

    public VmCreateModifyAddNetworkPageG(VmViewController controller, Action action)
    {
        super(controller.getContext(), "add_network_device", null);
        context = controller.getContext();

        //we use the same page for 2 different pages (create and modify).
        //check to see which one we're on.
        boolean isCreate =  context.getParameter("to_add_network") != null;
        // This name is passed both to the clear methods and to the layout. Both must use the same
        // value so that clearing hits the fields the layout shows.
        String name = null;

        //
        //  Style sheet
        //
        addStyleSheet(context.getContextPath() + "/css/vm.css");

        ResourceBundle vmBpvBundle = context.getBundle(
                     VM_BPV_BUNDLE);
        this.bundle = context.getBundle(BUNDLE);

        //
        //  Title.
        //
        String bannerString = vmBpvBundle.getString("Title.default.str");
        setTitle(bannerString);
        setBanner1(bannerString);

        String helpTopic = null;
        String subtitleString = null;

        String vmName = null;

        String pmanName = controller.getPmanName();
        if (pmanName == null)
        {
            pmanName = vmBpvBundle.getString("Unknown.value");
        }

        if (isCreate)
        {
            helpTopic = CREATE_TOPIC_ID;
            name = "createvm";

            vmName = controller.getNewVmName();
            // On the create path the hidden inputs are cleared on every visit. The modify path
            // below clears the form only on initial entry.
            VmCreateModifyAddNetworkLayoutG.clearHiddenInputs(context, name);
        }
        else
        {
            helpTopic = MOD_TOPIC_ID;
            vmName = controller.getSelectedVmName();
            name = "modifyvm";

            //If the controller says this is the initial entry into the modVM UI,
            //then we are starting the modVM workflow in the app.
            //Do this by clearing the form once, on entry.
            //If the user goes beyond this screen and back,
            //then we should not clear the singleton's forms.
            if (controller.isInitialEntry())
            {
                VmCreateModifyAddNetworkLayoutG.clearForm(context, name);
            }
        }

        //
        // Force the block on the vswitch scan using the discovery
        // singleton if necessary so that the data is present
        // when the add network page comes up.
        //
        VmDiscovery discovery = VmDiscovery.getInstance(controller.getVsSession());
        discovery.waitForVswitchData();

        //
        // Set help
        //
        context.setHelpApplicationID(APPLICATION_ID);
        context.setHelpTopicID(helpTopic);
        if (!context.isSimPresent())
        {
            // Bundle not in the jar when running in Sim, so don't name it.
            context.setHelpBundle(SMH_HELP_BUNDLE);
        }

        // vmName is the new name when creating and the selected VM when modifying. pmanName has
        // already fallen back to "Unknown.value" if it was null.
        Object[] args = {vmName, pmanName};
        subtitleString = MessageFormat.format(bundle.getString("ModAddNetwork.desc.format"), args);

        setBanner2(subtitleString);

        makeForm();

        //
        //  Set the contents
        //
        LayoutG layout = new LayoutG(context, getName() + "_layout",
                                     1);

        // layout and align the contents
        LayoutG addDevLayout = new VmCreateModifyAddNetworkLayoutG(
            controller, name, isCreate, action);

        // layout and align the refresh button
        layout.setCell(0, 0, getRefreshButtonLayout(getName(), context,
                new ReloadAddNetworkPageAction()));

        // layout and align
        layout.setCell(1, 0,addDevLayout);

        // Row 0 holds the refresh controls and row 1 the device layout; the device layout is built
        // before either row is set.
        setContents(layout);

    }

    /**
     *  Create a layout with a blank spacer in a row and a refresh button
     *  in a second row
     *
     * @param name of parent object i.e. VmCreateAddStoragePageG
     * @param context - pass given context
     * @param action - Action to perform, if refresh button is clicked
     */
    public static LayoutG getRefreshButtonLayout(String name, Context context,
        Action action)
    {
        // create the refresh button
        RefreshPageG refresh = new RefreshPageG(context, name + "_refreshButton");
        //
        // set the notifier for the ref button
        Notifier refreshNotifier = new ActionNotifier(action);
        refresh.setNotifier(refreshNotifier);

        // Layout the spacer and the refresh button...
        LayoutG controls = new LayoutG(context,
                                 name + "_controls", 1);

        // Row 0 is a non-breaking space used as a spacer, and row 1 is the refresh button. The add
        // storage page reuses this method with its own reload action.
        controls.setCell(0, 0, new StringG(context, name + "_blank", "\u00A0"));

        controls.setCell(1, 0, refresh);

        return controls;
    }
}
