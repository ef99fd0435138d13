package com.hp.vse.vm.ui.actions;

import com.hp.vse.session.VsSession;
import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.vm.ui.VmDiscovery;

import java.io.IOException;

/**
 * An action to reload the vswitch data for the add network page.
 */
public class ReloadAddNetworkPageAction extends Action {


    public void perform(Context context, GlibSession session)
        throws IOException 
    {
        // Only vswitch data is refreshed, with the same true flag used after a vswitch deletion.
        VmDiscovery.getInstance((VsSession) session).updateVswitchData(true);
    }
}
