package com.hp.vse.vm.ui.actions;

import com.hp.vse.session.VsSession;
import com.hp.vse.ui.actions.ImplicitSelectionAction;
import com.hp.vse.ui.actions.ParameterAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.gadgets.StopVswitchLayoutG;
import com.hp.vse.vm.ui.tasks.VmNetTask;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Implicit action to stop multiple VSWITCHes from the right-click menu
 * off the Containers View tree view.
 */

public class StopVswitchAction
            extends ParameterAction
            implements ImplicitSelectionAction
{
    private final static String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";

    /**
     * perform fills these fields. Calling performStopVswitch before perform fails on a null
     * bundle.
     */
    private ResourceBundle bundle;
    private Context context;
    private VsSession vsSession;
    private String pmanName;

    /**
     * The menu item attaches only to "VSWITCH" containers.
     */
    private final static String [] containerTypes = {"VSWITCH"};

    /**
     * This method is invoked when the proceed button on the input page that
     * is assosiated with this action is clicked. For StopVswitchAction,
     * We must stop all selected vswitches.
     *
     * @param context
     */
    public void perform( Context context,
                         GlibSession session )
    {
        vsSession = (VsSession)session;
        this.context = context;
        pmanName = VmAction.getPmanName(vsSession);

        bundle = context.getBundle( BUNDLE );
        StopVswitchLayoutG.StopVswitchParameters  parms = (StopVswitchLayoutG.StopVswitchParameters)context.getActionParameters();
        Collection selections = parms.getVswitchNames();

        // An empty selection returns before any task runs and skips the discovery refresh.
        if ( selections.isEmpty() )
        {
            return;
        }

        stopSelectedVswitches(selections);
        // The vswitch data is refreshed once, after all the halts, so the tree shows the new
        // states. This also happens when some halts failed.
        VmDiscovery.getInstance(vsSession).updateVswitchData(true);
    }

    /**
     * Stop the selected Vswitches.
     *
     * @param selections The selections.
     */
    private void stopSelectedVswitches( Collection selections )
    {

        // For each selection...
        Iterator iter = selections.iterator();
        while ( iter.hasNext() )
        {
            String vswitchName = (String)iter.next();
            performStopVswitch(vswitchName);
        }
    }

    public void performStopVswitch(String vswitchName ) {
        // Fills "Vswitch.Failed.format" with {0} = the task name and {1} = the vswitch name.
        String msgFormat = bundle.getString( "Vswitch.Failed.format" );
        String taskName = bundle.getString( "StopVswitch.task.str" );
        Object [] args = { taskName, vswitchName };
        String failMsg = MessageFormat.format( msgFormat, args );
        VmNetTask stopTask = VmNetTask.newHaltSwitchTask( vswitchName );
        // The result is not checked. Failures are shown only through failMsg.
        stopTask.run( pmanName, vsSession, context, failMsg );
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
