package com.hp.vse.vm.datamgr.cli;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.model.VsInet;
import com.hp.vse.vm.datamgr.datacollector.VsVxvmDiskGroup;
import com.hp.vse.vm.datamgr.datacollector.VsVxvmLogicalVolume;
import com.hp.vse.vm.datamgr.datacollector.VsVxvmPhysicalDisk;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection of commands that execute "vxprint" with various arguments on
 * the remote hosts to get data about the volume manager (veritas).
 */
public class VsVxprintCommand {

    /**
     * Command that collects the logical volumes.
     */
    static public class LogicalVolumes
            extends VsInternalDataCommand<List<VsVxvmLogicalVolume>> {

        // The field indices of the output
        private static final int VOLUME_NAME_FIELD = 0;
        /**
         * Indices into the colon-separated fields of one output line. Index 6 is never read.
         */
        private static final int DISKGROUP_NAME_FIELD = 1;
        private static final int KERNEL_STATE_FIELD = 2;
        private static final int USAGE_STATE_FIELD = 3;
        private static final int SECTOR_COUNT_FIELD = 4;
        private static final int SECTOR_SIZE_FIELD = 5;
        private static final int VSETRID_FIELD = 7;

        /**
         * The older output has 7 fields and the newer one adds an eighth, read through
         * VSETRID_FIELD (index 7).
         */
        private static final int OLD_FIELD_COUNT = 7; // Fields in command output
        private static final int NEWFIELD_COUNT = OLD_FIELD_COUNT+1; // in new format

        private static final String UNUSED = "-";

        /**
         * Creates a LogicalVolumes instance.
         *
         * @param inet             The host address.
         * @param wbemUserPassword The credentials for accessing the host.
         */
        public LogicalVolumes(VsInet inet, VsWbemUserPassword wbemUserPassword) {
            super (inet, wbemUserPassword);
        }

        /**
         * Returns the dataset file ID for this command.
         */
        protected int getDatasetId() {
            return 5;
        }

        /**
         * Parses the output of the vxprint command.
         * 
         * @param stdoutLines the stdout.
         */
        public List<VsVxvmLogicalVolume> parse(String[] stdoutLines) {
            // A fresh list on every parse, so results never build up across calls.
            List<VsVxvmLogicalVolume> logicalVolumes =
                    new ArrayList<VsVxvmLogicalVolume>();

            for (int i = 0; i < stdoutLines.length; i++) {
                String line = stdoutLines[i].trim();
                if (line.length() != 0) {
                    // split(":") drops trailing empty fields. An 8-field line whose last field is
                    // empty therefore splits into 7 parts and is handled as the old format.
                    String[] comps = line.split(":");
                    // Any other field count is reported through parseError, and the line adds no
                    // volume.
                    if (comps.length != OLD_FIELD_COUNT && comps.length != NEWFIELD_COUNT) {
                        parseError("vxprint logical volume", i,
                                "incorrect number of fields",
                                line);
                    } else if (comps.length == OLD_FIELD_COUNT || UNUSED.equals(comps[VSETRID_FIELD])) {
                        // A non-numeric sector count or sector size makes parseInt throw
                        // NumberFormatException, so no list is returned for the whole output.
                        VsVxvmLogicalVolume vol =
                                new VsVxvmLogicalVolume(comps[VOLUME_NAME_FIELD],
                                                        comps[DISKGROUP_NAME_FIELD],
                                                        comps[KERNEL_STATE_FIELD],
                                                        comps[USAGE_STATE_FIELD],
                                                        Integer.parseInt(comps[SECTOR_COUNT_FIELD]),
                                                        Integer.parseInt(comps[SECTOR_SIZE_FIELD]));
                        logicalVolumes.add(vol);
                    }
                }
            }

            return logicalVolumes;

        }
    }

    public static List<VsVxvmLogicalVolume> getLogicalVolumes(
            VsInet inet,
            VsWbemUserPassword wbemUserPassword)
    throws VsCollectionException {

        // A new command is built on every call, with no state shared between calls.
        LogicalVolumes command =
                new LogicalVolumes(inet, wbemUserPassword);

        return command.getData();
    }

    /**
     * Command that collects the disk groups.
     */
    static public class DiskGroup
            extends VsInternalDataCommand<List<VsVxvmDiskGroup>> {

        // The field indices of the output.
        private static final int NAME_FIELD = 0;
        private static final int DISABLED_FIELD = 1;
        private static final int FIELD_COUNT = 2;

        /**
         * Creates a DiskGroup instance.
         *
         * @param inet             The host address.
         * @param wbemUserPassword The credentials for accessing the host.
         */
        public DiskGroup(VsInet inet, VsWbemUserPassword wbemUserPassword) {
            super (inet, wbemUserPassword);
        }

        /**
         * Returns the dataset file ID for this command.
         */
        protected int getDatasetId() {
            return 6;
        }

        /**
         * Parses the output of the vxprint command.
         * 
         * @param stdoutLines	the stdout.
         */
        public List<VsVxvmDiskGroup> parse(String[] stdoutLines) {
            List<VsVxvmDiskGroup> diskGroups =
                    new ArrayList<VsVxvmDiskGroup>();

            // Lines that are empty after trimming are skipped without an error.
            for (int i = 0; i < stdoutLines.length; i++) {
                String line = stdoutLines[i].trim();
                if (line.length() != 0) {
                    String[] comps = line.split(":");
                    // Exactly two fields are required. The disabled value is passed on as the raw
                    // string.
                    if (comps.length != FIELD_COUNT) {
                        parseError("vxprint disk group", i,
                                "incorrect number of fields",
                                line);
                    } else {
                        VsVxvmDiskGroup dg =
                                new VsVxvmDiskGroup(comps[NAME_FIELD],
                                                    comps[DISABLED_FIELD]);
                        diskGroups.add(dg);
                    }
                }
            }

            return diskGroups;
        }
    }

    public static List<VsVxvmDiskGroup> getDiskGroups(
            VsInet inet,
            VsWbemUserPassword wbemUserPassword)
    throws VsCollectionException {

        DiskGroup command =
                new DiskGroup(inet, wbemUserPassword);

        return command.getData();
    }

    /**
     * Command that collects the physical disks.
     */
    static public class PhysicalDisks
            extends VsInternalDataCommand<List<VsVxvmPhysicalDisk>> {

        // The field indices of the output.
        private static final int DEVICE_FILE_FIELD = 0;
        private static final int DISK_NAME_FIELD = 1;
        private static final int GROUP_NAME_FIELD = 2;
        private static final int FAILING_FIELD = 3;
        private static final int MISSING_FIELD = 4;
        private static final int FIELD_COUNT = 5;

        /**
         * Creates a PhysicalDisks instance.
         *
         * @param inet             The host address.
         * @param wbemUserPassword The credentials for accessing the host.
         */
        public PhysicalDisks(VsInet inet, VsWbemUserPassword wbemUserPassword) {
            super (inet, wbemUserPassword);
        }

        /**
         * Returns the dataset file ID for this command.
         */
        protected int getDatasetId() {
            return 7;
        }

        /**
         * Parses the output of the vxprint command.
         * 
         * @param stdoutLines	the stdout.
         */
        public List<VsVxvmPhysicalDisk> parse(String[] stdoutLines) {
            List<VsVxvmPhysicalDisk> disks =
                new ArrayList<VsVxvmPhysicalDisk>();

            for (int i = 0; i < stdoutLines.length; i++) {
                String line = stdoutLines[i].trim();
                if (line.length() != 0) {
                    String[] comps = line.split(":");
                    // Unlike the other two parsers, this one accepts more than five fields and
                    // ignores the extra ones; only fewer than five is an error.
                    if (comps.length < FIELD_COUNT) {
                        parseError("vxprint physical disk", i,
                                "incorrect number of fields",
                                line);
                    } else {
                        // The constructor takes the disk name first and the device file second,
                        // the reverse of their order in the output line.
                        VsVxvmPhysicalDisk pd =
                                new VsVxvmPhysicalDisk(comps[DISK_NAME_FIELD],
                                                       comps[DEVICE_FILE_FIELD],
                                                       comps[GROUP_NAME_FIELD],
                                                       comps[FAILING_FIELD],
                                                       comps[MISSING_FIELD]);
                        disks.add(pd);
                    }
                }
            }

            return disks;
        }
    }

    public static List<VsVxvmPhysicalDisk> getPhysicalDisks(
            VsInet inet,
            VsWbemUserPassword wbemUserPassword)
    throws VsCollectionException {

        PhysicalDisks command =
                new PhysicalDisks(inet, wbemUserPassword);
        
        return command.getData();
    }
}
