/*
 * Turns the legacy disklist output into VsDiskDevice objects, one per pipe-separated line, through
 * the parseEntry hook of VsStorageDeviceCommand. Each line can name several hardware paths and
 * device files in comma-separated subfields. No agile or LUN information is set here. The legacy
 * map goes straight to the superclass.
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
 * Parses the results of /opt/hpvmprovider/lbin/disklist.
 *
 */
public class VsDiskListCommand extends VsStorageDeviceCommand<VsDiskDevice> {

    /**
     * The highest index read is DESCRIPTION_INDEX (7), so at least 8 fields must be present.
     */
    private static final int FIELD_COUNT      = 8;
    private static final int DESCRIPTION_INDEX = 7;
    private static final int SIZE_INDEX       =  6;
    private static final int USAGE_DETAIL_INDEX = 3;
    private static final int USAGE_INDEX = 2;
    private static final int DSF_INDEX   = 1;
    private static final int HWPATH_INDEX = 0;
    private static final String DISKLIST_FIELDBREAK = "\\|";
    private static final String DISKLIST_SUBFIELDBREAK = ",";

    VsDiskListCommand(VsInet inet,
                      VsWbemUserPassword creds,
                      List<VsPciStorageDevice> adaptors,
                      Map<String, String> legacyLunHwpathMap) {
        // Unlike the agile variant, the caller's legacy LUN map is handed to the superclass
        // unchanged.
        super(inet, creds, adaptors, legacyLunHwpathMap);
    }

    public static List<VsDiskDevice> getDiskDevices(VsInet inet,
                                                    List<VsPciStorageDevice> adaptors,
                                                    Map<String, String> legacyLunHwpathMap,
                                                    VsWbemUserPassword creds) {
        try {
            VsDiskListCommand command = new VsDiskListCommand(inet, creds, adaptors, legacyLunHwpathMap);
            return command.getData();
        }
        catch (VsCollectionException ex)  {}
        // Reached only when getData throws VsCollectionException, so failures surface as an empty
        // list.
        return Collections.emptyList();
    }

    @Override
    public List<VsDiskDevice> getData() throws VsCollectionException {
        return super.getData();
    }

    @Override
    protected int getDatasetId() {
        return 4;
    }

    @Override
    protected VsDiskDevice parseEntry(String[] lines, int start, int end) {
        String[] comps = lines[start].split(DISKLIST_FIELDBREAK);

        if (comps.length < FIELD_COUNT)  {
            // A short first line is skipped without a log entry; any later short line is reported
            // and skipped.
            if(start > 0) {
                parseError("/opt/hpvmprovider/lbin/disklist", start, BAD_FIELD_COUNT, lines[start]);
            }
            return null;
        }

        /* get list of legacy hw paths &device files.
         * There may be more than one, comma separated. */

        String[] legacyHwpaths = comps[HWPATH_INDEX].split(DISKLIST_SUBFIELDBREAK);

        // The device-file field is split the same way, so one disk may carry several device files.
        VsDiskDevice disk = new VsDiskDevice(legacyHwpaths,
                                             comps[DSF_INDEX].split(DISKLIST_SUBFIELDBREAK),
                                             comps[USAGE_INDEX],
                                             comps[USAGE_DETAIL_INDEX],
                                             comps[SIZE_INDEX],
                                             comps[DESCRIPTION_INDEX]);

        return disk;
    }
}
