/*
 * Defines the menu entry that opens the guest log: the action pairs a selected HPVMGUEST with
 * HPVMHOST as the secondary type and sends both vmhost and vm to /hpvm/vmlog. The host-log view
 * uses the same path but sends only vmhost.
 */
package com.hp.vse.vm.ui.actionviews;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.actions.LocalCallDoubleSelectionAction;
import com.hp.vse.ui.actionviews.SelectionActionView;
import com.hp.vse.ui.glib.Context;

public class ViewVmLogActionView extends SelectionActionView {

    private static final String [] containerTypes = 
            new String[] { VsContainer_t.HPVMGUEST.toString() };
    private static final String [] secondaryContainerTypes = 
            new String[] { VsContainer_t.HPVMHOST.toString() };

    public ViewVmLogActionView(Context context) {
        super(
            getPropString(context, "Menu.View.VmLog.label"),
            getPropString(context, "Menu.View.VmLog.description"),
            getPropString(context, "Menu.View.VmLog.disabledReason"),
            new LocalCallDoubleSelectionAction("/hpvm/vmlog" +
                    "?vmhost=%F" +
                    "&vm=%f",
            containerTypes,
            secondaryContainerTypes, false, true));
    }

    /**
     * This is static because it runs within the super(...) arguments, before the object exists.
     */
    private static String getPropString(Context context, String key) {
        return context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString(key);
    }

}
