/*
 * Builds the vswitch deletion page. Parameters come from the vswitch delete layout class, and the
 * page runs a compound of the delete action followed by a return action.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.actions.CompoundAction;
import com.hp.vse.ui.actions.Parameters;
import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.actions.DeleteVswitchAction;
import com.hp.vse.vm.ui.gadgets.DeleteVswitchLayoutG;
import com.hp.vse.vm.ui.gadgets.DeleteVswitchPageG;
import com.hp.vse.vm.ui.gadgets.TaskPageG;

/**
 * DeleteVswitchController for deleting a vswitch.
 *
 */
public class DeleteVswitchController extends VmViewController {

    public Parameters getParameters(Context context) {
        return DeleteVswitchLayoutG.getParameters(context);
    }

    @Override
    public PageG createPage() {
        // The order matters: the vswitch is deleted before the return action, and stop-on-error is
        // set on the compound.
        CompoundAction action = new CompoundAction(
            new DeleteVswitchAction(), new ReturnAction());
        action.setStopOnError(true);
        TaskPageG page = new DeleteVswitchPageG(this, action);
        return page;
    }

}
