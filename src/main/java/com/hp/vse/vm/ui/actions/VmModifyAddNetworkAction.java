/*
 * Validates and applies the addition of a network adapter to the single selected VM guest. perform
 * resolves the guest, resets the OS flag, pman name and bundles from it, and validates the adapter
 * type, the backing switch and the optional PCI bus and slot. Only then does it run a modify task,
 * refreshing collector data afterward. validateNetworkDevice can also be used on its own through
 * the two-argument constructor, where validatedAdapterArgs collects each PCI address across calls
 * to reject repeats. Bundles must be set before validation, since every error message is read from
 * them.
 */
package com.hp.vse.vm.ui.actions;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.actions.DoubleSelectionAction;
import com.hp.vse.ui.actions.ParameterAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.ui.glib.SelectedObject;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.tasks.VmCommandSyntax;
import com.hp.vse.vm.ui.tasks.VmModifyTask;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Class VmModifyAddNetworkAction adds a virtual network device to a VM.
 *
 * PCI addresses that have already been validated are remembered so
 * the same address is not used for more than one adapter.
 */
public class VmModifyAddNetworkAction extends ParameterAction
implements DoubleSelectionAction {

    protected static final String BUNDLE =
            "com.hp.vse.vm.ui.gadgets.Tasks";

    private static final String CM_WIZARD_BUNDLE =
            "com.hp.vse.vm.ui.gadgets.CMWizard";

    private ResourceBundle bundle;
    private ResourceBundle cmWizardBundle;

    // We need to validate that adapters are not added to same device
    private Set<String> validatedAdapterArgs = new HashSet<String>();
    /**
     * Primary selection is a guest container and secondary a host container, returned by
     * getSelectionTypes and getSecondarySelectionTypes.
     */
    private static final String[] containerTypes =
            new String[] { VsContainer_t.HPVMGUEST.toString() };
    private static final String[] secondaryContainerTypes =
            new String[] { VsContainer_t.HPVMHOST.toString() };
    private Context context;
    private String pmanName;
    private boolean isOsWindows;

    /**
     * Leaves context, bundles and pman name null until perform sets them.
     */
    public VmModifyAddNetworkAction() {
    }

    /**
     * Sets context, bundles and the OS flag so validation works without a selection; pmanName
     * stays null here.
     */
    public VmModifyAddNetworkAction(Context context, boolean isOsWindows) {
        setContext(context);
        setBundle(context.getBundle(BUNDLE));
        cmWizardBundle = context.getBundle(CM_WIZARD_BUNDLE);
        this.isOsWindows = isOsWindows;
    }

    protected void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    protected void setPmanName(String pmanName) {
        this.pmanName = pmanName;
    }

    protected Collection<SelectedObject> getSelections(VsSession session) {
        return session.getSelectionFor(this);
    }

    public void perform(Context context, GlibSession session) {
        // Context, OS flag, pman name and bundles are all reset from the selected VM.
        // validatedAdapterArgs is cleared so each add is checked on its own.
        validatedAdapterArgs.clear();
        setContext(context);
        VsSession vsSession = (VsSession)session;

        // Get selected VM
        Collection<SelectedObject> selections = getSelections(vsSession);
        // No selection means no error and no task.
        if (selections.isEmpty()) {
            return;
        }
        Iterator<SelectedObject> iter = selections.iterator();
        assert (iter.hasNext());

        SelectedObject selection = iter.next();
        String containerName = selection.getId();
        VmViewNode vm =
                VmAction.getVmViewNode(vsSession, context, containerName);
        // An unresolved guest name ends the action silently here.
        if (vm == null) {
            return;
        }
        // The OS flag picks the maximum PCI bus number used in validation.
        isOsWindows = vm.isOsWindows();
        setPmanName(VmAction.getPmanName(vsSession));
        setBundle(context.getBundle(BUNDLE));
        cmWizardBundle = context.getBundle(CM_WIZARD_BUNDLE);

        VmAddNetworkParameters param =
            (VmAddNetworkParameters)context.getActionParameters();
        if (checkModifyAddNetwork(param)) {
            try {
                performModifyAddNetwork(vm, param, vsSession);
            } finally {
                // The refresh runs even when the modify task throws.
                VmDiscovery.getInstance(vsSession)
                .updatePmanVmCollectorData(false);
            }
        }
    }

    private void performModifyAddNetwork(VmViewNode vm,
                                         VmAddNetworkParameters param,
                                         VsSession session) {

        String vmName = vm.getGuestName();
        String msgFormat = bundle.getString("Failed.format");
        String taskName = bundle.getString("ModAddNetwork.task.str");
        Object[] args = { taskName, vmName };
        // The failure message names the task and the VM, filling the Failed.format pattern's two
        // arguments.
        String errorMsg = MessageFormat.format(msgFormat, args);

        VmModifyTask modVmTask = new VmModifyTask(vmName, true);
        modVmTask.addNetworkDevice(param);

        modVmTask.run(pmanName, session, context, errorMsg);
    }

    /**
     * Copies every validation error into the context and returns true only when there were none.
     */
    public boolean checkModifyAddNetwork(VmAddNetworkParameters param) {
        String adapter = param.getAdapterType();
        String backDev = param.getBackingDevice();
        String busNum = param.getBusNumber();
        String devNum = param.getDeviceNumber();

        List<String> devErrors = validateNetworkDevice(adapter, backDev, busNum, devNum);

        for (String error : devErrors) {
            context.addError(error);
        }

        return devErrors.isEmpty();
    }

    public ArrayList<String> validateNetworkDevice(String adapter,
                                                   String backDev,
                                                   String busNum,
                                                   String slotNum) {

        // Errors accumulate so adapter, switch and PCI problems are reported together.
        ArrayList<String> errors = new ArrayList<String>();

        // check adapter
        if (!VmCommandSyntax.isValidLanAdapter(adapter)) {
            addErrorToList(errors, "CreateVm.InvalidAdapter.format",
                           new String[] { adapter });
        }

        // check backing device
        if (!VmCommandSyntax.isValidSwitchName(backDev)) {
            addErrorToList(errors, "CreateVm.InvalidBackingDevice.format",
                           new String[] { backDev });
        }

        // Stop here if PCI bus number and slot number are both empty
        // since that is valid
        boolean isEmptyBus = VmCommandSyntax.isEmpty(busNum);
        boolean isEmptySlot = VmCommandSyntax.isEmpty(slotNum);
        // Both empty is accepted and returns before the duplicate check, so several adapters may
        // all omit the address.
        if (isEmptyBus && isEmptySlot) {
            return errors;
        }

        String displayBusNum = getDisplayValue(busNum);
        String displaySlotNum = getDisplayValue(slotNum);
        int maxBusNum = VmCommandSyntax.getMaxPciBusNumber(isOsWindows);
        int maxSlotNum = VmCommandSyntax.getMaxPciDeviceNumber();

        // Message arguments in order: bus and slot as shown (an empty one becomes the default
        // label), the two maximums, then the backing device.
        Object adapterArgs[] = new Object[] {
            displayBusNum, displaySlotNum,
            Integer.toString(maxBusNum), Integer.toString(maxSlotNum),
            backDev
        };

        // check that neither of them is empty
        if (isEmptyBus || isEmptySlot) {
            // Giving only one of the pair is an error, e.g. bus "1" with an empty slot.
            addErrorToList(errors, "CreateVm.MissingNetworkAdapterArg.format",
                           adapterArgs);
        }

        // check if they're too big
        boolean isInvalidBus =
                !isEmptyBus && !VmCommandSyntax.isInUnsignedRange(busNum,
                                                                 maxBusNum);
        // Range checks skip an empty field so a missing value is reported only once, by the check
        // above.
        boolean isInvalidSlot =
                !isEmptySlot && !VmCommandSyntax.isInUnsignedRange(slotNum,
                                                                   maxSlotNum);

        if (isInvalidBus || isInvalidSlot) {
            addErrorToList(errors, "CreateVm.InvalidNetworkAdapterArg.format",
                           adapterArgs);
        }

        // check that PCI address hasn't been used
        String devKey = busNum + "," + slotNum;
        // Set.add returns false when the key is already present; the key uses the raw strings, so
        // "01,2" and "1,2" count as different, and it is added even when the values failed the
        // range checks.
        boolean devAdded = validatedAdapterArgs.add(devKey);
        if (!devAdded) {
            addErrorToList(errors, "CreateVm.DupNetworkAdapterArgs.format",
                           adapterArgs);
        }
        return errors;
    }

    protected String getDisplayValue(String fldData) {
        if (VmCommandSyntax.isEmpty(fldData)) {
            // Needs cmWizardBundle set, which only the two-argument constructor and perform do.
            return cmWizardBundle.getString("General.Default.label");
        }
        return fldData;
    }

    // Utility to add an error message from the bundle
    // to the list of errors
    public void addErrorToList(List errors, String errorKey,
                               Object[] errorArgs) {
        assert (errorKey != null) : "Missing key for error message";
        assert (errors != null) : "Missing list for error messages";
        String errorMsg;
        // With null arguments the bundle text is used as is, without MessageFormat processing of
        // quotes or braces.
        if (errorArgs == null) {
            errorMsg = bundle.getString(errorKey);
        } else {
            String msgFormat = bundle.getString(errorKey);
            errorMsg = MessageFormat.format(msgFormat, errorArgs);
        }
        errors.add(errorMsg);
    }

    public String[] getSelectionTypes() {
        return containerTypes;
    }

    public String[] getSecondarySelectionTypes() {
        return secondaryContainerTypes;
    }

    /**
     * Only one guest may be selected; perform uses just the first selection.
     */
    public boolean isMultipleSelection() {
        return false;
    }

    public boolean isDisparateSelection() {
        return true;
    }
}
