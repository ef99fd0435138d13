/*
 * Wires the start-attribute change page for a virtual machine: the layout gadget builds the
 * parameters, and the page submits a compound action of the change followed by the return action.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.actions.CompoundAction;
import com.hp.vse.ui.actions.Parameters;
import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.actions.VmModifyStartAttributeAction;
import com.hp.vse.vm.ui.gadgets.VmModifyStartAttributeLayoutG;
import com.hp.vse.vm.ui.gadgets.VmModifyStartAttributePageG;

public class VmModifyStartAttributeController
    extends VmViewController {

    public Parameters getParameters(Context context) {
        // Passes both this controller and the context to the layout gadget.
        return VmModifyStartAttributeLayoutG.getParameters(this, context);
    }

    @Override
    public PageG createPage() {
        CompoundAction action =
            new CompoundAction(new VmModifyStartAttributeAction(), new ReturnAction());
        // Stop-on-error keeps the return step from running after a failed change.
        action.setStopOnError(true);
        VmModifyStartAttributePageG page = new VmModifyStartAttributePageG(this, action);
        return page;
    }

}
