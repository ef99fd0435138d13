/*
 * Turns the agile-view disklist output into VsDiskDevice objects, one per pipe-separated line,
 * through the parseEntry hook of VsStorageDeviceCommand. Each agile hardware path is mapped back
 * to legacy paths using the two maps given at construction. LUN paths keep their agile path and
 * get a raw device file. Lunpath and other paths are stored only under their legacy form.
 */
package com.hp.vse.vm.datamgr.cli;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.model.VsInet;
import com.hp.vse.vm.datamgr.datacollector.VsDiskDevice;
import com.hp.vse.vm.datamgr.datacollector.VsPciStorageDevice;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Parses the results of /usr/sam/lbin/disklist (agile view).
 *
 */
public class VsAgileDiskListCommand extends VsStorageDeviceCommand<VsDiskDevice> {

    /**
     * Lines with fewer than 13 fields are rejected, which guarantees every index up to
     * DESCRIPTION_INDEX (11) exists before it is read.
     */
    private static final int FIELD_COUNT      = 13;
    private static final int DESCRIPTION_INDEX = 11;
    private static final int SIZE_INDEX       =  8;
    private static final int USAGE_DETAIL_INDEX = 4;
    private static final int USAGE_INDEX = 3;
    private static final int DSF_INDEX   = 2;
    private static final int HWPATH_INDEX = 0;
    private static final String DISKLIST_FIELDBREAK = "\\|";
    /**
     * Maps a lunpath hardware path to its single legacy path; a missing entry is derived by
     * conversion in parseEntry.
     */
    private Map<String, String> _lunpathLegacyMap;
    /**
     * Maps a LUN hardware path to all of its legacy paths; a missing entry gives the disk an empty
     * legacy array.
     */
    private Map<String, List<String>> _lunLegacyMap;
    
    /**
     * Passed to the superclass as its legacy map, because legacy resolution here is done with the
     * two maps above.
     */
    private static final Map<String, String> EMPTY = Collections.emptyMap();

    VsAgileDiskListCommand(VsInet inet,
                          VsWbemUserPassword creds,
                          List<VsPciStorageDevice> adaptors,
                          Map<String, List<String>> lunLegacyMap,
                          Map<String, String> lunpathLegacyMap) {
        super(inet, creds, adaptors, EMPTY);
        _lunLegacyMap = lunLegacyMap;
        _lunpathLegacyMap = lunpathLegacyMap;
    }
    
    /** Returns a list of disk devices collected from the CLI output. */
    public static List<VsDiskDevice> getDiskDevices(VsInet inet,
                                                    VsWbemUserPassword creds,
                                                    List<VsPciStorageDevice> adaptors,
                                                    Map<String, List<String>> lunLegacyMap,
                                                    Map<String, String> lunpathLegacyMap) {
        try {
            VsAgileDiskListCommand command =
                new VsAgileDiskListCommand(inet,
                                           creds,
                                           adaptors,
                                           lunLegacyMap,
                                           lunpathLegacyMap);
                                           
            // Any VsCollectionException is swallowed, so callers get an empty list instead of an
            // exception when collection fails.
            return command.getData();
        }
        catch (VsCollectionException ex)  {}
        return Collections.emptyList();
    }
    
    /**
     * Test hook: with null inet and creds only parseEntry runs, and start 0 means a too-short line
     * returns null without logging.
     */
    public static VsDiskDevice testParseEntry(List<VsPciStorageDevice> adaptors,
                               Map<String, List<String>> lunLegacyMap,
                               Map<String, String> lunpathLegacyMap,
                               String line) {
        VsAgileDiskListCommand command = new VsAgileDiskListCommand(null, null, adaptors, lunLegacyMap, lunpathLegacyMap);
        return command.parseEntry(new String[] { line }, 0, 1);
    }
    
    @Override
    public List<VsDiskDevice> getData() throws VsCollectionException {
        return super.getData();
    }

    @Override
    protected int getDatasetId() {
        return 21;
    }

    @Override
    protected VsDiskDevice parseEntry(String[] lines, int start, int end) {
        String[] comps = lines[start].split(DISKLIST_FIELDBREAK);

        if (comps.length < FIELD_COUNT)  {
            // A too-short line at index 0 is dropped silently; later short lines are logged before
            // being skipped.
            if(start > 0) {
                parseError("/usr/sam/lbin/disklist", start, BAD_FIELD_COUNT, lines[start]);
            }
            return null;
        }

        /* map the hardware path to its legacy hardware paths;
         * only LUN hardware paths are kept as the agile hw path.
         */
        String hwpath = comps[HWPATH_INDEX];
        String[] legacyPaths;
        // Only a LUN hardware path keeps hwpath non-null, which later drives both the raw DSF and
        // setLunHwPath.
        if(VsDiskDevice.isLunHwPath(hwpath)) {
            List<String> legacyList =  _lunLegacyMap.get(hwpath);
            if (legacyList == null) {
                legacyPaths = new String[0];
            }
            else {
                legacyPaths = legacyList.toArray(new String[legacyList.size()]);
            }
        }
        else if(VsDiskDevice.isLunpathHwPath(hwpath)) {
            String legacy = _lunpathLegacyMap.get(hwpath);
            if (legacy == null) {
                // create legacy lunpath from lunpath
                legacy = VsDiskDevice.convertLunpathToLegacy(hwpath);
            }
            legacyPaths = new String[] { legacy };
            // Cleared so the disk records no LUN hardware path for a lunpath entry.
            hwpath = null;
        }
        else {
            legacyPaths = new String [] { hwpath };
            hwpath = null;
        }
    
        VsDiskDevice disk = new VsDiskDevice(legacyPaths,
                null,
                comps[USAGE_INDEX],
                comps[USAGE_DETAIL_INDEX],
                comps[SIZE_INDEX],
                comps[DESCRIPTION_INDEX]);
        if (hwpath != null) {
            // Derives the raw agile device file from the block one, e.g. "/dev/disk/disk5" becomes
            // "/dev/rdisk/disk5"; only the first "/disk/" is replaced.
            String acdsf = comps[DSF_INDEX].replaceFirst("/disk/", "/rdisk/");
            disk.setAgileCharDeviceFile(acdsf);
        }
        // Receives null for lunpath and non-agile entries.
        disk.setLunHwPath(hwpath);
        return disk;
    }

}
