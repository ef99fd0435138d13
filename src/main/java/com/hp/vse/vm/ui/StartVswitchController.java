/*
 * Builds the vswitch start page. Parameters come from the vswitch start layout class, and the page
 * runs a compound of the start action followed by a return action.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.actions.CompoundAction;
import com.hp.vse.ui.actions.Parameters;
import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.actions.StartVswitchAction;
import com.hp.vse.vm.ui.gadgets.StartVswitchLayoutG;
import com.hp.vse.vm.ui.gadgets.StartVswitchPageG;
import com.hp.vse.vm.ui.gadgets.TaskPageG;

/**
 * StartVswitchController for starting a vswitch.
 *
 */
public class StartVswitchController extends VmViewController {

    public Parameters getParameters(Context context) {
        return StartVswitchLayoutG.getParameters(context);
    }

    @Override
    public PageG createPage() {
        // The order matters: the vswitch start comes before the return, and stop-on-error is set
        // on the compound.
        CompoundAction action = new CompoundAction(
            new StartVswitchAction(), new ReturnAction());
        action.setStopOnError(true);
        TaskPageG page = new StartVswitchPageG(this, action);
        return page;
    }

}
