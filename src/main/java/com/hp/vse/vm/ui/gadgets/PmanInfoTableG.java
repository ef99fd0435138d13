package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.ui.PmanViewNode;

import java.util.ResourceBundle;

/**
 * This gadget displays a table with the hostname of the PMAN managing
 * the selected VM, its physical CPU count, its CPU speed, 
 * its physical memory, and the health of the PMAN.
 */
public class PmanInfoTableG extends DetailTableG {

    private static final VsLog logger =
        VsLog.getInstance(PmanInfoTableG.class);

    private static final String BUNDLE =
        "com.hp.vse.vm.ui.gadgets.VmBPVResources";

    private ResourceBundle bundle;

    /**
     * Construct a PmanInfoTableG.
     * @param context 
     * @param pmanViewNode 
     */
    public PmanInfoTableG(Context context, PmanViewNode pmanViewNode) {
        super(context, "pman_info_table");

        logger.enter();

        bundle = context.getBundle(BUNDLE);

        // Set our caption 
        String caption = bundle.getString("PmanInfoTable.label");
        setCaption(caption);

        // false shows the hostname as plain text rather than as a link to the PMAN view.
        addRow(bundle.getString("PmanHostName.label"),
               new PmanHostnameG(context, getName() + "_hostname",
                                 pmanViewNode, false));

        // Add a row for the cpu count
        addRow(bundle.getString("PhysCpuCount.label"),
               pmanViewNode.getDisplayCpuCount());
        
        // Add a row for CPU speed
        addRow(bundle.getString("PhysCpuSpeed.label"),
               pmanViewNode.getDisplayCpuSpeed());
        
        // Add a row for physical memory
        addRow(bundle.getString("PhysMem.label"),
               pmanViewNode.getDisplayMemSize());

        // Add the health of the PMAN (OGM status).
        String key = pmanViewNode.getHostOGMStatusKey();
        // The status key from the node is itself looked up in this bundle, so every key it can
        // return must exist there or getString throws MissingResourceException.
        addRow(bundle.getString("vmhost.ogm.status.label"), 
               bundle.getString(key));
        
        // The MSE group row is added only for group members, so the number of rows varies from
        // host to host.
        if (pmanViewNode.isPartOfMSEGroup()) {
            addRow(bundle.getString("MSEGroupName.label"), 
               pmanViewNode.getMSEGroupName());
        }
    }
}
