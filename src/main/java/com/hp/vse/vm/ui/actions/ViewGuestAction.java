package com.hp.vse.vm.ui.actions;

import com.hp.vse.ui.actions.LocalCallAction;

/**
 * This is a meta port output action that shows the guest details page
 * i.e. when we click on the name of a guest in the treeview, if shows the page
 * which lists out the properties of that guest.
 */

public class ViewGuestAction
	extends LocalCallAction
{
    /**
     * Constructor used by Glib
     */
    public ViewGuestAction()
    {
        super();

    }
    public ViewGuestAction(String pman, String guest)
    {
        // pman and guest are put into the query as given. The page opens on the general properties
        // tab, with focus left empty.
        super("/hpvm/propertyview?vmhost="+pman+"&vm="+guest+'&'+"vmtabs.sel="+
                        "prop_general_tab"+'&'+"focus=");
    }

}
