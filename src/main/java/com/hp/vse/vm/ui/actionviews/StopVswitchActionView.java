/*
 * Builds the menu entry for stopping a virtual switch: the constructor reads the label,
 * description and disabled-reason text from the VmBPVResources bundle and passes them to
 * SelectionActionView. It also passes a LocalCallDoubleSelectionAction aimed at /hpvm/stopvswitch.
 */
package com.hp.vse.vm.ui.actionviews;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.actions.LocalCallDoubleSelectionAction;
import com.hp.vse.ui.actionviews.SelectionActionView;
import com.hp.vse.ui.glib.Context;

public class StopVswitchActionView extends SelectionActionView {
    
    /**
     * The primary selection type is the literal "VSWITCH", not a VsContainer_t value; this static
     * array is shared by every instance.
     */
    private static final String [] containerTypes = 
            new String[] { "VSWITCH" };
    private static final String [] secondaryContainerTypes = 
            new String[] { VsContainer_t.HPVMHOST.toString() };

    public StopVswitchActionView(Context context) {
        super(context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString("Menu.Stop.Vswitch.label"),
                context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString("Menu.Stop.Vswitch.description"),
                context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString("Menu.Stop.Vswitch.disabledReason"),
                new LocalCallDoubleSelectionAction("/hpvm/stopvswitch" +
                        "?vmhost=%F" +
                        "&vswitch=%f",
                        containerTypes,
                        secondaryContainerTypes,
                        true, true));
    }

}
