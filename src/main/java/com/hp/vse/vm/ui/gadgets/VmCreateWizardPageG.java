package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.actions.CompoundAction;
import com.hp.vse.ui.actions.LocalGoToAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.ui.glib.ScrollableRegionG;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.ui.glib.WizardG;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.vm.datamgr.datacollector.VsVmSwitch;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmCreateController;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.actions.VmAddNetworkParameters;
import com.hp.vse.vm.ui.actions.VmAddStorageParameters;
import com.hp.vse.vm.ui.actions.VmModifyAddNetworkAction;
import com.hp.vse.vm.ui.actions.VmModifyAddStorageAction;
import com.hp.vse.vm.ui.notifiers.VmResizeNotifier;
import com.hp.vse.vm.ui.tasks.VmDescriptor;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Wizard through which user can create VM and do initial configuration.
 * Contains Set Name, Set CPU, Set Memory, Set Network, Set Storage and
 * Summary steps.
 */
public class VmCreateWizardPageG
 extends WizardG
{
    /* Constants for pages, wizard steps, and page control names */

    /**
     * wizard help bundle
     */
    private static final String CM_WIZARD_BUNDLE =
        "com.hp.vse.vm.ui.gadgets.CMWizard";

    /**
     * cm wizard bundle
     */
    private final ResourceBundle cmWizardBundle;

    /**
     * VM common help bundle
     */
    private static final String VM_COMMON_BUNDLE =
        "com.hp.vse.vm.ui.gadgets.VMCommon";

    /**
     * VM common bundle
     */
    private final ResourceBundle vmCommonBundle;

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
     * The common application id
     */
    private static final String APPLICATION_ID = "vmmgr";

    /**
     * The help topic for create VM set name step page
     */
    private static final String CREATE_VM_SET_NAME_ID = "createVMidentity";

    /**
     * The help topic for create VM set CPU step page
     */
    private static final String CREATE_VM_SET_CPU_ID = "createVMprocessor";

    /**
     * The help topic for create VM set memory step page
     */
    private static final String CREATE_VM_SET_MEMORY_ID = "createVMmemory";

    /**
     * The help topic for create VM set network step page
     */
    private static final String CREATE_VM_SET_NETWORK_ID = "createVMnetwork";

    /**
     * The help topic for create VM set storage step page
     */
    private static final String CREATE_VM_SET_STORAGE_ID = "createVMstorage";

    /**
     * The help topic for create VM summary step page
     */
    private static final String CREATE_VM_SUMMARY_FINISH_ID = "createVMsummary";

    /**
     * The help topic for create VM erro message step page
     */
    private static final String CREATE_VM_ERROR_ID = "errorMessages";

    /**
     * The page name
     */
    private static final String PAGE_NAME = "vm_createModifyWizard_page";

    /**
     * The postfix for a step name
     */
    private static final String STEP_SUFFIX = "_Step";

    /**
     * Name of "Set Name" step, and name of its controller/input gadget.
     */
    private static final String SETNAME_NAME = "VmCreateWizardSetName";
    /**
     * Each step name is its base name plus "_Step", for example "VmCreateWizardSetCPU_Step".
     * addStep applies the same suffix, and getContents and the setTo*Page methods compare against
     * or write these values, so all of them must stay in sync.
     */
    private static final String SETNAME_STEP = SETNAME_NAME + STEP_SUFFIX;

    /**
     * Name of "Set CPU" step, and name of its controller/input gadget.
     */
    private static final String SETCPU_NAME = "VmCreateWizardSetCPU";
    private static final String SETCPU_STEP = SETCPU_NAME + STEP_SUFFIX;

    /**
     * Name of "Set memory" step, and name of its controller/input gadget.
     */
    private static final String SETMEM_NAME = "VmCreateWizardSetMemory";
    private static final String SETMEM_STEP = SETMEM_NAME + STEP_SUFFIX;

    /**
     * Name of "Storage" step, and name of its controller/input gadget.
     */
    private static final String STORAGE_NAME = "VmCreateWizardSetStorage";
    private static final String STORAGE_STEP = STORAGE_NAME + STEP_SUFFIX;

    /**
     * Name of "Network" step, and name of its controller/input gadget.
     */
    private static final String NETWORK_NAME = "VmCreateWizardSetNetwork";
    private static final String NETWORK_STEP = NETWORK_NAME + STEP_SUFFIX;

    /**
     * Context
     */
    private Context context;

    /**
     * Pman container view node
     */
    private PmanViewNode pmanViewNode;

    /*
     * Wizard field constant
     */

    /**
     * Scroll region name for each step
     */
    private static final String STEP_SCROLL_NAME =
        "VmCreateWizard_stepScroll";

    /**
     * Constructor
     * @param controller Contains the state of the create page.
     * @param action the wizard action
     */
    public VmCreateWizardPageG(VmCreateController controller,
                               Action action)
        {
        super(controller.getContext(), PAGE_NAME, null,
            null, action, APPLICATION_ID);

        context = controller.getContext();

        // Wizard size change
        Notifier notifier = new ResizeNotifier(context);
        // Each notifier is registered both for resize and for page load, so sizing also runs when
        // the page first renders.
        addOnResizeNotifier(notifier);
        context.getPageLoadNotifier().addNotifier(notifier);

        // This notifier resizes the scroll region named STEP_SCROLL_NAME, the same name
        // getScrollableRegion gives its region.
        notifier = VmCreateWizardPageG.getStepResizeNotifier(context);
        addOnResizeNotifier(notifier);
        context.getPageLoadNotifier().addNotifier(notifier);

        pmanViewNode = controller.getPmanContainerViewNode();

        // Give each step page a similar layout style.
        String cssPath = context.getContextPath();
        addStyleSheet(cssPath + "/css/vcmNew.css");

        // Get the resource bundles.
        cmWizardBundle = context.getBundle(CM_WIZARD_BUNDLE);
        vmCommonBundle = context.getBundle(VM_COMMON_BUNDLE);

        // Use the SMH help bundle unless the simulator is present.
        if (!context.isSimPresent()) {
            context.setHelpBundle(SMH_HELP_BUNDLE);
        }

        ResourceBundle vmBpvBundle = context.getBundle(VM_BPV_BUNDLE);
        String bannerString = vmBpvBundle.getString("Title.default.str");
        String pmanName = controller.getPmanName();
        if (pmanName == null) {
            pmanName = vmBpvBundle.getString("Unknown.value");
        }
        Object[] args = { pmanName };
        // getWizardString reads cmWizardBundle, so the bundles must be loaded before this line.
        String description = MessageFormat.format(
                getWizardString("CreateVM.descr.format"), args);

        setTitle(bannerString);
        setBanner1(bannerString);
        setBanner2("");
        makeForm();
        setDescription(description);

        // Without VM Host data the wizard gets only one error step and returns early. No fields
        // are initialized and setToFirstStep is not called.
        if (pmanViewNode == null) {
            // No VM Host data: the wizard only shows a single error step.

            String name = "VmCreateWizardErr";
            String layoutName = name + "_layout";
            String title = "ErrStep.title";
            VmCreateModifyStepLayoutG step =
                    new VmCreateModifyStepLayoutG(
                    context, layoutName, 1);

            StringG errMsg =
                    new StringG(context, layoutName + "_msg",
                                "No data available for VM Host");

            // Row starts at -1 so the pre-increments place the message in row 0 and the blank line
            // in row 1.
            int row = -1;
            step.setCell(++row, 0, errMsg);
            step.addBlankLine(++row);
            addStep(name, title, step, CREATE_VM_ERROR_ID);
            return;
        }

        // If this is the 1st entry to the wizard, initialize all step layout
        // input control values.
        if (controller.isInitialEntry()) {
            String newVmName = controller.getNewVmName();
            // The host's default guest type seeds the name, CPU and memory defaults.
            PmanViewNode.GuestType defaultOsType = pmanViewNode.getDefaultGuestType();

            VmCreateModifySetNameLayoutG.initializeInputFields(context,
                                                               newVmName,
                                                               defaultOsType.toString());
            VmCreateModifySetCPULayoutG.initializeInputFields(context,
                                                              defaultOsType,
                                                              pmanViewNode.supportsEntitlementCapping(),
                                                              pmanViewNode.supportsMaxMinCpu());
            VmCreateModifySetMemoryLayoutG.initializeInputFields(context, defaultOsType);

            List<VsVmSwitch> vswitches = pmanViewNode.getVSwitches();
            String defaultVswitch = "";
            // With no vswitches the default stays ""; otherwise the first switch in the list
            // becomes the default.
            if (vswitches.size() != 0) {
                defaultVswitch = vswitches.get(0).getElementName();
            }
            VmCreateModifySetNetworkLayoutG.initialize(context, defaultVswitch);
            VmCreateModifySetStorageLayoutG.initialize(context);
            VmCreateModifySummaryLayoutG.initialize(context);

            // With no vswitch or disk data yet, a discovery update is requested for the missing
            // kind of data only.
            if (pmanViewNode.getVSwitches().size() == 0) {
                VmDiscovery.getInstance(controller.getVsSession()).updateVswitchData(false);
            }
            if (pmanViewNode.getDiskDevices().size() == 0) {
                VmDiscovery.getInstance(controller.getVsSession()).updatePmanDeviceCollectorData(false);
            }
        }

        // Create the first step (set name).
        String name = SETNAME_NAME;
        String layoutName = name + "_layout";
        String title = "SetNameStep.title";
        VmCreateModifyStepLayoutG stepLayout =
                new VmCreateModifySetNameLayoutG(context, layoutName, controller);
        addStep(name, title, stepLayout, CREATE_VM_SET_NAME_ID);

        // Create the second step (Set CPU).
        name = SETCPU_NAME;
        layoutName = name + "_layout";
        title = "SetCPUStep.title";
        stepLayout = new VmCreateModifySetCPULayoutG(context, layoutName, pmanViewNode);
        addStep(name, title, stepLayout, CREATE_VM_SET_CPU_ID);

        // Create the third step (Memory).
        name = SETMEM_NAME;
        layoutName = name + "_layout";
        title = "SetMemoryStep.title";
        stepLayout = new VmCreateModifySetMemoryLayoutG(context, layoutName, pmanViewNode);
        addStep(name, title, stepLayout, CREATE_VM_SET_MEMORY_ID);

        // Set up the Network Step.
        name = NETWORK_NAME;
        layoutName = name + "_layout";
        title = "SetNetworkStep.title";
        stepLayout = new VmCreateModifySetNetworkLayoutG(context, layoutName,
                controller.getVsSession());
        addStep(name, title, stepLayout, CREATE_VM_SET_NETWORK_ID);

        // Set up the storage step.
        name = STORAGE_NAME;
        layoutName = name + "_layout";
        title = "SetStorageStep.title";
        stepLayout = new VmCreateModifySetStorageLayoutG(context,
                                 layoutName, controller.getVsSession());

        addStep(name, title, stepLayout, CREATE_VM_SET_STORAGE_ID);

        // Create the last step (Summary).
        name = "VmCreateWizardSummary";
        layoutName = name + "_layout";
        title = "SummaryStep.title";
        stepLayout = new VmCreateModifySummaryLayoutG(context,
                 layoutName, pmanViewNode);

        addStep(name, title, stepLayout, CREATE_VM_SUMMARY_FINISH_ID);


        // If the client has entered this wizard for the FIRST TIME (it's not
        // a refresh!), then start on the first step.  Otherwise, start where
        // the user left off.
        if (controller.isInitialEntry()) {
            // Only the first entry resets to the first step. Otherwise the wizard stays on the
            // step in the request, which setToStoragePage or setToNetworkPage may have set.
            setToFirstStep();
        }
    }

    /**
     * Establish the metawizard layout wrapping the wizard contents.
     */
    @Override
    public Gadget getContents()
        {
        // Define the layout that wraps the wizard contents.
        LayoutG metaLayout = new LayoutG(context,
            getName() + "_metawizlayout", 1);

        int row = 0;
        metaLayout.setCell(row++, 0, super.getContents());
        // When errors are present the wrapped contents are returned without a focus notifier.
        if (!context.getErrors().isEmpty()) {
            return metaLayout;
        }

        // Set focus on specific control during onload
        Notifier focusNotifier = null;
        String currentStepName = get("step");

        // A missing step parameter counts as the first step. The network, storage and summary
        // steps get no focus notifier.
        if ((currentStepName == null) || currentStepName.equals(SETNAME_STEP)) {
            focusNotifier = VmCreateModifySetNameLayoutG.getFocusNotifier();
        } else if (currentStepName.equals(SETCPU_STEP)) {
            focusNotifier = VmCreateModifySetCPULayoutG.getFocusNotifier();
        } else if (currentStepName.equals(SETMEM_STEP)) {
            focusNotifier = VmCreateModifySetMemoryLayoutG.getFocusNotifier();
        }

        // Apply the focus notifier to the page
        if (null != focusNotifier) {
            context.getPageLoadNotifier().addNotifier(focusNotifier);
        }

        return metaLayout;
        }

    /**
     * Add a wizard step.
     * @param name the name of the step
     * @param titleKey the resource key of the step title
     * @param layout the layout for this step
     * @param topicID the help topic ID for the step
     */
    protected void addStep(final String name,
                           final String titleKey,
                           final VmCreateModifyStepLayoutG layout,
                           final String topicID)
    {
        String title = getWizardString(titleKey);
        // The layout is also the step's validator, so each step validates its own inputs.
        StepG step = newStep(name + STEP_SUFFIX, title, layout, topicID);
        step.setValidator(layout);
    }

    /**
     * Access a resource in the VM wizard bundle.
     * @param key identifier for a particular string
     * @return the localized string.
     */
    protected String getWizardString(final String key)
    {
        // The assert only runs when assertions are enabled; otherwise a null bundle would fail on
        // the getString call.
        assert (cmWizardBundle != null) :
            "Uninitialized VM Wizard Resource Bundle";

        return cmWizardBundle.getString(key);
    }

    /**
     * Access a resource in the VM Common bundle.
     * @param key identifier for a particular string
     * @return the localized string.
     */
    protected String getCommonString(final String key)
    {
        assert (cmWizardBundle != null) :
            "Uninitialized VM Common Resource Bundle";

        return vmCommonBundle.getString(key);
    }

    /**
     * Generate a local page navigation action to the create VM page.
     *
     * @return the action
     */
    public static Action getCreateVmReturnAction()
    {
        LocalGoToAction returnAction = new LocalGoToAction();
        returnAction.setUrl("/hpvm/create?vmhost=%f");
        return returnAction;
    }

    /**
     * Generate a compound action to validate information for a
     * new device before navigating to the create VM page.  If
     * validation fails, navigation will not take place.
     *
     * @param context The application context
     *
     * @return the action
     */
    public static Action getCreateAddDeviceReturnAction(Context context)
    {
        // This return path is only acceptable for storage devices.
        // Therefore, we will set the parameters needed by the
        // summary storage page to be navigated to.

        setToStoragePage(context);
        
        // Validation runs before navigation, and stop-on-error keeps navigation from happening
        // when validation fails. setToStoragePage has already pointed the wizard at the storage
        // step for the return.
        CompoundAction action =
            new CompoundAction(new CreateAddDeviceValidateAction(),
                    getCreateVmReturnAction());
        action.setStopOnError(true);

        return action;
    }

    /**
     * Generate a compound action to validate information for a
     * new device before navigating to the create VM page.  If
     * validation fails, navigation will not take place.
     *
     * @param context The application context
     *
     * @return the action
     */
    public static Action getCreateAddNetworkReturnAction(Context context)
    {
        // This return path is only acceptable for network devices.
        // Therefore, we will set the parameters needed by the
        // summary network page to be navigated to.

        setToNetworkPage(context);
        
        // Same pattern as the storage return: validate first, stop on error, and return to the
        // network step set just above.
        CompoundAction actions =
            new CompoundAction(new CreateAddNetworkValidateAction(),
                   getCreateVmReturnAction());
        actions.setStopOnError(true);

        return actions;
    }

    /**
     * Determine if we need to create windows OS.
     *
     * @param context The application context
     * @return True if windows, else other.
     */
    public static boolean isCreateWindowsOs(Context context)
    {
        // Extract VM OS type.
        String osType = VmDescriptor.getOsType(context);
        // The Windows decision is based only on the OS type stored in the VM descriptor for this
        // context.
        return VmViewNode.isOsWindows(osType);
    }

    /**
     * Resize Notifier
     */
    protected static class ResizeNotifier implements Notifier
    {
        /**
         * Constructor.
         * @param context the context of the page
         */
        public ResizeNotifier(final Context context)
        {
        }

        /**
         * returns the Javascript that resizes the wizard
         * @return the Javascript that resizes the wizard
         */
        public String emit()
        {
            return "snapToSize();";
        }
    }
    
    /**
     * Validates the storage device being added during VM creation; used as the first part of the
     * storage return action.
     */
    public static class CreateAddDeviceValidateAction extends Action
    {
    	@Override
        public void perform(Context context, GlibSession session)
    	throws IOException
        {
	        VmModifyAddStorageAction addStorageAction =
	            new VmModifyAddStorageAction (session, context,
	                    VmCreateWizardPageG.isCreateWindowsOs(context));
	
	        VmAddStorageParameters param =
	            VmCreateModifyAddStorageLayoutG.getCreateParameters(context);
	
	        // When the check fails, to_add_storage is set to "true" so the add storage page can
	        // postprocess.
	        if (!addStorageAction.checkModifyAddStorage(param))
	        {
	            // Postprocess at the Add storage page if validation fails.
	        	String[] args = {"true"};
	            context.setParameterValues("to_add_storage", args);
	        }
        }
    }
    
    /**
     * Validates the network device being added during VM creation; used as the first part of the
     * network return action.
     */
    public static class CreateAddNetworkValidateAction extends Action
    {
    	@Override
        public void perform(Context context, GlibSession session)
    	throws IOException
        {
    		boolean isWindows =
    			VmCreateWizardPageG.isCreateWindowsOs(context);
	        VmModifyAddNetworkAction addNetworkAction =
	                new VmModifyAddNetworkAction (context, isWindows);
	
	        VmAddNetworkParameters param =
	                VmCreateModifyAddNetworkLayoutG.getCreateParameters(context);
	
	        // When the check fails, to_add_network is set to "true" so the add network page can
	        // postprocess.
	        if (!addNetworkAction.checkModifyAddNetwork(param))
	        {
	            // Postprocess at the Add network page if validation fails.
	        	String[] args = {"true"};
	            context.setParameterValues("to_add_network", args);
	        }
        }
    }
    
    public static Notifier getStepResizeNotifier(Context context)
    {	
        // Targets STEP_SCROLL_NAME, so it resizes the region created by getScrollableRegion.
        return new VmResizeNotifier(context,
        		215,
        		215,
        		45,
        		STEP_SCROLL_NAME);    	
    }
    
    /**
     * Every step's scroll region shares one name, which is what the step resize notifier looks up.
     */
    public static ScrollableRegionG getScrollableRegion(Context context,
    		Gadget contents, int defaultHeight, String defaultWidth)
    {
        return new ScrollableRegionG(context, STEP_SCROLL_NAME, contents,
        		defaultHeight, defaultWidth);
    }
    
    /*
     * The following two methods select the storage or the network step
     * of the wizard page.
     */
    
    public static void setToStoragePage(Context context)
    {
        set(context, PAGE_NAME, "step", STORAGE_STEP);    	
    }

    /**
     * Writes the step parameter under PAGE_NAME; the value must match a name produced by addStep.
     */
    public static void setToNetworkPage(Context context)
    {
        set(context, PAGE_NAME, "step", NETWORK_STEP);    	
    }

}
