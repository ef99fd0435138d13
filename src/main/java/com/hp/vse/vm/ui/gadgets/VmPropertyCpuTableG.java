/*
 * Builds the CPU section of a VM's property page. The vCPU count and entitlement rows always
 * appear. The host node decides whether to add the min/max vCPU rows and the entitlement-cap row,
 * while the VM node supplies every displayed value.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.vm.ui.PmanViewNode;
import com.hp.vse.vm.ui.VmPropertyViewController;
import com.hp.vse.vm.ui.VmViewNode;

import java.util.ResourceBundle;

public class VmPropertyCpuTableG extends DetailTableG {

    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.VmBPVResources";

    private VmViewNode node;

    private ResourceBundle bundle;

    public VmPropertyCpuTableG(Context context, VmPropertyViewController controller) {
        super(context, "vm_prop_cpu_table");

        // The host node is needed only for its capability checks. No value from it is shown.
        PmanViewNode pman = controller.getPmanContainerViewNode();
        node = controller.getSelectedVmContainerViewNode();

        bundle = context.getBundle(BUNDLE);

        String label = bundle.getString("VmPropertyCpuTable.label");
        setCaption(label);

        // Add CPU count
        addRow(bundle.getString("VmvCPUCount.label"), node.getDisplayCpuCount());

        // Add Min/Max CPU count
        if(pman.supportsMaxMinCpu()) {
            // On hosts without min/max support these rows are left out, not shown empty. So the
            // table has two to five rows: two on a host with neither feature, five with both.
            addRow(bundle.getString("VmMinvCPUCount.label"), node.getDisplayMinCpuCount());
            addRow(bundle.getString("VmMaxvCPUCount.label"), node.getDisplayMaxCpuCount());
        }

        // Add entitlement
        addRow(bundle.getString("VmEntitlement.label"), node.getDisplayEntitlement());

        // Add the max entitlement cap
        if(pman.supportsEntitlementCapping()) {
            // Added only when the host supports entitlement capping. It is always the last row.
            addRow(bundle.getString("VmMaxEntitlement.label"), node.getDisplayEntitlementCap());
        }
    }
}
