/*
 * Defines the Modify Memory entry, giving SelectionActionView three texts read through
 * getPropString and a LocalCallDoubleSelectionAction for /hpvm/modifymemory. That action needs a
 * selected HPVMGUEST, with HPVMHOST as the secondary type.
 */
package com.hp.vse.vm.ui.actionviews;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.actions.LocalCallDoubleSelectionAction;
import com.hp.vse.ui.actionviews.SelectionActionView;
import com.hp.vse.ui.glib.Context;

public class VmModifyMemoryActionView extends SelectionActionView {

    private static final String [] containerTypes = 
            new String[] { VsContainer_t.HPVMGUEST.toString() };
    private static final String [] secondaryContainerTypes = 
            new String[] { VsContainer_t.HPVMHOST.toString() };

    public VmModifyMemoryActionView(Context context) {
        super(
            getPropString(context, "Menu.Modify.Memory.label"),
            getPropString(context, "Menu.Modify.Memory.description"),
            getPropString(context, "Menu.Modify.Memory.disabledReason"),
            new LocalCallDoubleSelectionAction(
                    "/hpvm/modifymemory?vmhost=%F&vm=%f",
                    containerTypes,
                    secondaryContainerTypes, false, true));
    }

    /**
     * This is static because it is called from the super(...) argument list.
     */
    private static String getPropString(Context context, String key) {
        return context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString(key);
    }

}
