/*
 * Builds the memory section of a VM's property page, choosing its rows by whether dynamic memory
 * is on. Without it, a single size row appears. With it, the table shows start size, target start
 * size, dynamic minimum and maximum, and a yes/no guest-control row. These are preceded by current
 * and target sizes when getOSState(false) returns 1.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.vm.ui.VmPropertyViewController;
import com.hp.vse.vm.ui.VmViewNode;

import java.util.ResourceBundle;

public class VmPropertyMemoryTableG extends DetailTableG {

    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.VmBPVResources";

    private VmViewNode node;

    private ResourceBundle bundle;

    public VmPropertyMemoryTableG(Context context, VmPropertyViewController controller) {
        super(context, "vm_prop_memory_table");

        node = controller.getSelectedVmContainerViewNode();

        bundle = context.getBundle(BUNDLE);

        String label = bundle.getString("VmPropertyMemoryTable.label");
        setCaption(label);

        // Row counts: one without dynamic memory, five with it, or seven when the OS state is also
        // 1.
        if (! node.isDynamicMemoryEnabled()) {
            // getDisplayMemSize feeds this single size row here. In the dynamic branch the same
            // value is labelled as the start size.
            addRow(bundle.getString("VmMemory.label"), node.getDisplayMemSize());
        }
        else {
            // current and target sizes are only shown while the guest OS is up
            if (node.getOSState(false) == 1) {
                // toString is called on these getters' results directly, so a null return would
                // throw a NullPointerException.
                addRow(bundle.getString("VmMemoryCurrentSize.label"), node.getMemoryCurrentSize().toString());
                addRow(bundle.getString("VmMemoryTargetSize.label"), node.getMemoryTargetSize().toString());
            }

            addRow(bundle.getString("VmMemoryStartSize.label"), node.getDisplayMemSize());
            addRow(bundle.getString("VmMemoryTargetStartSize.label"), node.getDynMemTargetStartSize().toString());
            addRow(bundle.getString("VmMemoryDynMin.label"), node.getDynMemMinSize().toString());
            addRow(bundle.getString("VmMemoryDynMax.label"), node.getDynMemMaxSize().toString());

            boolean guestControlled = node.isGuestMemoryControlEnabled();
            // The yes/no text is a bundle key, so the answer follows the context's locale like the
            // labels do.
            String keyString = (guestControlled) ? "Yes.str" : "No.str";

            addRow(bundle.getString("VmMemoryGuestControl.label"),
                   bundle.getString(keyString));
        }
    }
}
