package com.hp.vse.vm.ui.actions;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.actions.ImplicitSelectionAction;
import com.hp.vse.ui.actions.ParameterAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.gadgets.StopVmLayoutG;
import com.hp.vse.vm.ui.tasks.VmStopSGPackageTask;
import com.hp.vse.vm.ui.tasks.VmStopTask;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.ResourceBundle;

/**
 * Implicit action to stop multiple VMs from the right-click menu
 * off the Containers View tree view.
 */

public class StopVmAction
            extends ParameterAction
            implements ImplicitSelectionAction
{
    private static final VsLog LOG =
            VsLog.getInstance(StopVmAction.class.getName() );

    private final static String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";

    /**
     * The menu item attaches only to HP VM guest containers.
     */
    private final static String [] containerTypes = {VsContainer_t.HPVMGUEST.toString()};

    /**
     * perform sets these fields, and stopSelectedVms reads them, so stopSelectedVms must run after
     * perform.
     */
    private VsSession session;
    private Context context;

    /**
     * This method is invoked when the proceed button on the input page that
     * is associated with this action is clicked. For StopVmAction,
     * We must stop all VMs selected by user.
     * @param context
     */
    public void perform( Context context,
                         GlibSession session )
    {
        this.session = (VsSession)session;
        this.context = context;

        StopVmLayoutG.StopVmParameters  parms = (StopVmLayoutG.StopVmParameters)context.getActionParameters();
        Collection<String> selections = parms.getVmNames();

        // An empty selection returns before the stop mode is read. After this point getHowToStop
        // must be non-null, because no default is applied here.
        if ( selections.isEmpty() )
        {
            return;
        }

        // Determine whether the stop is to be graceful or forced.

        boolean graceful = parms.getHowToStop().equalsIgnoreCase( "graceful" );

        // Stop the selected VMs.

        stopSelectedVms( selections, graceful );
    }


    /**
     * Stop the selected VMs or SG packages.
     *
     * @param selections The selections.
     *
     * @param graceful True if the stops are to be graceful.
     */
    protected void stopSelectedVms( Collection<String> selections, boolean graceful )
    {
        // The assert only checks when assertions are enabled. Otherwise a null collection throws a
        // NullPointerException when the loop starts.
        assert( selections != null );
        
        // For each selection...

        for (String vmNodeName : selections) {
                // The result of each stop is not checked. An unknown name has already been
                // reported on the context and falls through to performStopVm, which returns false.
                VmViewNode node = VmAction.getVmViewNode(session, context, vmNodeName);
                // Service Guard packages use the package stop task and ignore the graceful flag.
                if (node != null && node.isSGPackage()) {
                    performStopSGPackage( context, session, node );
                } else {
                    performStopVm(context, session, vmNodeName, graceful);
                }
        }
    }

    /**
     * Stop a single SG node package.
     */
    public static boolean performStopSGPackage(Context context, VsSession session, 
            VmViewNode pkg)
    {
        // pkg must be non-null. The task and the message use the Service Guard package name.
        String pmanName = VmAction.getPmanName(session);
        String vmName = pkg.getServiceGuardPackage();
        VmStopSGPackageTask task = new VmStopSGPackageTask( vmName );
        String failMsg = getFailureMessage(context, "StopSG.task.str", vmName);
        return task.run( pmanName, session, context, failMsg );
    }

    /**
     * Fills "Failed.format" with {0} = the text for taskNameKey and {1} = vmName, from the same
     * bundle as StartVmAction.
     */
    public static String getFailureMessage(Context context, String taskNameKey, String vmName) {
        ResourceBundle bundle = context.getBundle( BUNDLE );
        String msgFormat = bundle.getString( "Failed.format" );
        String taskName = bundle.getString( taskNameKey );
        Object [] args = { taskName, vmName };
        String failMsg = MessageFormat.format( msgFormat, args );
        return failMsg;
    }

    /**
     * Stop a single VM.
     *
     * @param session The VM's session.
     *
     * @param vmNodeName The view node name of the VM to be stopped.
     * 
     * @param graceful True if the stop is to be graceful; otherwise,
     *        it's forced.
     *
     * @return true if successful.
     */
    public static boolean performStopVm(Context context, VsSession session, 
            String vmNodeName, boolean graceful)
    {
        // When the name is not found, this logs it and returns false without creating a task.
        VmViewNode vm = VmAction.getVmViewNode(session, context, vmNodeName);
        if (vm == null) {
            LOG.log("Attempted to stop VM "+vmNodeName +",which does not exist.");
            return false;
        }
        // The task gets the guest name, not the view-node name that was used for the lookup.
        String vmName = vm.getGuestName();
        String pmanName = VmAction.getPmanName(session);

        // Create the task to stop/halt the VM, including an error message
        // for it to display if it fails.

        ResourceBundle bundle = context.getBundle( BUNDLE );
        // This builds the same text as getFailureMessage(context, "StopVm.task.str", vmName).
        String msgFormat = bundle.getString( "Failed.format" );
        String taskName = bundle.getString( "StopVm.task.str" );
        Object [] args = { taskName, vmName };
        String errorMsg = MessageFormat.format( msgFormat, args );

        VmStopTask stopTask;

        if (graceful)
        {
            stopTask = VmStopTask.newGracefulStopTask( vmName );

            // The VM view node is associated with a property set in
            // which gracefulStopTimeout is recorded.  This value is the
            // maximum amount of time, in seconds, allotted for stopping
            // the VM. So if the value is greater than zero, use it to set
            // a task time-out one given value, plus a little fudge time.

            int timeoutInSeconds = vm.getGracefulStopTimeout();

            // A zero or negative value leaves the task's own timeout unchanged. For example, 60
            // seconds becomes 1500 * 60 = 90000, which is 1.5 times 60000.
            if ( timeoutInSeconds > 0 )
            {
                // Use the given timeout, fudged up by a half.
                stopTask.setTimeout( 1500 * timeoutInSeconds );
            }
        }
        else
        {
            // A forced stop is a hard reset. It has no graceful timeout.
            stopTask = VmStopTask.newHardResetTask( vmName );
        }
        // RestartVmAction uses this result to decide whether the VM may be started again.
        return stopTask.run( pmanName, session, context, errorMsg );
    }

    /**
     * Returns a list of container types that this action's menu item can
     * be attached to.
     *
     */

    public String [] getSelectionTypes()
    {
        return containerTypes;
    }


    public boolean isMultipleSelection()
    {
        return true;
    }

    /**
     * Specifies if the action requires a disparate multiple selection from the
     * treeview. The selection types must belong to the group returned by the
     * getSelectionTypes() method.
     */
    public boolean isDisparateSelection()
    {
        return true;
    }
}
