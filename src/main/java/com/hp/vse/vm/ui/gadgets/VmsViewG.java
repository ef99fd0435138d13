package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.LayoutG;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmBPViewController;
import com.hp.vse.vm.ui.VmViewController;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Gadget to display the Virtual Guests tab.
 */
public class VmsViewG extends BPViewBaseG {

    /**
     * Constructs a new {@code VmsViewG}.
     * 
     * @param controller The controller for this guests view page
     * @param firstTimeIn Indicates whether this is the first time in on the
     * Virtual Guests tab.
     */
    public VmsViewG(VmBPViewController controller, boolean firstTimeIn) {
                super("vm_vms_view", controller, firstTimeIn);
    }

    /**
     * Creates the contents of this page.
     * 
     * @return The contents of this page
     */
    @Override
    protected Gadget createContents() {

        VmViewController controller = getController();
        // A null guest collection becomes an empty list, so the table is still built, with no
        // rows.
        Collection vmViewNodes = controller.getVmContainerViewNodes();
        if (vmViewNodes == null) {
            vmViewNodes = new ArrayList();
        }
        String pmanName = controller.getPmanName();
        PmanViewNode pman = controller.getPmanContainerViewNode();
        Context context = getContext();
        LayoutG layout = new LayoutG(context, getName() + "l2", 1);

        int row = 0;
        VmNodeTableG vmTbl = new VmNodeTableG(context, vmViewNodes, pmanName,
            pman);
        // Keeps the table's row selection in the session across refreshes.
        vmTbl.setPersistentSelection(controller.getVsSession());
        layout.setCell(row++, 0, vmTbl);

        // The OS updater gadget always follows the guest table, on the next row.
        layout.setCell(row++, 0,
            new OsUpdaterG(context, getName() + "_osupdater"));

        return layout;
    }

}
