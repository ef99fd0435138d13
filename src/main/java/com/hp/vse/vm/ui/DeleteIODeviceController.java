/*
 * Builds the page for deleting an I/O device from a guest. getParameters leaves parameter reading
 * to the layout class, and createPage wraps the delete action and a return action in one compound
 * action, which the task page then owns.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.actions.CompoundAction;
import com.hp.vse.ui.actions.Parameters;
import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.actions.DeleteIODeviceAction;
import com.hp.vse.vm.ui.gadgets.DeleteIODeviceLayoutG;
import com.hp.vse.vm.ui.gadgets.DeleteIODevicePageG;
import com.hp.vse.vm.ui.gadgets.TaskPageG;

/**
 * DeleteIODeviceController for deleting an I/O device.
 *
 */
public class DeleteIODeviceController extends VmViewController {

    /**
     * All parameter handling is left to the static method on the layout class, and the context is
     * passed through unchanged.
     */
    public Parameters getParameters(Context context) {
        return DeleteIODeviceLayoutG.getParameters(context);
    }

    @Override
    public PageG createPage() {
        // The delete step comes first and the return step second, with stop-on-error set on the
        // pair.
        CompoundAction action = new CompoundAction(
            new DeleteIODeviceAction(), new ReturnAction());
        action.setStopOnError(true);
        TaskPageG page = new DeleteIODevicePageG(this, action);
        return page;
    }

}
