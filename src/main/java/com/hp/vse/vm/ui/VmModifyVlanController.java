/*
 * Wires the VLAN change page for a virtual machine, with parameters from the layout gadget and a
 * compound action of the VLAN change followed by the return action.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.actions.CompoundAction;
import com.hp.vse.ui.actions.Parameters;
import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.actions.VmModifyVlanAction;
import com.hp.vse.vm.ui.gadgets.VmModifyVlanLayoutG;
import com.hp.vse.vm.ui.gadgets.VmModifyVlanPageG;

public class VmModifyVlanController
    extends VmViewController {

    public Parameters getParameters(Context context) {
        return VmModifyVlanLayoutG.getParameters(context);
    }

    @Override
    public PageG createPage() {
        CompoundAction action = new CompoundAction(new VmModifyVlanAction(), new ReturnAction());
        // Stop-on-error means a failed VLAN change does not reach the return step.
        action.setStopOnError(true);
        VmModifyVlanPageG page = new VmModifyVlanPageG(this, action);
        return page;
    }

}
