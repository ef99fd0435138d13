/*
 * Defines the menu entry that opens /hpvm/versionview for a selected HPVMHOST, using an
 * implicit-selection action and three texts read from VmBPVResources.
 */
package com.hp.vse.vm.ui.actionviews;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.actions.LocalCallImplicitSelectionAction;
import com.hp.vse.ui.actionviews.SelectionActionView;
import com.hp.vse.ui.glib.Context;

public class VersionViewActionView extends SelectionActionView {

    private static final String [] containerTypes = 
            new String[] { VsContainer_t.HPVMHOST.toString() };

    public VersionViewActionView(Context context) {
        super(context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString("Menu.View.Version.label"),
                context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString("Menu.View.Version.description"),
                context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString("Menu.Create.Vm.disabledReason"),
                new LocalCallImplicitSelectionAction("/hpvm/versionview?vmhost=%f",
                        containerTypes, false, false));
    }

}
