/*
 * Builds autochanger devices from ioscan output by supplying the type-specific hooks that
 * VsIoscanStorageCommand calls. Each hook returns a fixed answer, whatever its argument. Each
 * device found is created from one hardware path and a description. The inputs are the adaptor
 * list, the character device files, and the DSF and hardware path maps.
 */
package com.hp.vse.vm.datamgr.cli;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.model.VsInet;
import com.hp.vse.vm.datamgr.datacollector.VsAutochangerDevice;
import com.hp.vse.vm.datamgr.datacollector.VsPciStorageDevice;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collects Autochanger devices from the ioscan CLI output.
 *
 */
public class VsIoscanAutochangerCommand extends VsIoscanStorageCommand<VsAutochangerDevice> {

    VsIoscanAutochangerCommand(VsInet inet,
                               VsWbemUserPassword creds,
                               List<VsPciStorageDevice> adaptors,
                               Map<String, String> hwpathMap,
                               Set<String> charDeviceFiles,
                               Map<String, String> dsfMap) {
        super(inet, creds, adaptors, hwpathMap, charDeviceFiles, dsfMap);
    }

    /**
     * Answers true for every SCSI type.
     */
    @Override
    protected boolean hasPassthroughDsf(int scsiType) {
        return true;
    }

    /**
     * Returns the list of Autochanger devices
     * @param inet InetAddress of the node to collect from.
     * @param creds User credentials.
     * @param adaptors PCI devices.
     * @param cdfs Set of character device files.
     * @param dsfMap Device file map.
     * @param hwpathMap Hardware path map.
     * @return List of Autochanger devices.
     */
    public static List<VsAutochangerDevice> getAutochangerDevices(VsInet inet,
                                                                  VsWbemUserPassword creds,
                                                                  List<VsPciStorageDevice> adaptors,
                                                                  Set<String> cdfs,
                                                                  Map<String, String> dsfMap,
                                                                  Map<String, String> hwpathMap) {
        try {
            VsIoscanAutochangerCommand command = new VsIoscanAutochangerCommand(inet, creds, adaptors, hwpathMap, cdfs, dsfMap);
            return command.getData();
        }
        catch (VsCollectionException ex) {}
        // Reached only after a VsCollectionException, so a failed collection yields an empty list.
        return Collections.emptyList();
    }

    /**
     * Parses given lines directly, with no remote call; inet, creds and the hardware path map are
     * null, so only parsing paths that ignore them are usable.
     */
    protected static List<VsAutochangerDevice> parseIoscanAutochanger(String[] lines,
                                                                      List<VsPciStorageDevice> adaptors,
                                                                      Set<String> cdfs,
                                                                      Map<String, String> dsfMap) {
        VsIoscanAutochangerCommand command = new VsIoscanAutochangerCommand(null, null, adaptors, null, cdfs, dsfMap);
        return command.parse(lines);
    }

    @Override
    protected boolean collectBaseDsfNames() {
        return true;
    }

   @Override
    protected int getDefaultDeviceType(String scsiBytes) {
       // Returns 8 whatever the SCSI bytes contain.
       return 8;
    }

    @Override
    protected int getDatasetId() {
        return 15;
    }

    @Override
    protected String getLegacyCharKey() {
        // Key used by the superclass to recognise legacy autochanger character device files.
        return "/rchgr/";
    }

    @Override
    protected VsAutochangerDevice getDevice(String hwPath, String description) {
        // Starts each device with its one hardware path and an empty device file array.
        return new VsAutochangerDevice(new String[]{hwPath}, new String[0], description);
    }
}
