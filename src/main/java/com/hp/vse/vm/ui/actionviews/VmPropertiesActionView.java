/*
 * Defines the VM Properties entry. When the current page is already the property view, it installs
 * a DoNothingSelectionAction. Otherwise it installs an explicit double-selection action that opens
 * /hpvm/propertyview for the selected guest and host, with prop_general_tab preselected.
 */
package com.hp.vse.vm.ui.actionviews;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.actions.LocalCallDoubleSelectionExplicitAction;
import com.hp.vse.ui.actions.SelectionAction;
import com.hp.vse.ui.actionviews.SelectionActionView;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.vm.ui.actions.DoNothingSelectionAction;

public class VmPropertiesActionView extends SelectionActionView {

    private static final String [] containerTypes = 
        new String[] { VsContainer_t.HPVMGUEST.toString() };
    private static final String [] secondaryContainerTypes = 
            new String[] { VsContainer_t.HPVMHOST.toString() };

    public VmPropertiesActionView(Context context) {
        super(context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString("Menu.VmProperties.label"),
                context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString("Menu.VmProperties.description"),
                context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString("Menu.VmProperties.disabledReason"),
                context.getScriptName().equals(context.getContextPath() + "/hpvm/propertyview") ?
                        (SelectionAction) new DoNothingSelectionAction() :
                        (SelectionAction) new LocalCallDoubleSelectionExplicitAction(
                        "/hpvm/propertyview?vmhost=%F&vm=%f&vmtabs.sel=prop_general_tab&focus=",
                        containerTypes, secondaryContainerTypes, false, true));
    }

}
