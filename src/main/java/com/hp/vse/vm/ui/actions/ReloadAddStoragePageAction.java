package com.hp.vse.vm.ui.actions;

import com.hp.vse.session.VsSession;
import com.hp.vse.ui.actions.Action;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.GlibSession;
import com.hp.vse.vm.ui.VmDiscovery;

import java.io.IOException;

/**
 * An action to reload the device and vm data for the add storage page.
 */
public class ReloadAddStoragePageAction extends Action {

 

    public void perform(Context context, GlibSession session)
        throws IOException
    {
        // Device data is refreshed before VM data, both with true. DeleteIODeviceAction refreshes
        // the same pair in the opposite order.
        VmDiscovery.getInstance((VsSession) session).updatePmanDeviceCollectorData(true);
        VmDiscovery.getInstance((VsSession) session).updatePmanVmCollectorData(true);
    }
}
