package com.hp.vse.vm.ui.actions;

import com.hp.vse.session.VsSession;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmDiscovery;
import com.hp.vse.vm.ui.VmViewNode;

import java.text.MessageFormat;

/**
 * This class contains a set of stateless utility methods that can be used
 * by other classes to perform common tasks with VM.
 */

public class VmAction {
    /**
     * This is the same task bundle the actions use. It holds "Action.MissingVM".
     */
    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.Tasks";

    /**
    * Retrieve the pman name for a session.
    *
    * @param session The VM's session.
    *
    * @return The pman name.
    */
    public static String getPmanName( VsSession session )
    {
        return VmDiscovery.getInstance(session).getPmanName();
    }
    /**
    * Retrieve the pman view node for a session.
    *
    * @param session The VM's session.
    *
    * @return The pman view node for model.
    */
    public static PmanViewNode getPman( VsSession session )
    {
        return VmDiscovery.getInstance(session).getPmanContainerViewNode();        
    }
    /**
     * Retrieve a VM view node based on its name. If it is not found, an
     * error is added to the context.
     *
     * @param session The session in which the request for the VM is made.
     *
     * @param context The context to report errors to.
     *
     * @param vmName The view node name of the desired VM.
     *
     * @return The model that can be used to retrieve information about
     *         the VM, or null if not found.
     */
    public static VmViewNode getVmViewNode(VsSession session, Context context, String vmName) {
        VmDiscovery d = VmDiscovery.getInstance(session);
        // The lookup is by container (view-node) name, not by guest name.
        VmViewNode vm = d.getVmViewNodeByContainerName(vmName);
        // Every null result also adds an "Action.MissingVM" error to the context, with the name as
        // {0}. Callers get null and must check for it.
        if (vm == null) {
            String fmt = context.getBundle(BUNDLE).getString("Action.MissingVM");
            Object []args  = { vmName };
            String errorMsg = MessageFormat.format(fmt, args);
            context.addError(errorMsg);            
        }       
        return vm;
    }   
}
