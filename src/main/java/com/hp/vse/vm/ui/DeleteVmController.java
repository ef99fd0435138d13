/*
 * Builds the guest deletion page. Its compound action deletes the guest and then goes to the
 * virtual machines tab, instead of returning to the previous page as the other task controllers
 * do.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.actions.CompoundAction;
import com.hp.vse.ui.actions.GoToAction;
import com.hp.vse.ui.actions.Parameters;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.actions.DeleteVmAction;
import com.hp.vse.vm.ui.gadgets.DeleteVmLayoutG;
import com.hp.vse.vm.ui.gadgets.DeleteVmPageG;

/**
 * DeleteVmController for deleting a guest.
 *
 */
public class DeleteVmController extends VmViewController {

    public Parameters getParameters(Context context) {
        return DeleteVmLayoutG.getParameters(context);
    }

    @Override
    public PageG createPage() {
        String contextPath = getContext().getContextPath();
        // A relative destination that is joined to the context path below. For a context path of
        // /app, the URL becomes /app/hpvm/view?tabs.sel=vms_tab.
        String resultDestURL = "hpvm/view?tabs.sel=vms_tab";
        GoToAction goAction = new GoToAction();
        goAction.setUrl(contextPath + "/" + resultDestURL);
        // The delete runs before the redirect, and stop-on-error is set on the compound.
        CompoundAction action = new CompoundAction(
            new DeleteVmAction(), goAction);
        action.setStopOnError(true);
        DeleteVmPageG page = new DeleteVmPageG(this, action);
        return page;
    }
}
