/*
 * Builds the utilization section of a VM's property page: five meters for virtual CPU, physical
 * CPU, memory, network and storage. Each is paired by array position with a localized label. Meter
 * size comes from bundle entries parsed as integers. The meters get a started-and-OS-state-not-4
 * flag. When context.isSimPresent() is true, every meter except the physical CPU one is wrapped in
 * a history link. The physical CPU meter is built with links off and never wrapped.
 */
package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.model.VsWorkload;
import com.hp.vse.ui.glib.Context;
import com.hp.vse.ui.glib.DetailTableG;
import com.hp.vse.vcm.ui.gadgets.CpuMeterG;
import com.hp.vse.vcm.ui.gadgets.DiskMeterG;
import com.hp.vse.vcm.ui.gadgets.NetworkMeterG;
import com.hp.vse.vcm.ui.gadgets.UtilizationMeterG;
import com.hp.vse.vm.ui.VmViewNode;

import java.util.ResourceBundle;

public class VmPropertyUtilTableG extends DetailTableG {

    private static final String BUNDLE = "com.hp.vse.vm.ui.gadgets.VmBPVResources";

    private ResourceBundle bundle;

    public VmPropertyUtilTableG(Context context, VmViewNode node) {
        super(context, "vm_util_table");

        bundle = context.getBundle(BUNDLE);

        // This order must match the links array, because rows are paired by index in the final
        // loop.
        String[] labels = new String[] {
                bundle.getString("VmvCPUUtilization.label"),
                bundle.getString("VmpCPUUtilization.label"),
                bundle.getString("VmMemoryUtilization.label"),
                bundle.getString("VmNetworkUtilization.label"),
                bundle.getString("VmStorageUtilization.label")
            };

        VsWorkload w = node.getWorkload();
        // The width and height are bundle strings, so a value that is not a whole number throws
        // NumberFormatException while the table is built.
        int width    = Integer.parseInt(bundle.getString("VmGeneralTab.UtilizationMeter.width"));
        int height   = Integer.parseInt(bundle.getString("VmGeneralTab.UtilizationMeter.height"));

        boolean enableLinks = context.isSimPresent();

        boolean started = node.isStarted(false);
        boolean inEFI = node.getOSState(false) == 4;
        // Example: a started VM whose OS state is 4 gives false, and so does a stopped VM. Only a
        // started VM in any other state gives true.
        boolean status = started && ! inEFI;

        UtilizationMeterG cpu =
            new CpuMeterG(context, w, width, height,
                          true, true, enableLinks, 0, status, true);
       // This meter uses isStarted(true) rather than the stored started flag and has links turned
       // off. It receives the host's CPU usage cast to int, which VmPhysicalCPUMeterG carries
       // through its hostpercent parameter.
       UtilizationMeterG pcpu = new VmPhysicalCPUMeterG(context, w, width , height,
                                                     true, true, false,
                                                     node.isStarted(true) && !inEFI,
                                                     (int)node.getPmanCPUUsage());
       status = started && ! inEFI;
        UtilizationMeterG memory =
            new VmMemoryMeterG(context, w, width, height,
                               true, true, enableLinks, 0, status);

        status = started && ! inEFI;
        UtilizationMeterG network =
            new NetworkMeterG(context, w, width, height,
                              true, true, enableLinks, 0, status, true);

        status = started && ! inEFI;
        UtilizationMeterG disk =
            new DiskMeterG(context, w, width, height,
                           true, true, enableLinks, 0, status, true);

       // The bare meters are the defaults, so each row still gets a gadget when history links are
       // off.
       Object cpuLink = cpu;
       Object pcpuLink = pcpu;
        Object memoryLink = memory;
        Object networkLink = network;
        Object diskLink = disk;

        // Only four meters are wrapped here. The physical CPU entry stays as the bare meter in
        // every case.
        if (enableLinks) {
            cpuLink = cpu.wrapInHistoryLink(false);
            memoryLink = memory.wrapInHistoryLink(false);
            networkLink = network.wrapInHistoryLink(false);
            diskLink = disk.wrapInHistoryLink(false);
        }

        Object[] links = new Object[] { cpuLink, pcpuLink, memoryLink, networkLink, diskLink };

        setCaption(bundle.getString("VmUtilizationTable.label"));

        // Adds one row per label, taking the gadget at the same index in links. Five labels give
        // five rows.
        for (int i = 0; i < labels.length; i++) {
            addRow(labels[i], links[i]);
        }
    }
}
