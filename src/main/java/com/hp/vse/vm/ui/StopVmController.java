/*
 * Builds the guest stop page. Parameters come from the stop layout class, and the page runs the
 * stop action followed by a return action.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.actions.CompoundAction;
import com.hp.vse.ui.actions.Parameters;
import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.actions.StopVmAction;
import com.hp.vse.vm.ui.gadgets.StopVmLayoutG;
import com.hp.vse.vm.ui.gadgets.StopVmPageG;

/**
 * StopVmController for stopping a guest.
 *
 */
public class StopVmController extends VmViewController {

    public Parameters getParameters(Context context) {
        return StopVmLayoutG.getParameters(context);
    }

    @Override
    public PageG createPage() {
        // The stop is listed before the return, and stop-on-error is set on the compound.
        CompoundAction action = new CompoundAction(
            new StopVmAction(), new ReturnAction());
        action.setStopOnError(true);
        StopVmPageG page = new StopVmPageG(this, action);
        return page;
    }

}
