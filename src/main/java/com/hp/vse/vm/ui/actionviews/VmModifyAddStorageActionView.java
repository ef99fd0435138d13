/*
 * Defines the Modify Add Storage entry, whose texts come from VmBPVResources through
 * getPropString. Its LocalCallDoubleSelectionAction targets /hpvm/modifyaddstorage and needs a
 * selected HPVMGUEST, with HPVMHOST as the secondary type.
 */
package com.hp.vse.vm.ui.actionviews;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.actions.LocalCallDoubleSelectionAction;
import com.hp.vse.ui.actionviews.SelectionActionView;
import com.hp.vse.ui.glib.Context;

public class VmModifyAddStorageActionView extends SelectionActionView {

    private static final String [] containerTypes = 
            new String[] { VsContainer_t.HPVMGUEST.toString() };
    private static final String [] secondaryContainerTypes = 
            new String[] { VsContainer_t.HPVMHOST.toString() };

    public VmModifyAddStorageActionView(Context context) {
        super(
            getPropString(context, "Menu.Modify.AddStorage.label"),
            getPropString(context, "Menu.Modify.AddStorage.description"),
            getPropString(context, "Menu.Modify.AddStorage.disabledReason"),
            new LocalCallDoubleSelectionAction("/hpvm/modifyaddstorage" +
                    "?vmhost=%F" +
                    "&vm=%f",
                    containerTypes,
                    secondaryContainerTypes, false, true));
    }

    /**
     * This is static because it is invoked in the super(...) arguments, before any instance method
     * may run.
     */
    private static String getPropString(Context context, String key) {
        return context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString(key);
    }

}
