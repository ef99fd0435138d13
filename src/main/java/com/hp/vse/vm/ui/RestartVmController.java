/*
 * Builds the guest restart page. Parameters come from the restart layout class, and the page runs
 * the restart action followed by a return action.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.actions.CompoundAction;
import com.hp.vse.ui.actions.Parameters;
import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.actions.RestartVmAction;
import com.hp.vse.vm.ui.gadgets.RestartVmLayoutG;
import com.hp.vse.vm.ui.gadgets.RestartVmPageG;

/**
 * RestartVmController for restarting a guest.
 *
 */
public class RestartVmController extends VmViewController {

    public Parameters getParameters(Context context) {
        return RestartVmLayoutG.getParameters(context);
    }

    @Override
    public PageG createPage() {
        // The restart is listed before the return, and stop-on-error is set on the compound.
        CompoundAction action = new CompoundAction(
            new RestartVmAction(), new ReturnAction());
        action.setStopOnError(true);
        RestartVmPageG page = new RestartVmPageG(this, action);
        return page;
    }

}
