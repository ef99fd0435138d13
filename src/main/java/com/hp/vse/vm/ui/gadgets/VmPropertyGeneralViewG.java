/*
 * Assembles the general tab of the VM property view as a two-column table of section tables, built
 * in createContents. With no selected VM it returns a single message gadget instead. Otherwise it
 * stacks the property table, then an error table only if the last migration had errors, then phase
 * details only while the VM is migrating online and is not the target. The CPU, memory,
 * external-manager, utilization and authorization tables follow.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.ui.glib.Gadget;
import com.hp.vse.ui.glib.StringG;
import com.hp.vse.vm.ui.VmPropertyViewController;
import com.hp.vse.vm.ui.VmViewNode;

public class VmPropertyGeneralViewG extends BPViewBaseG {

    public VmPropertyGeneralViewG(VmPropertyViewController controller,
                                  boolean deferred) {
        super("vm_prop_general_view", controller, deferred);
    }

    @Override
    protected Gadget createContents() {
        Context context      = getContext();
        VmPropertyViewController controller = (VmPropertyViewController) getController();
        VmViewNode vnode      = controller.getSelectedVmContainerViewNode();

        // Checked first because every section table built below uses the selected node without
        // checking it for null.
        if (vnode == null) {
            return new StringG(context, getName() + "_novm",
                               getResourceString("NoData.message"));
        }
        DetailTableG page = new DetailTableG(context, getName() + "_infotable", 2);
        page.add(new VmPropertyTableG(context, controller));

        if (vnode.hasLastMigrationErrors())
            page.add(new VmMigrationErrorTableG(context, controller));

        // A VM that is the migration target is left out, so phase percentages appear only for the
        // other side of the move.
        if (vnode.isOnlineMigrating() && (! vnode.isMigrationTarget())) {
            page.add(new VmOGMDetailsTableG(context, controller));
        }

        page.add(new VmPropertyCpuTableG(context, controller));
        page.add(new VmPropertyMemoryTableG(context, controller));
        page.add(new VmExternalManagerTableG(context, controller));
        // Unlike its neighbours, the utilization table takes the node directly rather than the
        // controller.
        page.add(new VmPropertyUtilTableG(context, vnode));
        page.add(new VmPropertyAuthorizationTableG(context, controller));
        return page;
    }

}
