package com.hp.vse.vm.ui.actions;

import com.hp.vse.session.VsSession;
import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.vm.ui.VmDiscovery;

import java.io.IOException;

/**
 * An action to reload the LAN and vm collector data for the vswitch page.
 */
public class ReloadVswitchPageAction extends Action {

 

    public void perform(Context context, GlibSession session)
        throws IOException
    {
        // Unlike the other reload actions, this one passes false for both the LAN and the VM
        // collector refresh.
        VmDiscovery.getInstance((VsSession) session).updatePmanLanCollectorData(false);
        VmDiscovery.getInstance((VsSession) session).updatePmanVmCollectorData(false);
    }
}
