/*
 * Assembles the two-step migration wizard and exposes the current session's target host, delete
 * choice and selection through static getters. The constructor registers resize notifiers, sets
 * help, title and description text, and on initial entry clears the inputs. It then builds the
 * select-target step with its validator, followed by the command-preview step. Each static getter
 * resolves through currentSelectTargetLayout. They therefore depend on a wizard having been built
 * in the current request's session.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.WizardG;
import com.hp.vse.ui.notifiers.Notifier;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmInitOGMController;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.notifiers.VmResizeNotifier;

import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

/**
 * Two-step migration wizard. The select-target layout is kept in the session's state so that the
 * static getters below, used by the preview step and the action, can reach the current session's
 * selection and target. Each new wizard replaces it.
 */
public class VmMigrateWizardG extends WizardG {

    public final static String CM_WIZARD_BUNDLE =
            "com.hp.vse.vm.ui.gadgets.CMWizard";

    private final ResourceBundle cmWizardBundle;

    private static final String MIGRATION_WIZARD_ID = "VmMigrateWizard";

    /**
     * Loads the bundle through ResourceBundle.getBundle on every call, rather than through the
     * context as the constructor does.
     */
    public static String getString(String key) {
        return ResourceBundle.getBundle(VmMigrateWizardG.CM_WIZARD_BUNDLE).getString(key);
    }

    private static final String STEP_SUFFIX = "_Step";
    private static final String MIGRATE_SELECT_TARGET = "VmMigrateSelectTarget";
    /**
     * Step names are page names plus the suffix, for example VmMigrateSelectTarget_Step.
     */
    private static final String MIGRATE_SELECT_TARGET_STEP = MIGRATE_SELECT_TARGET+STEP_SUFFIX;
    private static final String MIGRATE_CMD_PREVIEW = "VmMigrateCmdPreview";
    private static final String MIGRATE_CMD_PREVIEW_STEP = MIGRATE_CMD_PREVIEW+STEP_SUFFIX;

    private static final String STEP_SCROLL_NAME = "VmMigrate_stepScroll";


    private Context context;

    private static final String SMH_HELP_BUNDLE = "com.hp.vse.vm.ui.gadgets.sys-map";
    private static final String VM_BPV_BUNDLE = "com.hp.vse.vm.ui.gadgets.VmBPVResources";

    private PmanViewNode pmanViewNode;

    private static final String APPLICATION_ID = "vmmgr";

    private static final String SELECT_TARGET_LAYOUT_STATE = "VmMigrateWizardG.selectTargetLayout";

    private VmMigrateSelectTargetLayoutG selectTargetLayoutG;
    private VmMigrateCommandPreviewLayoutG cmdPreviewLayoutG;

    public VmMigrateWizardG(VmInitOGMController controller, Action action) {
        super(controller.getContext(), MIGRATION_WIZARD_ID,
                null, null, action, APPLICATION_ID);

        context = controller.getContext();

        // Each notifier is registered for resize and for page load, so sizing also runs when the
        // page first loads.
        Notifier notifier = new VmCreateWizardPageG.ResizeNotifier(context);
        addOnResizeNotifier(notifier);
        context.getPageLoadNotifier().addNotifier(notifier);

        // register dynamic sizing step notifier for the scroll
        notifier = VmMigrateWizardG.getStepResizeNotifier(context);
        addOnResizeNotifier(notifier);
        context.getPageLoadNotifier().addNotifier(notifier);

        pmanViewNode = controller.getPmanContainerViewNode();

        addStyleSheet(context.getContextPath() +
            "/css/vcmNew.css");

        cmWizardBundle = context.getBundle(CM_WIZARD_BUNDLE);

        if(!context.isSimPresent()){
			context.setHelpBundle(SMH_HELP_BUNDLE);
		}

        ResourceBundle vmBpvBundle = context.getBundle(VM_BPV_BUNDLE);

        String bannerString = vmBpvBundle.getString("Title.default.str");
        String pmanName = controller.getPmanName();
        // Falls back to the bundle's unknown-value text so the description pattern always receives
        // a name.
        if (pmanName == null) {
          pmanName = vmBpvBundle.getString("Unknown.value");
        }



        setTitle(bannerString);
        setBanner1(bannerString);
        setBanner2("");
        makeForm();
        setDescription(MessageFormat.format(
                cmWizardBundle.getString("migration.wizard.description"),
                pmanName));

        // Inputs are cleared, and the wizard reset to its first step, only on initial entry; on
        // later requests the entered values are kept.
        if (controller.isInitialEntry()) {
            VmMigrateSelectTargetLayoutG.initializeInputFields(context);
        }

        WizardG.StepG targetStep;
        
        String pageName = MIGRATE_SELECT_TARGET;
        String layoutName = pageName + "_layout";
        // Must be stored before the preview layout is built, because its constructor reaches the
        // selection and the target host through the session's state.
        selectTargetLayoutG = new VmMigrateSelectTargetLayoutG(controller, layoutName);
        context.setState(SELECT_TARGET_LAYOUT_STATE, selectTargetLayoutG);
        targetStep = newStep(MIGRATE_SELECT_TARGET_STEP,
                selectTargetLayoutG.getStepDescription(), selectTargetLayoutG,VmMigrateSelectTargetLayoutG.HELP_ID );
        targetStep.setValidator(selectTargetLayoutG);

        // The preview is built now, from the target value the session holds at this point, and
        // prunes the selection held by the layout just stored.
        cmdPreviewLayoutG = new VmMigrateCommandPreviewLayoutG(
                controller, VmMigrateWizardG.MIGRATE_CMD_PREVIEW + "_layout");
        newStep(VmMigrateWizardG.MIGRATE_CMD_PREVIEW_STEP,
                cmdPreviewLayoutG.getStepDescription(), cmdPreviewLayoutG, VmMigrateCommandPreviewLayoutG.HELP_ID);

        if (controller.isInitialEntry()) {
            this.setToFirstStep();
        }
    }

    /**
     * Null until a wizard has been constructed in this session.
     */
    public static String getTargetHostName() {
        VmMigrateSelectTargetLayoutG selectTargetLayoutG = currentSelectTargetLayout();
        if (selectTargetLayoutG != null) {
            return selectTargetLayoutG.getTargetHostName();
        }

        return null;
    }

    public static boolean isDeleteGuestFromSourceHost() {
        // These two getters use the layout without a null check, so they require a wizard to have
        // been built in this session.
        return currentSelectTargetLayout().getDeleteCheckBox();
    }

    public static List<VmViewNode> getSelectedGuestsVmViewNodes() {
    	 // Returns the layout's own list, which the preview step edits in place.
    	 return currentSelectTargetLayout().getSelecteGuestsViewNodes();
    }

    /**
     * The select-target layout of the wizard last built in the current request's session.
     */
    private static VmMigrateSelectTargetLayoutG currentSelectTargetLayout() {
        // Uses the context bound to the current request, so the static getters see whichever
        // session is handling the call.
        return (VmMigrateSelectTargetLayoutG) Context.getCurrent().getState(SELECT_TARGET_LAYOUT_STATE);
    }

    public static List<VmViewNode> getSelectedMigratableVmViewNode() {
        // Calling this also prunes the selection and appends to the preview step's already-running
        // list.
        return VmMigrateCommandPreviewLayoutG.getSelectedMigratableVmViewNode();
    }

    public static Notifier getStepResizeNotifier(Context context) {
        return new VmResizeNotifier(context, 215, 215, 45,
            VmMigrateWizardG.STEP_SCROLL_NAME);
    }

    public VmMigrateSelectTargetLayoutG getSeletTargetStep() {
        return selectTargetLayoutG;
    }

    public VmMigrateCommandPreviewLayoutG getCmdPreviewStep() {
        return cmdPreviewLayoutG;
    }
}
