package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.actions.LocalGoToAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.VmViewController;
import com.hp.vse.vm.ui.actions.ReloadAddStoragePageAction;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 *  Page for adding a storage device to a VM being created or modified.
 *
 */
public class VmCreateModifyAddStoragePageG extends PageG
{
    private static final String VM_BPV_BUNDLE = "com.hp.vse.vm.ui.gadgets.VmBPVResources";
    public static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";
    private static final String SMH_HELP_BUNDLE = "com.hp.vse.vm.ui.gadgets.sys-map";

    private ResourceBundle bundle;
    private static final String APPLICATION_ID = "vmmgr";
    private static final String CREATE_TOPIC_ID = "createVMaddStorage";
    private static final String MOD_TOPIC_ID = "modVMaddStorage";
    private Context context;

    public VmCreateModifyAddStoragePageG(VmViewController controller, Action action)
    {
        super(controller.getContext(), "add_storage_device", null);
        context = controller.getContext();

        //we use the same page for 2 different pages (create and modify).
        //check to see which one we're on.

        boolean isCreate =  context.getParameter("to_add_storage") != null;
        // Same role as on the network page: the clear calls and VmCreateModifyAddStorageLayoutG
        // must be given the same name.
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
            name = "createVmAddDevice";

            vmName = controller.getNewVmName();
            //
            // Clear the hidden form inputs
            //
            VmCreateModifyAddStorageLayoutG.clearHiddenInputs(context, name);

        }
        else
        {
            helpTopic = MOD_TOPIC_ID;
            vmName = controller.getSelectedVmName();
            name = "modifyVmAddDeviceM";

            //If the controller says this is the initial entry into the modVM UI,
            //then we are starting the modVM workflow in the app.
            //Do this by clearing the form once, on entry.
            //If the user goes beyond this screen and back,
            //then we should not clear the singleton's forms.
            if (controller.isInitialEntry())
            {
                VmCreateModifyAddStorageLayoutG.clearForm(context, name);
            }
        }


        VmDiscovery discovery = VmDiscovery.getInstance(controller.getVsSession());
        // Blocks until device data is present. haveDevData below reads that data, so this wait
        // must come first.
        discovery.waitForPmanDeviceCollectorData();

        // Check that device data is present
        PmanViewNode pman = controller.getPmanContainerViewNode();

        // Missing device data only adds an error. The page is still built, so the message appears
        // above the normal form.
        if (!haveDevData(pman))
        {
            context.addError(this.bundle.getString("ModAddStorage.dataError.str"));
        }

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
        subtitleString = MessageFormat.format(bundle.getString("ModAddStorage.desc.format"), args);

        setBanner2(subtitleString);

        makeForm();

        //
        //  Set the contents
        //

        LayoutG layout = new LayoutG(context, getName() + "_layout",
                                     1);

        // create a layout for the content
        LayoutG addDevLayout = new VmCreateModifyAddStorageLayoutG(context, name,
               controller, action, isCreate);

        // layout and align the refresh button
        layout.setCell(0, 0, VmCreateModifyAddNetworkPageG.getRefreshButtonLayout(getName(), context,
               new ReloadAddStoragePageAction()));

        layout.setCell(1, 0,addDevLayout);
        setContents(layout);
    }


    /**
     * This method checks if there are any devices available
     * If not returns false
     * @param viewNode the host view node, may be null
     * @return true if at least one device or logical volume is known
     */
    public static boolean haveDevData(PmanViewNode viewNode)
    {
        int size = 0;
        // A null node counts as no data and gives false.
        if (null != viewNode)
        {
            // Disks, tapes, autochangers and both kinds of logical volume all count, and any
            // single one is enough.
            size = viewNode.getDiskDevices().size() +
                   viewNode.getTapeDevices().size() +
                   viewNode.getAutochangerDevices().size() +
                   viewNode.getLvmLogicalVolumes().size() +
                   viewNode.getVxvmLogicalVolumes().size();
        }

        if (size > 0)
        {
            return true;
        }
        return false;
    }


    /**
     * Defines an action to return to the same page
     */
    public static class ReturnToModifyAddStorageAction extends LocalGoToAction
    {
        public ReturnToModifyAddStorageAction()
        {
            // Local path of the modify add-storage page.
            super("/hpvm/modifyaddstorage");
        }
    }


}
