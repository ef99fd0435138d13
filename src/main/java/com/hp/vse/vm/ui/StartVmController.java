/*
 * Builds the guest start page. Parameters come from the start layout class, and the page runs a
 * compound of the start action followed by a return action.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.actions.CompoundAction;
import com.hp.vse.ui.actions.Parameters;
import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.actions.StartVmAction;
import com.hp.vse.vm.ui.gadgets.StartVmLayoutG;
import com.hp.vse.vm.ui.gadgets.StartVmPageG;
import com.hp.vse.vm.ui.gadgets.TaskPageG;

/**
 * StartVmController for starting a guest.
 *
 */
public class StartVmController extends VmViewController {

    public Parameters getParameters(Context context) {
        return StartVmLayoutG.getParameters(context);
    }

    @Override
    public PageG createPage() {
        // The start action runs before the return action, with stop-on-error set on the compound.
        CompoundAction action = new CompoundAction(
            new StartVmAction(), new ReturnAction());
        action.setStopOnError(true);
        TaskPageG page = new StartVmPageG(this, action);
        return page;
    }

}
