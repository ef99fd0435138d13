/*
 * Validates a memory change requested for one selected virtual machine guest and, when every check
 * passes, builds and runs a modify task that applies it. perform resolves the selected guest and
 * calls createTask, which validates each field through getValidatedMemSize, then
 * getValidatedMemSizeAndUnits, then checkLimits. Each failed check adds a localized message to the
 * shared Context and throws IllegalArgumentException, which createTask turns into a null task.
 * perform must set the context, bundle and host name fields before the helpers run, because they
 * read them.
 */
package com.hp.vse.vm.ui.actions;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.actions.DoubleSelectionAction;
import com.hp.vse.ui.actions.ParameterAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.ui.glib.SelectedObject;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.ViewNode;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.tasks.VmCommandSyntax;
import com.hp.vse.vm.ui.tasks.VmModifyTask;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

public class VmModifyMemoryAction extends ParameterAction implements DoubleSelectionAction
{
    /**
     * Receives units and size values that failed syntax checks.
     */
    private static final VsLog LOG = VsLog.getInstance(VmModifyMemoryAction.class.getName());
    
    /**
     * Resource bundle supplying the error strings, the memory-kind labels and the task name.
     */
    protected static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";
    
    /**
     * Parameter codes passed to getValidatedMemSize; getMemoryTypeStr and checkLimits use them to
     * pick the label and the limit rules.
     */
    protected static final int RAM_SIZE_PARAM = 0;
    protected static final int RAM_TARGET_PARAM = 1;
    protected static final int RAM_DYN_TARGET_START_PARAM = 2;
    protected static final int RAM_DYN_MIN_PARAM = 3;
    protected static final int RAM_DYN_MAX_PARAM = 4;

    /**
     * Set in perform and read by every helper, so calling a helper first would find it unset.
     */
    private ResourceBundle bundle;

    /**
     * Primary selection must be a guest; the secondary selection type is a host.
     */
    private static final String[] containerTypes =
    {
        VsContainer_t.HPVMGUEST.toString(),
    };

    private static final String[] secondaryContainerTypes =
    {
        VsContainer_t.HPVMHOST.toString(),
    };

    private Context     context;

    /**
     * Passed to VmModifyTask.run as the target host; filled from the session in perform.
     */
    private String pmanName = null;

    protected void setBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    protected void setPmanName(String pmanName) {
        this.pmanName = pmanName;
    }
    
    public void perform(Context context, GlibSession session) {
        setContext(context);
        VsSession vsSession = (VsSession) session;
        
        // An empty selection ends the action with no error.
        Collection selections = vsSession.getSelectionFor(this);
        if (selections.isEmpty()) {
            return;
        }
        
        setPmanName(VmAction.getPmanName(vsSession));

        setBundle(context.getBundle(BUNDLE));
        
        VmMemoryParameters parms = (VmMemoryParameters) context.getActionParameters();
        
        // isMultipleSelection is false, so only the first selected object is used.
        Iterator iter = selections.iterator();
        assert (iter.hasNext());
        
        SelectedObject selection = (SelectedObject) iter.next();
        String containerName = selection.getId();
        
        VmViewNode vm = VmAction.getVmViewNode(vsSession, context, containerName);
        
        if (vm == null) {
            return;
        }
        
        // A null task means validation failed and its errors are already in the context, so
        // nothing runs and the guest data is not refreshed.
        VmModifyTask task = createTask(vm, parms);
        if (task != null) {
            performModifyMemory(vm, task, vsSession);
            // Refreshes the guest's cached data after the task runs so the view shows the new
            // memory settings.
            VmDiscovery.getInstance(vsSession).updateGuestData(vm, true);
        }
    }
    
    public void performModifyMemory(VmViewNode vm, VmModifyTask modTask, VsSession session)
    {
        String vmName = vm.getGuestName();
        // Builds the failure text, with the task name and guest name as the two arguments, which
        // the task reports if the command fails.
        String msgFormat = bundle.getString("Failed.format");
        String taskName  = bundle.getString("ModMemory.task.str");
        Object[] args = new Object [] {taskName, vmName};
        String msg = MessageFormat.format(msgFormat, args);

        modTask.run(pmanName, session, context, msg);
    }

    /**
     * Returns a task carrying every validated option, or null when the guest is null, when any
     * check throws, when nothing was given for a static-memory OS, or when the dynamic maximum is
     * below the minimum.
     */
    public VmModifyTask createTask(VmViewNode vm, VmMemoryParameters parms)
    {
        if (vm == null) {
            LOG.error("Selected vm not found.");
            return null;
        }
        
        try
        {
            PmanViewNode pman = vm.getPmanViewNode();
            String osTypeStr = vm.getExpectedOsType();
            PmanViewNode.GuestType osType = pman.getSupportedGuestType(osTypeStr);

            String vmName = vm.getGuestName();
            // Options are added to the task only for fields the user filled in; empty fields
            // return -1 and are skipped.
            VmModifyTask modTask = new VmModifyTask(vmName, true);
            
            // We need one param, default is that the update ram size fails
            boolean nothingToDo = true;            
            boolean isDynamic = osType.supportsDynamicMemory();

            // ram_size is used as the upper limit for the dynamic memory params.
            String size = parms.getMemSize();
            String units = parms.getMemSizeUnits();
            int current_ram_size = vm.getMemSizeInMB();
            
            // A positive result means a new size was given; -1 means the field was empty.
            int ram_size = getValidatedMemSize(vm, size, units, RAM_SIZE_PARAM, 0, isDynamic);
            if (ram_size > 0) {
                nothingToDo = false;
                modTask.addMemory(size, units);
            }
            else {
                // This value is used to test against later
                ram_size = current_ram_size;
            }

            // If the OS doesn't support dynamic memory, then return if the ram_size unchanged
            if (!osType.supportsDynamicMemory()) {
                if (nothingToDo) {
                    context.addError(bundle.getString("ModMemory.NothingToDo.err"));
                    return null;
                }
                return modTask;
            }
            // With dynamic memory turned off, the dynamic fields are ignored and only the size, if
            // given, plus the "none" type are sent.
            if (!parms.getEnableDynamicMem()) {
                // If dynamic memory drivers were previously installed, then turn them off.
                modTask.addDynMemType("none");
                return modTask;
            }

            // OK.  Dynamic memory enabled.  check all associated params.
            modTask.addDynMemType("any");
            
            size = parms.getRamTarget();
            units = parms.getRamTargetUnits();
            // The target may be zero, so 0 is sent as well; its limits are checked against the
            // current size, not the new one.
            int val = getValidatedMemSize(vm, size, units, RAM_TARGET_PARAM, current_ram_size, true);
            if (val >= 0) { 
                modTask.addRamTarget(size, units);
            }
                        
            size = parms.getRamDynTargetStart();
            units = parms.getRamDynTargetStartUnits();
            val = getValidatedMemSize(vm, size, units, RAM_DYN_TARGET_START_PARAM, ram_size, true);
            if (val > 0) {
                modTask.addRamDynTargetStart(size, units);
            }

            boolean haveMaxMin = false;
            size = parms.getRamDynMin();
            units = parms.getRamDynMinUnits();
            // Dynamic minimum and maximum are capped by ram_size, the new size if given, else the
            // current one.
            int dynMin = getValidatedMemSize(vm, size, units, RAM_DYN_MIN_PARAM, ram_size, true);
            // The display sizes are used in the max-below-min error message, so they
            // are formatted the same way as elsewhere in the gui.
            String displayMinSize = null;
            if (dynMin > 0) {
                haveMaxMin = true;
                displayMinSize = ViewNode.formatMemSize(context.getLocale(), dynMin);
                modTask.addRamDynMin(size, units);
            } else {
                // With no minimum given, the guest's existing minimum stands in so the
                // max-below-min test still compares effective values.
                dynMin = (int) vm.getDynMemMinSize().toMBytes();
                displayMinSize = vm.getDynMemMinSize().toString();
            }

            size = parms.getRamDynMax();
            units = parms.getRamDynMaxUnits();
            int dynMax = getValidatedMemSize(vm, size, units, RAM_DYN_MAX_PARAM, ram_size, true);
            String displayMaxSize = null;
            if (dynMax > 0) {
                haveMaxMin = true;
                displayMaxSize = ViewNode.formatMemSize(context.getLocale(), dynMax);
                modTask.addRamDynMax(size, units);
            } else {
                dynMax = (int) vm.getDynMemMaxSize().toMBytes();
                displayMaxSize = vm.getDynMemMaxSize().toString();
            }
            
            // The test runs only if at least one of minimum and maximum was entered. Example:
            // minimum entered as 2G gives 2048 MB; with an existing maximum of 1024 MB, 1024 <
            // 2048 adds the error and returns null.
            if (haveMaxMin && dynMax < dynMin) {
                String msgFormat = bundle.getString("ModMemory.maxBelowMin.format");
                Object[] args = new Object [] {displayMaxSize, displayMinSize };
                String errorMsg = MessageFormat.format(msgFormat, args);
                context.addError(errorMsg);
                return null;
            }

            modTask.addDynamicMemoryControl(parms.getAllowGuestDynamicMemControl());
            
            return modTask;
        }
        catch (IllegalArgumentException ex)
        {
            return null;
        }
    }
    
    public int getValidatedMemSizeAndUnits(String size, String units, boolean allowZero, String memType)
    {
        // getValidatedMemSizeAndUnits accepts unvalidated values for memory
        // and size and a flag to determine if ZERO is a valid size.
        // It builds a suitable message based on the error(s), formats it and puts
        // it in the context. It throws IllegalArgumentException if things are in
        // error, otherwise returns the number of megabytes requested.
        
        boolean result = true;
        // The single format argument is the memory-kind label, so every message names the field
        // that failed.
        Object[] args = new String[1];
        args[0] = memType;
        
        // Check for valid units
        if ( ! VmCommandSyntax.isValidUnitCode(units))
        {
            LOG.log("Invalid memory units: " + units);
            String fmt = bundle.getString("ModMemory.BadUnits.error");
            String errorMsg = MessageFormat.format(fmt, args);
            context.addError(errorMsg);
            result = false;
        }
        
        boolean isValidSize;
        String badValueKey;
        // allowZero accepts 0 (unsigned number); otherwise a strictly positive number is required.
        if (allowZero) {
            isValidSize = VmCommandSyntax.isValidUnsignedNumber(size);
            badValueKey = "ModMemory.BadValue.allowZero.error";
        } else {
            isValidSize = VmCommandSyntax.isValidPositiveNumber(size);
            badValueKey = "ModMemory.BadValue.error";
        }
        
        if ( ! isValidSize)
        {
            // Check for a valid size
            LOG.log("Invalid memory amount: " + size);
            String fmt = bundle.getString(badValueKey);
            String errorMsg = MessageFormat.format(fmt, args);
            context.addError(errorMsg);
            result = false;
        }
        
        if ( !result )
        {
            throw new IllegalArgumentException();
        }
        
        // NumberFormatException from parseInt is an IllegalArgumentException, so createTask's
        // catch also ends that case with null.
        int sizeInMB = Integer.parseInt(size);
        // Only "G" is scaled; any other accepted unit code is taken as megabytes. Example: "3"
        // with "G" gives 3072.
        if (units.equals("G")) sizeInMB *= 1024;
        
        return sizeInMB;
    }

    /**
     * Returns -1 for an empty size without looking at units; otherwise returns megabytes that
     * passed syntax and limit checks, or throws with errors added to the context.
     */
    public int getValidatedMemSize(VmViewNode vm, String size, String units, int param, int ram_size, boolean isDynamic) {
        if (VmCommandSyntax.isEmpty(size))
        {
            return -1;
        }

        String memTypeStr = getMemoryTypeStr(param, isDynamic);
        // Only the target accepts zero, in both the syntax check and checkLimits.
        boolean allowZero = RAM_TARGET_PARAM == param;
        
        int sizeInMB = getValidatedMemSizeAndUnits(size, units, allowZero, memTypeStr);
        
        checkLimits(vm, sizeInMB, param, ram_size, memTypeStr);

        return sizeInMB;
    }

    /**
     * Looks up the label for a parameter, for example "ModMemory.ram_dyn_min.dynamic"; an unknown
     * code falls back to the ram_size label.
     */
    private String getMemoryTypeStr(int param, boolean isDynamic) {
        String msgSubKey;
        switch(param) {
            default:
            case RAM_SIZE_PARAM:
                msgSubKey = "ram_size";
                break;
            case RAM_TARGET_PARAM:
                msgSubKey = "ram_target";
                break;
            case RAM_DYN_TARGET_START_PARAM:
                msgSubKey = "ram_dyn_target_start";
                break;
            case RAM_DYN_MIN_PARAM:
                msgSubKey = "ram_dyn_min";
                break;
            case RAM_DYN_MAX_PARAM:
                msgSubKey = "ram_dyn_max";
                break;
        }
        String key = "ModMemory." + msgSubKey + (isDynamic ? ".dynamic" : ".static");
        return bundle.getString(key);
    }
    
    /**
     * Throws IllegalArgumentException after adding a below-minimum or above-maximum message. The
     * maximum is the smallest of the enabled caps: the OS maximum, the VM maximum and ram_size.
     */
    protected void checkLimits(VmViewNode vm, int sizeInMB, int param, int ram_size, String memKindStr)
    {
        PmanViewNode pman = vm.getPmanViewNode();
        String osTypeStr = vm.getExpectedOsType();
        PmanViewNode.GuestType osType = pman.getSupportedGuestType(osTypeStr);
        // Default for the target and the dynamic maximum: with a dynamic memory driver, cap by
        // ram_size, otherwise by the OS maximum.
        boolean checkRamSizeMax = vm.isDynamicMemoryDriver();
        boolean checkOsMax = !checkRamSizeMax;
        boolean checkVmMin = false;
        boolean checkVmMax = false;
        boolean allowZeroMin = false;

        switch (param) {
            default:
            // Size: the minimum is the larger of the OS and VM minimums, the maximum the smaller
            // of the OS and VM maximums, and ram_size is not used.
            case RAM_SIZE_PARAM:
                checkVmMin = true;
                checkOsMax = true;
                checkVmMax = true;
                checkRamSizeMax = false;
                break;

            case RAM_TARGET_PARAM:
                allowZeroMin = true;
                break;

            // Target start is capped only by ram_size.
            case RAM_DYN_TARGET_START_PARAM:
                checkRamSizeMax = true;
                checkOsMax = false;
                break;

            // Dynamic minimum is capped by both the OS maximum and ram_size.
            case RAM_DYN_MIN_PARAM:
                checkRamSizeMax = true;
                checkOsMax = true;
                break;

            case RAM_DYN_MAX_PARAM:
                break;
        }
        
        // Check Minimum
        int minSize = 0;
        String fmt;
        Object[] args;
        
        String displayActualSize = ViewNode.formatMemSize(context.getLocale(), sizeInMB);
        
        // Check OS minimum
        minSize = osType.getMinimumMemSize();
        String displayMinSize = osType.getDisplayMinimumMemSize(context.getLocale(), 0);
        
        if (checkVmMin) {
            int vmMinSize = vm.getMinimumMemSize();       
            
            // If the VM's minimum is greater than the OS's minimum
            // use the VM's minimum instead
            if (vmMinSize > minSize) {
                minSize = vmMinSize;
                displayMinSize = vm.getDisplayMinimumMemSize();
            }
        }

        // A zero target passes even when the OS minimum is above zero.
        boolean isValidMin = (allowZeroMin && sizeInMB == 0) || (sizeInMB >= minSize);
        if (!isValidMin) {
            String key = allowZeroMin ? "ModMemory.BelowMinError.allowZero.format": "ModMemory.BelowMinError.format";
            fmt = bundle.getString(key);
            args = new Object [] {displayActualSize,
                                  displayMinSize,
                                  memKindStr};
            String errorMsg = MessageFormat.format(fmt, args);
            context.addError(errorMsg);
            throw new IllegalArgumentException();
        }
        
        // Check Maximum
        int maxSize = Integer.MAX_VALUE;
        String displayMaxSize = "";
        
        if (checkOsMax) {
            int osMaxSize = osType.getMaximumMemSize();
            if (osMaxSize < maxSize) {
                maxSize = osMaxSize;
                displayMaxSize = osType.getDisplayMaximumMemSize(context.getLocale(), 1);
            }
        }
        
        if (checkVmMax) {
            int vmMaxSize = vm.getMaximumMemSize();
            if (vmMaxSize < maxSize) {
                maxSize = vmMaxSize;
                displayMaxSize = vm.getDisplayMaximumMemSize();
            }
        }
        
        // Example: dynamic minimum 6144 MB, OS maximum 8192, ram_size 4096 gives cap 4096, so the
        // exceeds-maximum error is shown with 4096 formatted as the limit.
        if (checkRamSizeMax && ram_size < maxSize) {
            maxSize = ram_size;
            displayMaxSize = ViewNode.formatMemSize(context.getLocale(), ram_size);
        }

        if (maxSize < sizeInMB) {
            fmt = bundle.getString("ModMemory.ExceedsMaxError.format");
            args = new Object [] {displayActualSize,
                                  displayMaxSize,
                                  memKindStr};
            String errorMsg = MessageFormat.format(fmt, args);
            context.addError(errorMsg);
            throw new IllegalArgumentException();
        }
    }

    public String[] getSelectionTypes() {
        return containerTypes;
    }

    public String[] getSecondarySelectionTypes() {
        return secondaryContainerTypes;
    }

    public boolean isMultipleSelection() {
        return false;
    }

    public boolean isDisparateSelection() {
        return true;
    }

}
