package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.vm.ui.VmBPViewController;
import com.hp.vse.vm.ui.VmViewController;

/**
 * The gadget for the VswitchView base page.
 */
public class VswitchViewG extends BPViewBaseG {


    /**
     * Constructor.
     *
     * @param controller the master controller instance
     * @param firstTime  passed through to the base view
     */
    public VswitchViewG(
            VmBPViewController controller,
			boolean firstTime) {

        // "vm_vswitch_view" is the gadget name handed to the base view.
        super("vm_vswitch_view", controller, firstTime);
    }

    /**
     * Creates the vswitch table gadget for the content area of the Vswitch base page.
     *
     * @return the gadget for the content area
     */
    @Override
    protected Gadget createContents() {

        Context context = getContext();
        VmViewController controller = getController();

		// Check boxes, selection changes that persist, and names that link to the view-vswitch
		// action view.
		VswitchTableG vswitchTbl = new VswitchTableG(context, controller, VswitchTableG.CHECK_BOXES, true, true);

		// Set selections to persist in the session                
        vswitchTbl.setPersistentSelection(controller.getVsSession());	    


        return vswitchTbl;
    }

}

// vim: expandtab:tw=100
