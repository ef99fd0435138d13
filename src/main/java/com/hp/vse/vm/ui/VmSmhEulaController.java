/*
 * Shows the SMH EULA page, whose accept action runs the EULA action and then the return action; no
 * update work is done per request.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.actions.CompoundAction;
import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.actions.VmSmhEulaAction;
import com.hp.vse.vm.ui.gadgets.VmSmhEulaPageG;

/*******************************************************************************
 * This controller handles the SMH EULA page
 ******************************************************************************/
public class VmSmhEulaController
    extends VmViewController {

    /**
     * Left empty so this page does no refresh work.
     */
    @Override
    public void updateImpl() {
    }

    @Override
    public PageG createPage() {
        CompoundAction acceptAction = new CompoundAction(new VmSmhEulaAction(), new ReturnAction());
        return new VmSmhEulaPageG(this, acceptAction);
    }
}
