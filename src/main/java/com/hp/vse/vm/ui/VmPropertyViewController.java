/*
 * Controls the tabbed property view. The page opens on the requested focus, and a selected VM
 * container node is added as an explicit selection, since implicit selection is off. No tab keeps
 * VM selections, only the network tab keeps vswitch selections, and the general tab is the
 * default.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.gadgets.PropertyPageG;

import java.io.IOException;

/*******************************************************************************
 * controller for property gadgets
 * 
 * 
 ******************************************************************************/
public class VmPropertyViewController
    extends VmTabbedViewController {

    @Override
    protected boolean allowImplicitVmSelection() {
        return false;
    }

    @Override
    public PageG createPage()
        throws IOException {
        Context context = getContext();
        // Null when the request has no focus parameter; it is passed on unchanged.
        String focus = context.getParameter("focus");
        PropertyPageG propPage = new PropertyPageG(this, focus);
        VmViewNode node = getSelectedVmContainerViewNode();
        if (node != null) {
            addExplicitSelection(node, propPage);
        }
        return propPage;
    }

    @Override
    public boolean allowsVmSelections(String tabName) {
        return false;
    }

    @Override
    public boolean allowsVswitchSelections(String tabName) {
        // The null check comes first, so a missing tab name yields false instead of an exception.
        return ((tabName != null) && tabName.equals("prop_network_tab"));
    }

    @Override
    public String getTabsGadgetName() {
        return "vmtabs";
    }

    @Override
    public String getDefaultTabName() {
        return "prop_general_tab";
    }

}
