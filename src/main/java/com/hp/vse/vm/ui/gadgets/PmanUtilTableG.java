/*
 * Builds a four-row detail table of a PMAN's utilization, where each row pairs a bundle label with
 * a meter gadget built from the node's workload. Meter width, height and thermometer width are
 * read from the bundle and parsed as integers, so a non-numeric entry makes construction fail with
 * a NumberFormatException. When the context reports sim present, meter titles are linked and each
 * meter is replaced by its history-link wrapper before the rows are added.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.model.VsWorkload;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.vcm.ui.gadgets.CpuMeterG;
import com.hp.vse.vcm.ui.gadgets.DiskMeterG;
import com.hp.vse.vcm.ui.gadgets.NetworkMeterG;
import com.hp.vse.vcm.ui.gadgets.UtilizationMeterG;
import com.hp.vse.vm.ui.PmanViewNode;

import java.util.ResourceBundle;

/**
 * This gadget displays a table with utilization information including
 * the physical CPU utilization, physical memory utilization, 
 * network utilization and storage utilization.
 */
public class PmanUtilTableG extends DetailTableG {
    
    private static final String BUNDLE =
        "com.hp.vse.vm.ui.gadgets.VmBPVResources";

    private ResourceBundle bundle;
    
    /**
     * Construct a PmanUtilTableG.
     * @param context 
     * @param pmanViewNode 
     */
    public PmanUtilTableG(Context context, PmanViewNode pmanViewNode) {
        super(context, "pman_util_table");

        bundle = context.getBundle(BUNDLE);
        
        // The order here must match the values array built below, since each row pairs labels[i]
        // with values[i]: CPU, memory, network, then storage.
        String[] labels = new String[] {
            bundle.getString("PhysCpuUtil.label"),
            bundle.getString("PhysMemBooted.label"),
            bundle.getString("PhysNwUtil.label"),
            bundle.getString("PhysStgUtil.label")
        };
        
        Object[] values = null;

        VsWorkload workload = pmanViewNode.getWorkload();

        // Load the values for the width and height from the bundle
        int width =
            Integer.parseInt(bundle.getString("PmanGeneralTab.UtilizationMeter.width"));
        int height =
            Integer.parseInt(bundle.getString("PmanGeneralTab.UtilizationMeter.height"));

        int thermometerWidth =
            Integer.parseInt(bundle.getString("PmanGeneralTab.UtilizationMeter.thermometer.width"));

        // This one flag both turns on linked meter titles in every meter and selects the
        // history-wrapped row values below.
        boolean linkTitle = context.isSimPresent();

        // Make the gadgets which display the data.
        UtilizationMeterG cpuUtil =
            new CpuMeterG(context, workload, width, height, true, true, linkTitle,
                thermometerWidth, true, true);

        // The memory meter takes one fewer trailing boolean argument than the other three meters.
        UtilizationMeterG memUtil =
            new VmMemoryMeterG(context, workload, width, height, true, true, linkTitle,
                thermometerWidth, true);

        UtilizationMeterG lanUtil =
            new NetworkMeterG(context, workload, width, height, true, true, linkTitle,
                thermometerWidth, true, true);

        UtilizationMeterG stgUtil =
            new DiskMeterG(context, workload, width, height, true, true, linkTitle,
                thermometerWidth, true, true);

        // Rows show the plain meters unless these are replaced by history-wrapped versions below,
        // so the values are typed as Object to hold either kind.
        Object cpuValue = cpuUtil;
        Object memValue = memUtil;
        Object lanValue = lanUtil;
        Object stgValue = stgUtil;

        if (linkTitle) {
            // the history variants
            cpuValue = cpuUtil.wrapInHistoryLink(false);
            memValue = memUtil.wrapInHistoryLink(false);
            lanValue = lanUtil.wrapInHistoryLink(false);
            stgValue = stgUtil.wrapInHistoryLink(false);
        }

        values = new Object[] { cpuValue, memValue, lanValue, stgValue };

        // Set our caption 
        String caption = bundle.getString("PmanUtilTable.label");

        setCaption(caption);

        // The loop runs over labels.length, and both arrays have four entries, so adding a label
        // without a matching value would throw an ArrayIndexOutOfBoundsException.
        for (int i = 0; i < labels.length; i++) {
            addRow(labels[i], values[i]);
        }
    }
}
