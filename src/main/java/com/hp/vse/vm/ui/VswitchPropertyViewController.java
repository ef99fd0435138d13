package com.hp.vse.vm.ui;

import com.hp.vse.ui.glib.PageG;
import com.hp.vse.vm.ui.gadgets.VswitchPropertyPageG;

import java.io.IOException;

/**
 * Controller for showing properties of a virtual switch.
 */

public class VswitchPropertyViewController extends VmTabbedViewController {

    /**
    * Override this method and return false if this instance does not require
    * an implicit selection of guest VMs.
    *
    * @return  false if the controller does not require the selection of guest
    *           VMs.
    */
    protected boolean allowImplicitVmSelection(){
    	// Keeps guest VM nodes out of the implicit selections, so only the host and the switch are
    	// selected on this page.
    	return false;
    }
    
    /**
     * Overridden to return true for the virtual network tab, where information
     * related to the assignment of virtual switch ports to guest VMs is
     * displayed.
     *
     * @param tabName  the name of the tab about to be selected.
     * @return true for the virtual network tab, false otherwise.
     */
    public boolean allowsVmSelections(String tabName) {
        // Only the virtual network tab shows guests, so only it takes VM selections; a null tab
        // name gives false.
        return tabName != null && tabName.equals("vsw_network_tab");
    }

    public boolean allowsVswitchSelections(String tabName) {
        return false;
    }

    public String getTabsGadgetName() {
        return "vswtabs";
    }

    public String getDefaultTabName() {
        return "vsw_general_tab";
    }

    public PageG createPage() throws IOException {
    	String focus = getContext().getParameter("focus");    	
    	VswitchPropertyPageG propPage = new VswitchPropertyPageG(this, focus);
    	return propPage;
    }

}
