/*
 * Wires the virtual CPU change page: parameters come from the layout gadget, and the page's action
 * runs the vcpu change and then the return action.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.actions.CompoundAction;
import com.hp.vse.ui.actions.Parameters;
import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.actions.VmModifyVcpuAction;
import com.hp.vse.vm.ui.gadgets.VmModifyVcpuLayoutG;
import com.hp.vse.vm.ui.gadgets.VmModifyVcpuPageG;

/*******************************************************************************
 * controller for vcpu modification
 * 
 * 
 ******************************************************************************/
public class VmModifyVcpuController
    extends VmViewController {

    public Parameters getParameters(Context context) {
        // Hands this controller and the context to the layout gadget's vcpu-specific builder.
        return VmModifyVcpuLayoutG.getVmModifyVcpuParameters(this, context);
    }

    @Override
    public PageG createPage() {
        CompoundAction action = new CompoundAction(new VmModifyVcpuAction(), new ReturnAction());
        // Stop-on-error keeps a failed vcpu change from going on to the return step.
        action.setStopOnError(true);
        VmModifyVcpuPageG page = new VmModifyVcpuPageG(this, action);
        return page;
    }
}
