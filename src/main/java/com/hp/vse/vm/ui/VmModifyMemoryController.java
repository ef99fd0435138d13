/*
 * Wires the memory change page for a virtual machine, pairing parameters from the layout gadget
 * with a compound action that runs the memory change and then the return action.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.actions.CompoundAction;
import com.hp.vse.ui.actions.Parameters;
import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.actions.VmModifyMemoryAction;
import com.hp.vse.vm.ui.gadgets.VmModifyMemoryLayoutG;
import com.hp.vse.vm.ui.gadgets.VmModifyMemoryPageG;

/*******************************************************************************
 * controller for memory modification
 * 
 * 
 ******************************************************************************/
public class VmModifyMemoryController
    extends VmViewController {

    public Parameters getParameters(Context context) {
        // Only the context is passed here; this controller is not handed to the layout gadget.
        return VmModifyMemoryLayoutG.getParameters(context);
    }

    @Override
    public PageG createPage() {
        CompoundAction action = new CompoundAction(new VmModifyMemoryAction(), new ReturnAction());
        // The chain halts on failure, so the return step only follows a memory change that
        // succeeded.
        action.setStopOnError(true);
        VmModifyMemoryPageG page = new VmModifyMemoryPageG(this, action);
        return page;
    }

}
