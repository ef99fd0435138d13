/*
 * Groups the commands that fetch ioscan-style output from a host and parse it: disks, LAN cards,
 * host bus adapters, and two sets of name maps. Each nested command has a static get method and a
 * parse method. The get method passes the host and credentials and runs getData. The parse method
 * builds the same command with null host and credentials and feeds it the given lines directly.
 * The disk and map commands return nothing useful; they fill the records or maps the caller hands
 * in. The get methods catch VsCollectionException, except getLanDevices, which throws it; the
 * others either return an empty list or leave the caller's objects as they stood when collection
 * failed.
 */
package com.hp.vse.vm.datamgr.cli;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.model.VsInet;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.datamgr.datacollector.VsDiskDevice;
import com.hp.vse.vm.datamgr.datacollector.VsPciLanDevice;
import com.hp.vse.vm.datamgr.datacollector.VsPciStorageDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VsIoscanCommand
{

    private static final VsLog LOG = VsLog.getInstance(VsIoscanCommand.class);

    /**
     * Zero-based positions in a colon-split LAN or bus adapter line; a line needs at least
     * IOSCAN_FIELD_COUNT (19) fields, or it is reported through parseError and skipped.
     */
    private static final int DEVICE_TYPE_INDEX = 8;
    private static final int DRIVER_NAME_INDEX = 9;
    private static final int HWPATH_INDEX = 10;
    private static final int DESCRIPTION_INDEX = 17;
    private static final int INSTANCE_NUMBER_INDEX = 18;
    private static final int IOSCAN_FIELD_COUNT = INSTANCE_NUMBER_INDEX + 1;

    /**
     * Fills in existing disk records rather than creating them: each parsed entry is matched by
     * hardware path against the disks given to the constructor, and parseEntry drops entries whose
     * path is unknown.
     */
    public static class IoscanDisk extends VsIoscanStorageCommand<VsDiskDevice>
    {

        private Map<String, VsDiskDevice> diskMap;
        private boolean collectBaseDsfs;

        public IoscanDisk(VsInet inet, VsWbemUserPassword creds, List<VsDiskDevice> disks,
                Set<String> charDeviceFiles, Map<String, String> dsfMap,
                Map<String, String> hwpathMap, boolean collectBaseDsfs)
        {
            // No adaptor list is passed; a null dsfMap is replaced by an empty map in the base
            // class.
            super(inet, creds, null, hwpathMap, charDeviceFiles, dsfMap);

            this.collectBaseDsfs = collectBaseDsfs;
            // With no disks, the empty map makes getDevice return null for every path, so parsing
            // updates nothing.
            if (disks == null) {
                diskMap = Collections.emptyMap();
                return;
            }

            // Every hardware path of a disk points to the same record, so a disk reached through
            // several paths is updated once per path; if two disks share a path, the later one in
            // the list wins.
            diskMap = new HashMap<String, VsDiskDevice>(disks.size());
            for(VsDiskDevice disk: disks) {
                String[] hwpaths = disk.getHwPaths();
                for(int i = 0; i < hwpaths.length; i++) {
                    diskMap.put(hwpaths[i], disk);
                }
            }
        }

        protected boolean hasPassthroughDsf(int scsiType)
        {
            // Only the type marked HBA_PSCSI_CD gets legacy and agile passthrough names looked up.
            return scsiType == 5 /*HBA_PSCSI_CD*/;
        }

        /**
         * Concatenation gives the four characters "5128".
         */
        private static final String CD_START = Integer.toString(5 /*HBA_PSCSI_CD*/) + "128";

        protected int getDefaultDeviceType(String scsiBytes)
        {
            // Used when the SCSI byte field does not split into the expected count: all whitespace
            // is removed and the first four characters compared, so "5 128 0 2" becomes "512802",
            // its prefix "5128" matches and 5 is returned. Input with fewer than four
            // non-whitespace characters makes substring throw StringIndexOutOfBoundsException.
            String code = scsiBytes.replaceAll("\\s+", "").substring(0, 4);

            return CD_START.equals(code) ? 5 /*HBA_PSCSI_CD*/ : 0;
        }

        protected int getDatasetId() {
            return 8;
        }

        protected VsDiskDevice getDevice(String hwpath, String description) {
            return diskMap.get(hwpath);
        }

        protected boolean isPartitionDsf(String dsf) {
            // Only a legacy raw disk name ending in s1 to s4 counts as a partition:
            // /dev/rdsk/c1t0d0s2 matches, while /dev/rdsk/c1t0d0s14 does not and is kept as an
            // ordinary character DSF.
            return dsf.matches("^/dev/rdsk/c[0-9]+t[0-9]+d[0-9]+s[1234]$");
        }

        protected boolean collectBaseDsfNames() {
            return collectBaseDsfs;
        }
    }

    /**
     * Results come back only through the disks list, whose records parseEntry updates in place;
     * the value from getData is discarded.
     */
    public static void getDetailDiskInfo(VsInet inet, VsWbemUserPassword creds,
            List<VsDiskDevice> disks, Set<String> charDeviceFiles,
            Map<String, String> dsfMap, Map<String, String> hwpathMap,
            boolean collectBaseDsfs)
    {
        try {
            IoscanDisk command = new IoscanDisk(inet, creds, disks, charDeviceFiles,
                dsfMap, hwpathMap, collectBaseDsfs);

            command.getData();
        } catch (VsCollectionException e) {
            // collection failures are ignored
        }
    }

    /**
     * Runs the disk parser on given lines without a host; no hardware path map is supplied.
     */
    protected static void parseIoscanDisk(String[] lines, List<VsDiskDevice> disks,
            Set<String> charDeviceFiles, Map<String, String> dsfMap, boolean collectBaseDsfs)
    {
        IoscanDisk command = new IoscanDisk(null, null, disks, charDeviceFiles,
            dsfMap, null, collectBaseDsfs);

        command.parse(lines);
    }

    public static class VsIoscanLanCommand extends VsInternalDataCommand<List<VsPciLanDevice>>
    {

        public VsIoscanLanCommand(VsInet inet, VsWbemUserPassword creds)
        {
            super(inet, creds);
        }

        protected int getDatasetId() {
            return 3;
        }

        protected List<VsPciLanDevice> parse(String[] lines)
        {
            List<VsPciLanDevice> lanDevices = new ArrayList<VsPciLanDevice>();

            for(int i = 0; i < lines.length; i++) {
                // String.split drops trailing empty strings, so a line whose last fields are empty
                // falls short of the count and is skipped.
                String[] comps = lines[i].split(":");
                if(comps.length < IOSCAN_FIELD_COUNT) {
                    parseError("ioscan -Clan", i,
                        "incorrect number of fields", lines[i]);
                    continue;
                }

                String indexNumber = comps[INSTANCE_NUMBER_INDEX];
                // The device type joins class and instance number, so class "lan" with instance
                // "0" gives "lan0".
                VsPciLanDevice lan = new VsPciLanDevice(
                    comps[DESCRIPTION_INDEX],
                    comps[DRIVER_NAME_INDEX],
                    comps[DEVICE_TYPE_INDEX] + indexNumber, //deviceType
                    comps[DEVICE_TYPE_INDEX], //deviceClass
                    comps[HWPATH_INDEX] //hwpath
                    );
                lan.setCardIndexNumber(indexNumber);
                lanDevices.add(lan);
            }

            return lanDevices;
        }
    }

    /**
     * Unlike the other get methods, collection failures reach the caller here.
     */
    public static List<VsPciLanDevice> getLanDevices(VsInet inet, VsWbemUserPassword creds)
        throws VsCollectionException
    {
        VsIoscanLanCommand command = new VsIoscanLanCommand(inet, creds);
        return command.getData();
    }

    protected static List<VsPciLanDevice> parseIoscanLan(String[] lines)
    {
        VsIoscanLanCommand command = new VsIoscanLanCommand(null, null);
        return command.parse(lines);
    }

    /**
     * Builds two maps between agile and legacy DSF names from lines of the form agile:legacy1
     * legacy2; the caller's maps are kept in fields before getData or testParse runs, so an
     * instance holds state between calls.
     */
    public static class DsfMap extends VsInternalDataCommand<Integer>
    {

        private Map<String, String> legacyToAgileMap;
        private Map<String, List<String>> agileToLegacyMap;
        private static final int FIELD_COUNT = 2;

        public DsfMap(VsInet inet, VsWbemUserPassword creds)
        {
            super(inet, creds);
        }

        /**
         * Stores the caller's maps, then returns whatever the no-argument getData returns.
         */
        public int getData(Map<String, String> legacyToAgileMap,
                Map<String, List<String>> agileToLegacyMap)
            throws VsCollectionException
        {
            this.agileToLegacyMap = agileToLegacyMap;
            this.legacyToAgileMap = legacyToAgileMap;
            return getData();
        }

        public Integer getData() throws VsCollectionException
        {
            // If either map is null there is nothing to fill, so this logs and returns -1 without
            // running the command; a fresh instance called without the map arguments takes this
            // path.
            if(agileToLegacyMap == null || legacyToAgileMap == null) {
                LOG.error("Error when executing the ioscan command: invalid arguments.");
                LOG.debug("Error when executing the ioscan command: getData(): null arguments");
                return -1;
            }
            return super.getData();
        }

        protected int getDatasetId() {
            return 19;
        }

        /**
         * Sets the maps and parses directly, skipping the null check in getData.
         */
        protected void testParse(String[] lines, Map<String, String> legacyToAgileMap,
            Map<String, List<String>> agileToLegacyMap)
        {
            this.agileToLegacyMap = agileToLegacyMap;
            this.legacyToAgileMap = legacyToAgileMap;
            parse(lines);
        }

        protected Integer parse(String[] lines)
        {
            // Both maps are emptied first, so entries from earlier calls do not survive.
            agileToLegacyMap.clear();
            legacyToAgileMap.clear();
            for(int i = 0; i < lines.length; i++) {
                String[] fields = lines[i].trim().split(":");
                if(fields.length < FIELD_COUNT) {
                    parseError("ioscan -m dsf", i, "incorrect number of fields",
                        lines[i]);
                    continue;
                }
                String agile = fields[0];
                // Example: "/dev/rdisk/disk1:/dev/rdsk/c1t0d0 /dev/rdsk/c2t0d0" maps each legacy
                // name to /dev/rdisk/disk1, and /dev/rdisk/disk1 to the two-name list; fields
                // after the second are ignored.
                String legacyArray[] = fields[1].split("\\s+");

                List<String> legacy = new ArrayList<String>(legacyArray.length);
                for(int j = 0; j < legacyArray.length; j++) {
                    legacy.add(legacyArray[j]);
                    // A legacy name listed under two agile names keeps the last one; a repeated
                    // agile name replaces its earlier list.
                    legacyToAgileMap.put(legacyArray[j], agile);
                }

                agileToLegacyMap.put(agile, legacy);
            }

            // Always 0, even when every line was skipped.
            return 0;
        }
    }

    public static void getIoscanDsfMaps(VsInet inet, VsWbemUserPassword creds,
            Map<String, String> legacyToAgileMap, Map<String, List<String>> agileToLegacyMap)
    {
        try {
            DsfMap command = new DsfMap(inet, creds);
            command.getData(legacyToAgileMap, agileToLegacyMap);
        } catch (VsCollectionException e) {
            // collection failures are ignored
        }
    }

    /**
     * This helper takes agile-to-legacy first, the reverse of testParse; the clears repeat what
     * parse does.
     */
    protected static void parseIoscanDsfMap(String[] lines,
            Map<String, List<String>> agileToLegacyMap, Map<String, String> legacyToAgileMap)
    {
        agileToLegacyMap.clear();
        legacyToAgileMap.clear();
        DsfMap command = new DsfMap(null, null);
        command.testParse(lines, legacyToAgileMap, agileToLegacyMap);
    }

    /**
     * Each line lun:lunpath:legacy feeds four maps: legacy to lun, legacy to lunpath, lunpath back
     * to legacy, and lun to all of its legacy paths.
     */
    public static class HwpathMap extends VsInternalDataCommand<Integer>
    {

        private static final int LUN_INDEX = 0;
        private static final int LUNPATH_INDEX = LUN_INDEX + 1;
        private static final int LEGACY_INDEX = LUNPATH_INDEX + 1;
        private static final int FIELD_COUNT = LEGACY_INDEX + 1;

        private Map<String, String> legacyToLunMap;
        private Map<String, List<String>> lunToLegacyMap;
        private Map<String, String> legacyToLunpathMap;
        private Map<String, String> lunpathToLegacyMap;

        HwpathMap(VsInet inet, VsWbemUserPassword creds)
        {
            super(inet, creds);
        }

        public int getData(Map<String, String> legacyToLunMap,
                Map<String, List<String>> lunToLegacyMap,
                Map<String, String> legacyToLunpathMap,
                Map<String, String> lunpathToLegacyMap)
            throws VsCollectionException
        {
            this.legacyToLunMap = legacyToLunMap;
            this.lunToLegacyMap = lunToLegacyMap;
            this.legacyToLunpathMap = legacyToLunpathMap;
            this.lunpathToLegacyMap = lunpathToLegacyMap;

            return getData();
        }

        public Integer getData() throws VsCollectionException
        {
            // All four maps are needed; if any is null, this logs and returns -1 without running
            // the command.
            if(legacyToLunMap == null || legacyToLunpathMap == null
                || lunToLegacyMap == null || lunpathToLegacyMap == null) {
                LOG.error("Error when executing the ioscan command: invalid arguments");
                LOG.debug("Error when executing the ioscan command: getData(): null arguments");
                return -1;
            }
            return super.getData();
        }

        protected int getDatasetId() {
            return 20;
        }

        protected void testParse(String[] lines, Map<String, String> legacyToLunMap,
            Map<String, List<String>> lunToLegacyMap, Map<String, String> legacyToLunpathMap,
            Map<String, String> lunpathToLegacyMap)
        {
            this.legacyToLunMap = legacyToLunMap;
            this.lunToLegacyMap = lunToLegacyMap;
            this.legacyToLunpathMap = legacyToLunpathMap;
            this.lunpathToLegacyMap = lunpathToLegacyMap;

            parse(lines);
        }

        protected Integer parse(String[] lines)
        {
            legacyToLunMap.clear();
            lunToLegacyMap.clear();
            legacyToLunpathMap.clear();
            lunpathToLegacyMap.clear();

            for(int i = 0; i < lines.length; i++) {
                // Example: lines "A:P1:L1" and "A:P2:L2" give L1 and L2 to A, L1 to P1, L2 to P2,
                // P1 to L1, P2 to L2, and A to [L1, L2]; fields past the third are ignored.
                String[] fields = lines[i].trim().split(":");
                if(fields.length < FIELD_COUNT) {
                    parseError("ioscan -m hwpath", i, "incorrect number of fields",
                        lines[i]);
                    continue;
                }

                String lun = fields[LUN_INDEX];
                String lunpath = fields[LUNPATH_INDEX];
                String legacy = fields[LEGACY_INDEX];

                legacyToLunMap.put(legacy, lun);
                legacyToLunpathMap.put(legacy, lunpath);
                lunpathToLegacyMap.put(lunpath, legacy);

                // A lun's list is created on first use and appended in line order; a repeated
                // legacy path is appended again.
                List<String> list = lunToLegacyMap.get(lun);
                if(list == null) {
                    list = new ArrayList<String>();
                    lunToLegacyMap.put(lun, list);
                }
                list.add(legacy);
            }

            return 0;
        }
    }

    public static void getIoscanHwpathMaps(VsInet inet, VsWbemUserPassword creds,
            Map<String, String> legacyToLunMap, Map<String, List<String>> lunToLegacyMap,
            Map<String, String> legacyToLunpathMap, Map<String, String> lunpathToLegacyMap)
    {
        try {
            HwpathMap command = new HwpathMap(inet, creds);
            command.getData(legacyToLunMap, lunToLegacyMap, legacyToLunpathMap, lunpathToLegacyMap);
        } catch (VsCollectionException e) {
            // collection failures are ignored
        }
    }

    protected static void parseIoscanHwpathMap(String[] lines, Map<String, String> legacyToLunMap,
            Map<String, List<String>> lunToLegacyMap, Map<String, String> legacyToLunpathMap,
            Map<String, String> lunpathToLegacyMap)
    {
        // Only two maps are cleared here, but parse clears all four anyway.
        legacyToLunMap.clear();
        legacyToLunpathMap.clear();

        HwpathMap command = new HwpathMap(null, null);

        command.testParse(lines, legacyToLunMap, lunToLegacyMap, legacyToLunpathMap, lunpathToLegacyMap);
    }

    /**
     * Encapsulates the ioscan command for creating a
     * list of HostBus Adapters found in the storage stack.
     */
    public static class IoscanBusAdaptor extends VsInternalDataCommand<List<VsPciStorageDevice>>
    {

        public IoscanBusAdaptor(VsInet inet, VsWbemUserPassword creds)
        {
            super(inet, creds);
        }

        protected int getDatasetId() {
            return 2;
        }

        protected List<VsPciStorageDevice> parse(String[] lines)
        {
            // Capacity assumes one adapter per line; short lines are reported and skipped, and the
            // device type is class plus instance number, as for LAN cards.
            List<VsPciStorageDevice> hostBusAdapters = new ArrayList<VsPciStorageDevice>(lines.length);
            for(int i = 0; i < lines.length; i++) {
                String[] comps = lines[i].split(":");
                if(comps.length < IOSCAN_FIELD_COUNT) {
                    parseError("ioscan -Cext_bus", i, "incorrect number of fields",
                        lines[i]);
                    continue;
                }

                VsPciStorageDevice storage = new VsPciStorageDevice(
                    comps[DESCRIPTION_INDEX], //description
                    comps[DRIVER_NAME_INDEX], //driver name
                    comps[DEVICE_TYPE_INDEX] + comps[INSTANCE_NUMBER_INDEX], //deviceType
                    comps[DEVICE_TYPE_INDEX], //deviceClass
                    comps[HWPATH_INDEX] //hwpath
                    );
                hostBusAdapters.add(storage);
            }

            return hostBusAdapters;
        }
    }

    /**
     * Runs the ioscan command to obtain information about host bus adapters.
     *
     * @param inet the inet obj to run command on
     * @param creds the User / Pass combination to be used for authentication
     * @return host bus adapter info for specified host, or an empty list on failure
     */
    public static List<VsPciStorageDevice> getStorageDevices(VsInet inet, VsWbemUserPassword creds)
    {
        try {
            IoscanBusAdaptor command = new IoscanBusAdaptor(inet, creds);
            return command.getData();
        } catch(VsCollectionException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Constructs ioscan command parser for specified input.
     *
     * @return host bus adapter info parsed from the input
     */
    protected static List<VsPciStorageDevice> parseIoscanStorage(String[] lines)
    {
        IoscanBusAdaptor command = new IoscanBusAdaptor(null, null);
        return command.parse(lines);
    }
}
