/*
 * Builds a captioned table of who may administer or operate the selected VM. The constructor takes
 * the selected node from the controller and adds four rows in fixed order: admin users, admin
 * groups, operator users, operator groups. Each row pairs a localized label with the node's
 * display string.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.vm.ui.VmPropertyViewController;
import com.hp.vse.vm.ui.VmViewNode;

import java.util.ResourceBundle;

public class VmPropertyAuthorizationTableG extends DetailTableG {

    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.VmBPVResources";

    private VmViewNode node;

    private ResourceBundle bundle;

    public VmPropertyAuthorizationTableG(Context context, VmPropertyViewController controller) {
        super(context, "vm_prop_auth_table");

        // Used without a null check. VmPropertyGeneralViewG builds this table only after
        // confirming a VM is selected.
        node = controller.getSelectedVmContainerViewNode();

        bundle = context.getBundle(BUNDLE);

        String label = bundle.getString("VmPropertyAuthorizationTable.label");
        setCaption(label);

        // Add admin users
        addRow(bundle.getString("VmAdminUsers.label"), node.getDisplayAdminUsers());

        // Add admin groups
        addRow(bundle.getString("VmAdminGroups.label"), node.getDisplayAdminGroups());

        // Add operator users
        addRow(bundle.getString("VmOperatorUsers.label"), node.getDisplayOperatorUsers());

        // Add operator groups
        addRow(bundle.getString("VmOperatorGroups.label"), node.getDisplayOperatorGroups());
    }
}
