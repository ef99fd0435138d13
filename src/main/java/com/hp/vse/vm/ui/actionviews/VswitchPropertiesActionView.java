/*
 * Defines the Vswitch Properties entry. When the current page is already the switch property view,
 * it installs a DoNothingSelectionAction. Otherwise it installs an explicit double-selection
 * action that opens /hpvm/vswpropertyview for the selected switch and host, with vsw_general_tab
 * preselected.
 */
package com.hp.vse.vm.ui.actionviews;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.actions.LocalCallDoubleSelectionExplicitAction;
import com.hp.vse.ui.actions.SelectionAction;
import com.hp.vse.ui.actionviews.SelectionActionView;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.vm.ui.actions.DoNothingSelectionAction;

public class VswitchPropertiesActionView extends SelectionActionView {

    /**
     * As in the stop-switch view, the switch type is the literal "VSWITCH"; its host partner comes
     * from VsContainer_t.
     */
    private static final String [] types = 
            new String[] { "VSWITCH" };
    private static final String [] secondaryTypes = 
            new String[] { VsContainer_t.HPVMHOST.toString() };

    public VswitchPropertiesActionView(Context context) {
        super(context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString("Menu.VswitchProperties.label"),
                context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString("Menu.VswitchProperties.description"),
                context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString("Menu.VswitchProperties.disabledReason"),
                context.getScriptName().equals(context.getContextPath() + "/hpvm/vswpropertyview") ?
                        (SelectionAction) new DoNothingSelectionAction() :
                        (SelectionAction) new LocalCallDoubleSelectionExplicitAction(
                        "/hpvm/vswpropertyview?vmhost=%F&vswitch=%f&vswtabs.sel=vsw_general_tab&focus=",
                        types, secondaryTypes, false, true));
    }

}
