/*
 * Defines the Modify Entitlement entry, giving SelectionActionView three bundle texts and a
 * LocalCallDoubleSelectionAction for /hpvm/modifyentitlement. That action takes a selected
 * HPVMGUEST with HPVMHOST as the secondary type and puts %F after vmhost= and %f after vm=.
 */
package com.hp.vse.vm.ui.actionviews;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.actions.LocalCallDoubleSelectionAction;
import com.hp.vse.ui.actionviews.SelectionActionView;
import com.hp.vse.ui.glib.Context;

public class VmModifyEntitlementActionView extends SelectionActionView {

    private static final String [] containerTypes = 
            new String[] { VsContainer_t.HPVMGUEST.toString() };
    private static final String [] secondaryContainerTypes = 
            new String[] { VsContainer_t.HPVMHOST.toString() };

    public VmModifyEntitlementActionView(Context context) {
        // Each of the three texts repeats the getBundle lookup inline instead of using a helper.
        // Java evaluates every argument before the SelectionActionView constructor runs.
        super(context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString("Menu.Modify.Entitlement.label"),
                context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString("Menu.Modify.Entitlement.description"),
                context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString("Menu.Modify.Entitlement.disabledReason"),
                new LocalCallDoubleSelectionAction("/hpvm/modifyentitlement" +
                        "?vmhost=%F" +
                        "&vm=%f",
                        containerTypes,
                        secondaryContainerTypes, false, true));
    }

}
