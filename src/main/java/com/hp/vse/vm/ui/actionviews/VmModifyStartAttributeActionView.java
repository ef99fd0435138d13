/*
 * Builds the start-attribute entry: three texts are read from VmBPVResources through
 * getPropString, and a LocalCallDoubleSelectionAction sends vmhost and vm to
 * /hpvm/modifystartattr. That action needs a selected HPVMGUEST, with HPVMHOST as the secondary
 * type.
 */
package com.hp.vse.vm.ui.actionviews;

import com.hp.vse.model.VsContainer_t;
import com.hp.vse.ui.actions.LocalCallDoubleSelectionAction;
import com.hp.vse.ui.actionviews.SelectionActionView;
import com.hp.vse.ui.glib.Context;

/**
 * View that corresponds to the "Modify|Start Attribute" menu item.
 */
public class VmModifyStartAttributeActionView extends SelectionActionView {

    private static final String [] containerTypes = 
        new String[] { VsContainer_t.HPVMGUEST.toString() };
    private static final String [] secondaryContainerTypes = 
            new String[] { VsContainer_t.HPVMHOST.toString() };

    /**
     * The Context is named c here; it is used only to fetch the three resource strings.
     */
    public VmModifyStartAttributeActionView(Context c) {
        super(
            getPropString(c, "Menu.Modify.StartAttribute.label"),
            getPropString(c, "Menu.Modify.StartAttribute.description"),
            getPropString(c, "Menu.Modify.StartAttribute.disabledReason"),
            new LocalCallDoubleSelectionAction(
                    "/hpvm/modifystartattr?vmhost=%F&vm=%f",
                    containerTypes,
                    secondaryContainerTypes, false, true));
    }

    /**
     * This is static because it runs inside the super(...) argument list, before the instance
     * exists.
     */
    private static String getPropString(Context context, String key) {
        return context.getBundle("com.hp.vse.vm.ui.gadgets.VmBPVResources").getString(key);
    }

}
