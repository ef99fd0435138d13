/*
 * Builds the vswitch stop page. Parameters come from the vswitch stop layout class, and the page
 * runs a compound of the stop action followed by a return action.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.actions.CompoundAction;
import com.hp.vse.ui.actions.Parameters;
import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.actions.StopVswitchAction;
import com.hp.vse.vm.ui.gadgets.StopVswitchLayoutG;
import com.hp.vse.vm.ui.gadgets.StopVswitchPageG;
import com.hp.vse.vm.ui.gadgets.TaskPageG;

/**
 * StopVswitchController for stopping a vswitch.
 *
 */
public class StopVswitchController extends VmViewController {

    public Parameters getParameters(Context context) {
        return StopVswitchLayoutG.getParameters(context);
    }

    @Override
    public PageG createPage() {
        // The order matters: the vswitch stop comes before the return, and stop-on-error is set on
        // the compound.
        CompoundAction action = new CompoundAction(
            new StopVswitchAction(), new ReturnAction());
        action.setStopOnError(true);
        TaskPageG page = new StopVswitchPageG(this, action);
        return page;
    }

}
