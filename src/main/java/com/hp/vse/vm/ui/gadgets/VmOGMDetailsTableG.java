/*
 * Builds a captioned table with one row for each of four online-migration phases, showing how far
 * each phase of the selected VM's migration has got. The constructor reads the node's current
 * phase once. It then asks getMigrationPercent about phases 1 to 4 in order, and each answer is a
 * percentage string or the localized unknown text.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.vm.ui.VmPropertyViewController;
import com.hp.vse.vm.ui.VmViewNode;

import java.util.ResourceBundle;

public class VmOGMDetailsTableG extends DetailTableG {

    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.VmBPVResources";

    private VmViewNode node;

    private ResourceBundle bundle;



    public VmOGMDetailsTableG(Context context, VmPropertyViewController controller) {
        super(context, "vm_prop_ogm_details_table");

        controller.getPmanContainerViewNode();
        node = controller.getSelectedVmContainerViewNode();

        bundle = context.getBundle(BUNDLE);

        setCaption(bundle.getString("OGMDetails.table.label"));

        // Read once, so all four rows are judged against the same current phase.
        int currentPhase = node.getMigrationPhase();

        // show initialize phase status
        addRow(bundle.getString("init.phase.label")
               , getMigrationPercent(1, currentPhase));
        // show Bulk Copy phase status
        addRow(bundle.getString("copy.phase.label")
               , getMigrationPercent(2, currentPhase));
        // show IO_QUIESCE phase status
        addRow(bundle.getString("IO.quiesce.phase.label")
               , getMigrationPercent(3, currentPhase));
        // show frozen phase status
        addRow(bundle.getString("frozen.phase.label")
               , getMigrationPercent(4, currentPhase));
    }

    /**
     * A percent-done of -1 means there is no data, and the row shows the unknown string. Otherwise
     * an earlier phase reads 100%, the current phase reads the node's own percent, and a later
     * phase reads 0%. Example: current phase 2 with 40 done gives 100%, 40%, 0%, 0%.
     */
    private String getMigrationPercent(int phase, int currentPhase) {
        if (node.getMigrationPhasePercentDone() == -1L || phase == 0) { //no data
            return this.bundle.getString("OSStatus.unknown.str");
        }

        if (phase == currentPhase) {  //current status
            return Long.toString(node.getMigrationPhasePercentDone()) + "%";
        }

        if (phase > currentPhase) {  // have not started
            return "0%";
        }

        return "100%";
    }
}
