/*
 * Validates a requested virtual CPU count, with optional minimum and maximum, for one selected
 * guest and runs a modify task that applies it. perform takes the first selection, resolves the
 * guest and reads the three counts. checkInputValues checks each one's syntax through
 * checkModifyVcpu and their order through checkVcpuValues. Only when all checks pass does
 * performModifyVcpu run the task, after which the guest data is refreshed. Errors are added to the
 * shared Context as localized messages, and the bundle and context fields must be set by perform
 * before any helper runs.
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
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.tasks.VmCommandSyntax;
import com.hp.vse.vm.ui.tasks.VmModifyTask;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

public class VmModifyVcpuAction extends ParameterAction implements DoubleSelectionAction
{
    private static final VsLog LOG = VsLog.getInstance(VmModifyVcpuAction.class.getName());

    protected static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";
    private ResourceBundle bundle;
   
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
     * Target host for the modify task, set from the session in perform.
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

    public void perform(Context context, GlibSession session)
    {
        setContext(context);
        VsSession vsSession = (VsSession) session;

        Collection<SelectedObject> selections = vsSession.getSelectionFor(this);
        if (selections.isEmpty()) {
            return;
        }

        setPmanName(VmAction.getPmanName(vsSession));

        setBundle(context.getBundle(BUNDLE));

        VmCPUParameters parms = (VmCPUParameters) context.getActionParameters();        

        Iterator<SelectedObject> iter = selections.iterator();
        assert (iter.hasNext());

        SelectedObject selection = iter.next();
        String containerName = selection.getId();

        VmViewNode vm = VmAction.getVmViewNode(vsSession, context, containerName);       

        if (vm == null) {
            return;
        }

        String numVcpu = parms.getVCPUCount();
        String numMaxVcpu = parms.getMaxVCPUCount();
        String numMinVcpu = parms.getMinVCPUCount();

        // The entitlement fields are expected to be empty for this action.
        assert(parms.getVCPUEntitlement() == "");
        assert(parms.getVCPUEntitlementUnits() == "");

        
        if (checkInputValues(numVcpu, numMinVcpu, numMaxVcpu))
        {
            performModifyVcpu(vm, numVcpu, numMinVcpu, numMaxVcpu, vsSession);
            VmDiscovery.getInstance(vsSession).updateGuestData(vm, true);
        }
    }

    /**
     * A null min means the limits are not supported, so only the count is checked and min and max
     * go to the task as given. Otherwise checking stops at the first bad value, and the order
     * check runs only on three valid numbers.
     */
    public boolean checkInputValues(String num, String min, String max)
    {
        boolean supportsMaxMin = (min != null);
        
        boolean result = checkModifyVcpu(num, "ModVcpu.BadValue.format");

        if (supportsMaxMin && result)
        {
            result = checkModifyVcpu(max, "ModVcpu.BadValueMax.format"); 
            result = result && checkModifyVcpu(min, "ModVcpu.BadValueMin.format");
            
            result = result && checkVcpuValues(Integer.valueOf(min), Integer.valueOf(max), Integer.valueOf(num));
        }

        return result;
    }

    /**
     * Adds a localized error naming the bad value and returns false unless the text is a strictly
     * positive number, so zero is rejected.
     */
    public boolean checkModifyVcpu(String numVcpu, String msgFmt)
    {
        boolean result = true;
        
        if ( ! VmCommandSyntax.isValidPositiveNumber(numVcpu))
        {
            String msgFormat = bundle.getString(msgFmt);
            Object[] args = {numVcpu};
            String errorMsg = MessageFormat.format(msgFormat, args);
            context.addError(errorMsg);
            result = false;
            LOG.error(errorMsg);
        }
        
        return result; 
    }

    /**
     * Runs all three comparisons so every broken relation is reported. Example: min 5, max 4,
     * count 4 gives both the below-minimum and the min-above-max errors; min 2, max 4, count 5
     * gives only the above-maximum error.
     */
    public boolean checkVcpuValues(int min, int max, int vcpu)
    {
        boolean result = true;
        if(vcpu < min)
        {
            LOG.error("the number of vcpus is less than min vcpu");
            String errorMsg = bundle.getString("ModVcpu.VcpuLessThanMin.error");
            context.addError(errorMsg);
            result = false;            
        }
        if(vcpu > max)
        {
            LOG.error("the number of vcpus is greater than max vcpu");
            String errorMsg = bundle.getString("ModVcpu.VcpuGreaterThanMax.error");
            context.addError(errorMsg);
            result = false;
        }
        if(min > max)
        {
            LOG.error("the min vcpus value is greater than max vcpu value.");
            String errorMsg = bundle.getString("ModVcpu.BadMinMaxValue.error");
            context.addError(errorMsg);
            result = false;
        }
        return result;
    }

    public void performModifyVcpu(VmViewNode vm, String num, String min, String max, VsSession session)
    {
        String vmName = vm.getGuestName();
        String msgFormat = bundle.getString("Failed.format");
        String taskName = bundle.getString("ModVcpu.task.str");

        Object[] args = new Object [] {taskName, vmName};
        String msg = MessageFormat.format(msgFormat, args);

        // min and max are passed even when null; the task receives them as given.
        VmModifyTask modTask = new VmModifyTask(vmName, true);
        modTask.addVcpuCount(num, min, max);
        modTask.run(pmanName, session, context, msg);
    }

    /**
     * Returns copies so callers cannot change the shared static arrays.
     */
    public String[] getSelectionTypes() {
        return containerTypes.clone();
    }

    public String[] getSecondarySelectionTypes() {
        return secondaryContainerTypes.clone();
    }

    public boolean isMultipleSelection() {
        return false;
    }

    public boolean isDisparateSelection() {
        return true;
    }

}
