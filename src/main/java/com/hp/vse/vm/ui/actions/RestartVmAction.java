package com.hp.vse.vm.ui.actions;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.session.VsSession;
import com.hp.vse.ui.actions.ImplicitSelectionAction;
import com.hp.vse.ui.actions.ParameterAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.vm.ui.VmViewNode;
import com.hp.vse.vm.ui.gadgets.RestartVmLayoutG;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Implicit action to stop and start multiple VMs or multiple Service Guard node
 * packages from the right-click menu off the Containers View tree view.
 */
public class RestartVmAction
            extends ParameterAction
            implements ImplicitSelectionAction
{
    /**
     * perform stores context and session here before the helpers run, because the stop and start
     * helpers read these fields instead of taking them as arguments.
     */
    private Context context;
    private VsSession session;

    /**
     * The menu item attaches only to HP VM guest containers.
     */
    private final static String [] containerTypes = {VsContainer_t.HPVMGUEST.toString()};

    /**
     * This method is invoked when the proceed button on the input page that
     * is assosiated with this action is clicked.
     * @param context
     */
    public void perform( Context context,
                         GlibSession session )
    {
        this.session = (VsSession)session;
        this.context = context;

        RestartVmLayoutG.RestartVmParameters  parms = (RestartVmLayoutG.RestartVmParameters)context.getActionParameters();

        // Stop the selected VMs.  For each VM in which failures were
        // encountered, we will remove the corresponding element
        // in vmNamesToStart in order to prevent a "phantom"
        // (powering down, but still listed in "starting") icon.

        Collection vmNamesToStop = parms.getVmNamesToStop();
        String howToStop = parms.getHowToStop();
        // A missing stop mode counts as graceful. Any other value except "graceful" (case ignored)
        // gives a forced stop.
        boolean graceful = (howToStop == null) ? true : howToStop.equalsIgnoreCase( "graceful" );
        Collection vmNamesToStart = parms.getVmNamesToStart();

        // An empty stop list skips stopping entirely. The start list is still processed.
        if ( !vmNamesToStop.isEmpty() )
        {
            ArrayList vmsThatFailedToStop =
                    stopSelectedVms( vmNamesToStop, graceful );
            // The VMs that failed to stop are taken out of the start list, so none of them is
            // started. The collection from the parameters is changed in place, so it must support
            // removal.
            vmNamesToStart.removeAll( vmsThatFailedToStop );
        }

        // Start the selected VMs.

        if ( !vmNamesToStart.isEmpty() )
        {
            startSelectedVms( vmNamesToStart );
        }
    }

    /**
     * Stop the selected VMs.  If any stops failed, return an ArrayList
     * containing the names of those that failed.
     *
     * @param selections The selections.
     *
     * @param graceful True if the stop is to be graceful.
     *
     * @return The list of guests that failed to stop.
     */
    private ArrayList stopSelectedVms( Collection selections,
                                     boolean   graceful )
    {
        // Initialize a list to contain the names of VMs that
        // failed to stop.

        ArrayList failedStopVms = new ArrayList();

        // For each selection...
        Iterator iter = selections.iterator();
        while ( iter.hasNext() )
        {
            String vmName = (String)iter.next();
            // When the name is not found, the lookup adds a missing-VM error to the context. The
            // null node then goes to performStopVm, which returns false, so the name is recorded
            // as failed.
            VmViewNode node = VmAction.getVmViewNode(session, context, vmName);
            // Service Guard packages use the package stop task and ignore the graceful flag.
            if (node != null && node.isSGPackage()) {
                boolean res = StopVmAction.performStopSGPackage(context, session, node);
                if ( !res )
                {
                    // Stop of VM experienced a problem.
                    failedStopVms.add( vmName );
                }
            } else {
                // Stop the VM.  If the stop failed, add the VM name to
                // the list of VMs that failed to stop.

                if ( !StopVmAction.performStopVm( context, session, vmName, graceful ) )
                {
                    failedStopVms.add( vmName );
                }
            }
        }

        // The list is empty when every stop succeeded. Names keep the selection's iteration order.
        return failedStopVms;

    }
    /**
     * The start results are not checked. A failed start is reported only through the task's
     * failure message.
     */
    private void startSelectedVms(Collection selections) {
        
        Iterator iter = selections.iterator();
        while ( iter.hasNext() )
        {
            String vmName = (String)iter.next();
            VmViewNode node = VmAction.getVmViewNode(session, context, vmName);
            if (node != null && node.isSGPackage()) {
                StartVmAction.performStartSGPackage(context, session, node);
            } else {
                // Passing false means a restart never forces the start.
                StartVmAction.performStartVm(context, session, vmName, false);
            }
        }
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

    /**
     * Specifies if the action requires a multiple selection from the treeview.
     */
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
