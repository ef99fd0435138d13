/*
 * Validates and applies a new start attribute for one selected virtual machine guest. perform
 * takes the first selection, resolves it to a guest node and reads the requested attribute from
 * the action parameters. checkModifyStartAttribute must pass before performModifyStartAttribute
 * builds and runs a modify task, after which the guest's data is refreshed. The bundle, context
 * and host name fields are set in perform and read by the helpers.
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

public class VmModifyStartAttributeAction extends ParameterAction implements DoubleSelectionAction
{
    private static final VsLog LOG = VsLog.getInstance(VmModifyStartAttributeAction.class.getName());

    protected static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";

    /**
     * Set in perform; the helpers fail if it is unset.
     */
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
     * Target host for the modify task, taken from the session in perform.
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

        Collection selections = vsSession.getSelectionFor(this);
        if (selections.isEmpty()) {
            return;
        }

        setPmanName(VmAction.getPmanName(vsSession));

        setBundle(context.getBundle(BUNDLE));

        VmStartAttributeParameters parms = (VmStartAttributeParameters) context.getActionParameters();        

        // Only the first selection is used, since multiple selection is off.
        Iterator iter = selections.iterator();
        assert (iter.hasNext());

        SelectedObject selection = (SelectedObject) iter.next();
        String containerName = selection.getId();

        // The result may be null; the check below handles that before the guest name is read.
        VmViewNode vm = VmAction.getVmViewNode(vsSession, context, containerName);       

        String attr = parms.getStartAttribute();

        // Checking first is needed both to stop invalid input and to keep vm.getGuestName from
        // running on a null guest.
        if(checkModifyStartAttribute(vm, attr))
        {
            performModifyStartAttribute(vm.getGuestName(), attr, vsSession);
            VmDiscovery.getInstance(vsSession).updateGuestData(vm, true);
        }
    }

    /**
     * Returns false with no message for a missing guest, and false with a localized error in the
     * context when the attribute fails the syntax check.
     */
    public boolean checkModifyStartAttribute(VmViewNode vm, String attr)
    {
        if(vm == null) {
            return false;
        }
        if (!VmCommandSyntax.isValidStartAttribute(attr))
        {
            LOG.error("Invalid start attribute units");
            String errorMsg = bundle.getString("ModStartAttribute.BadValue.error");
            context.addError(errorMsg);
            return false;
        }        
        return true;
    }

    public void performModifyStartAttribute(String vmName, String attr, VsSession session)
    {
        // The formatted failure text, with the task name and guest name as arguments, is given to
        // the task to report if the command fails.
        String msgFormat = bundle.getString("Failed.format");
        String taskName  = bundle.getString("ModStartAttribute.task.str");

        Object[] args = new Object [] {taskName, vmName};
        String msg = MessageFormat.format(msgFormat, args);
        
        VmModifyTask modTask = new VmModifyTask(vmName, true);
        modTask.addStartAttribute(attr);
        modTask.run(pmanName, session, context, msg);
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
