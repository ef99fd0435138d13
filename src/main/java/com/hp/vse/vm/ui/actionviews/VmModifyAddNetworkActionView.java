/*
 * Defines the Modify Add Network entry. It reads its three texts through getPropString and gives
 * SelectionActionView a LocalCallDoubleSelectionAction for /hpvm/modifyaddnetwork. That action
 * needs a selected HPVMGUEST, with HPVMHOST as the secondary type.
 */
package com.hp.vse.vm.ui.actionviews;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.actions.LocalCallDoubleSelectionAction;
import com.hp.vse.ui.actionviews.SelectionActionView;
import com.hp.vse.ui.glib.Context;

public class VmModifyAddNetworkActionView extends SelectionActionView {

    private static final String [] containerTypes = 
            new String[] { VsContainer_t.HPVMGUEST.toString() };
    private static final String [] secondaryContainerTypes = 
            new String[] { VsContainer_t.HPVMHOST.toString() };

    public VmModifyAddNetworkActionView(Context context) {
        super(
            getPropString(context, "Menu.Modify.AddNetwork.label"),
            getPropString(context, "Menu.Modify.AddNetwork.description"),
            getPropString(context, "Menu.Modify.AddNetwork.disabledReason"),
            new LocalCallDoubleSelectionAction("/hpvm/modifyaddnetwork" +
               "?vmhost=%F" +
               "&vm=%f",
               containerTypes,
               secondaryContainerTypes, false, true));
    }

    /**
     * This is static because instance methods can't be called from the super(...) argument list.
     */
    private static String getPropString(Context context, String key) {
        return context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString(key);
    }

}
