package com.hp.vse.vm.ui.actions;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.actions.ImplicitSelectionAction;
import com.hp.vse.ui.actions.ParameterAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.gadgets.StartVmLayoutG;
import com.hp.vse.vm.ui.tasks.VmStartSGPackageTask;
import com.hp.vse.vm.ui.tasks.VmStartTask;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Implicit action to start multiple VMs from the right-click menu
 * off the Containers View tree view.
 */

public class StartVmAction
            extends ParameterAction
            implements ImplicitSelectionAction
{
    /**
     * LOG records starts attempted on names the lookup could not find.
     */
    private static final VsLog LOG =
            VsLog.getInstance( StartVmAction.class.getName() );
    /**
     * force is fixed at construction. The no-arg constructor gives unforced starts.
     */
    private boolean force;

    private final static String [] containerTypes = {VsContainer_t.HPVMGUEST.toString()};
    private final static String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";

    /**
     * perform sets these fields, and startSelectedVms reads them, so startSelectedVms must run
     * after perform.
     */
    private VsSession session;
    private Context context;

    public StartVmAction() 
    {
        this(false);
    }
    public StartVmAction(boolean force) 
    {
        this.force = force;    
    }
    
    /**
     * This method is invoked when the proceed button on the input page that
     * is assosiated with this action is clicked. For StartVmAction,
     * We must start all Vms.
     * @param context
     */
    public void perform( Context context,
                         GlibSession session )
    {
        this.session = (VsSession)session;
        this.context = context;
         StartVmLayoutG.StartVmParameters  parms = (StartVmLayoutG.StartVmParameters)context.getActionParameters();
         startSelectedVms(parms.getVmNames());
    }
    /**
     * Start the selected VMs or SG packages.
     *
     * @param selections The selections.
     */

    protected void startSelectedVms( Collection selections )
    {
        // The assert only checks when assertions are enabled. Otherwise a null collection throws a
        // NullPointerException at iterator().
        assert( selections != null );
        Iterator iter = selections.iterator();
        while ( iter.hasNext() )
        {
            String vmNodeName = (String)iter.next();
            // The result of each start is not checked. An unknown name has already been reported
            // on the context and falls through to performStartVm, which returns false.
            VmViewNode node = VmAction.getVmViewNode(session, context, vmNodeName);
            if (node != null && node.isSGPackage()) {
                performStartSGPackage( context, session, node );
            } else {
                performStartVm(context, session, vmNodeName, force);
            }
        }
    }    
    /**
     * Fills "Failed.format" with {0} = the text for taskNameKey and {1} = vmName. A missing key
     * makes ResourceBundle.getString throw a MissingResourceException.
     */
    public static String getFailureMessage(Context context, String taskNameKey, String vmName) {
        ResourceBundle bundle = context.getBundle( BUNDLE );
        String msgFormat = bundle.getString( "Failed.format" );
        String taskName = bundle.getString( taskNameKey );
        Object [] args = { taskName, vmName };
        String failMsg = MessageFormat.format( msgFormat, args );
        return failMsg;
    }
    public static boolean performStartVm(Context context, VsSession session, String vmNodeName,
            boolean force) {
        // When the name is not found, this logs it and returns false without creating a task.
        VmViewNode vm = VmAction.getVmViewNode(session, context, vmNodeName);
        if (vm == null) {
            LOG.log("Attempted to start VM "+vmNodeName +", which does not exist.");
            return false;
        }
        String pmanName = VmAction.getPmanName(session);
        // The task gets the guest name, not the view-node name that was used for the lookup.
        String vmName = vm.getGuestName();
        String failMsg = getFailureMessage(context, "StartVm.task.str", vmName);
        VmStartTask startTask = force ? VmStartTask.newForcedStartTask( vmName ) : 
            VmStartTask.newUnforcedStartTask( vmName ); 
        return startTask.run( pmanName, session, context, failMsg );
    }
    /**
     * Start a single SG node package.
     */
    public static boolean performStartSGPackage(Context context, VsSession session, 
            VmViewNode pkg) { 
        
        String pmanName = VmAction.getPmanName(session);
        // pkg must be non-null. The task and the message use the Service Guard package name.
        String vmName = pkg.getServiceGuardPackage();
        VmStartSGPackageTask task = new VmStartSGPackageTask( vmName );
        String failMsg = getFailureMessage(context, "StartSG.task.str", vmName);
        return task.run( pmanName, session, context, failMsg );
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
