/*
 * Opens a vswitch's property page by handing LocalCallAction a path that names the host and the
 * vswitch.
 */
package com.hp.vse.vm.ui.actions;

import com.hp.vse.ui.actions.LocalCallAction;

public class ViewVswitchAction extends LocalCallAction {
    /**
     * Constructor used by Glib
     */
    public ViewVswitchAction()
    {
        super();
    }

    public ViewVswitchAction(String pmanName, String vswitchName)
    {
        // The general tab starts selected, and focus is left empty.
        super("/hpvm/vswpropertyview?vmhost="+pmanName+'&'+"vswitch="+vswitchName+'&'+"vswtabs"+'.'+"sel="+
                "vsw_general_tab"+'&'+"focus=");
    }
}
