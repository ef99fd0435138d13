/*
 * Wires the entitlement change page for a virtual machine: the layout gadget builds the
 * parameters, and the page gets a compound action that runs the entitlement change and then the
 * return action.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.actions.CompoundAction;
import com.hp.vse.ui.actions.Parameters;
import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.actions.VmModifyEntitlementAction;
import com.hp.vse.vm.ui.gadgets.VmModifyEntitlementLayoutG;
import com.hp.vse.vm.ui.gadgets.VmModifyEntitlementPageG;

/*******************************************************************************
 * controller for entitlement modification
 * 
 * 
 ******************************************************************************/
public class VmModifyEntitlementController
    extends VmViewController {

    /**
     * Delegates to the layout gadget and passes it this controller as well as the request context.
     */
    public Parameters getParameters(Context context) {
        return VmModifyEntitlementLayoutG.getVmModifyEntitlementParameters(this, context);
    }

    @Override
    public PageG createPage() {
        CompoundAction action = new CompoundAction(new VmModifyEntitlementAction(),
                                                   new ReturnAction());
        // Stop-on-error is set so that a failed entitlement change does not go on to the return
        // step.
        action.setStopOnError(true);
        VmModifyEntitlementPageG page = new VmModifyEntitlementPageG(this, action);
        return page;
    }

}
