/*
 * Defines the menu entry that opens /hpvm/vmlog for a selected HPVMHOST, handing resource-bundle
 * texts and an implicit-selection action to SelectionActionView.
 */
package com.hp.vse.vm.ui.actionviews;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.actions.LocalCallImplicitSelectionAction;
import com.hp.vse.ui.actionviews.SelectionActionView;
import com.hp.vse.ui.glib.Context;

public class ViewVmHostLogActionView extends SelectionActionView {

    private static final String [] containerTypes = 
            new String[] { VsContainer_t.HPVMHOST.toString() };

    public ViewVmHostLogActionView(Context context) {
        super(
            getPropString(context, "Menu.View.VmHostLog.label"),
            getPropString(context, "Menu.View.VmHostLog.description"),
            getPropString(context, "Menu.Create.Vm.disabledReason"),
            new LocalCallImplicitSelectionAction(
                    "/hpvm/vmlog?vmhost=%f",
                    containerTypes, false, false));
    }

    /**
     * This is static because it is called inside the super(...) argument list, where no instance
     * method may run yet. Each call looks the bundle up again by name.
     */
    private static String getPropString(Context context, String key) {
        return context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString(key);
    }

}
