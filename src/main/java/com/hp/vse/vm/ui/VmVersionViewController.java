/*
 * Shows the version view page, with a return action as its only action; updateImpl is empty, so no
 * refresh work is done.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.actions.ReturnAction;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.gadgets.VmVersionViewPageG;

/*******************************************************************************
 * This controller handles the version view page
 ******************************************************************************/
public class VmVersionViewController
    extends VmViewController {

    @Override
    public void updateImpl() {
    }

    @Override
    public PageG createPage() {
        // The page is built fresh on each call and is given only the return action.
        PageG page = new VmVersionViewPageG(this, new ReturnAction());
        return page;
    }
}
