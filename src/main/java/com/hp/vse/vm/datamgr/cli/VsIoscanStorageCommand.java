/*
 * Parses storage ioscan output in which each device entry is one colon-separated header line
 * followed by lines listing device special files (DSFs). findEnd marks where an entry stops.
 * parseEntry reads the header for the hardware path and SCSI type, and asks the subclass for the
 * device record. It then sorts that entry's DSFs into character, partition and passthrough lists
 * with their agile names, and writes them all onto the record. Subclasses decide how records are
 * found, which SCSI types get passthrough names, how base names are cut, and which path fragment
 * marks a legacy character DSF. The set of known character files and the legacy-to-agile map come
 * from the constructor and are read throughout parsing.
 */
package com.hp.vse.vm.datamgr.cli;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.model.VsInet;
import com.hp.vse.vm.datamgr.datacollector.VsDiskDevice;
import com.hp.vse.vm.datamgr.datacollector.VsPciStorageDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class VsIoscanStorageCommand<Device extends VsDiskDevice>
    extends VsStorageDeviceCommand<Device>
{

    private static final String LEGACY_PT_LOC = "/dev/rscsi/";
    private static final String AGILE_PT_LOC = "/dev/pt/pt_";

    /**
     * Positions in the colon-split header; a header with fewer than FIELD_COUNT fields yields no
     * device. SCSI_BYTES_COUNT is the token count at which the first SCSI byte is read directly as
     * the type.
     */
    private static final int HWPATH_FIELD = 10;
    private static final int SCSI_BYTES_FIELD = 11;
    private static final int DESCRIPTION_FIELD = 17;
    private static final int FIELD_COUNT = 19;

    private static final int SCSI_BYTES_COUNT = 16;

    /**
     * Must not be null once a DSF line is checked, since isCharDsf calls contains on it.
     */
    protected Set<String> charDeviceFiles;
    protected Map<String, String> legacyAgileDsfMap;

    VsIoscanStorageCommand(VsInet inet, VsWbemUserPassword creds,
            List<VsPciStorageDevice> adaptors, Map<String, String> hwpathMap,
            Set<String> charDeviceFiles, Map<String, String> dsfMap)
    {
        super(inet, creds, adaptors, hwpathMap);
        // A null dsfMap becomes an empty map, so getAgileDsf returns null and addAgileDsf adds
        // nothing.
        legacyAgileDsfMap = Collections.emptyMap();
        this.charDeviceFiles = charDeviceFiles;
        if (dsfMap != null) {
            legacyAgileDsfMap = dsfMap;
        }
    }

    protected abstract int getDefaultDeviceType(String scsiBytes);

    protected String getBaseName(String dsf) {
        // Text after the last slash: /dev/rdsk/c1t0d0 gives c1t0d0, a name ending in a slash gives
        // the empty string, and a name without a slash is returned whole.
        return dsf.substring(dsf.lastIndexOf('/') + 1);
    }

    protected String getAgileBaseName(String dsf) {
        return dsf.substring(dsf.lastIndexOf('/') + 1);
    }

    protected abstract Device getDevice(String hwPath, String description);

    protected abstract boolean hasPassthroughDsf(int scsiType);

    protected abstract boolean collectBaseDsfNames();

    protected boolean isPartitionDsf(String dsf) {
        return false;
    }

    @Override
    protected Device parseEntry(String[] lines, int start, int end)
    {
        int i = start;
        String[] comps = lines[i++].split(":");

        if(comps.length < FIELD_COUNT) {
            return null;
        }

        String hwPath = comps[HWPATH_FIELD];

        String[] scsiBytes = comps[SCSI_BYTES_FIELD].split("\\s+");
        int scsiType;
        // With exactly sixteen tokens, the first is read as the decimal type, and a non-numeric
        // token makes parseInt throw NumberFormatException; any other count falls back to the
        // subclass default computed from the raw field.
        if (scsiBytes.length == SCSI_BYTES_COUNT) {
            scsiType = Integer.parseInt(scsiBytes[0]);
        } else {
            scsiType = getDefaultDeviceType(comps[SCSI_BYTES_FIELD]);
        }

        Device device = getDevice(hwPath, comps[DESCRIPTION_FIELD]);
        if (device == null) {
            // TODO: error message, or should we just return the empty device record?
            return null;
        }

        // Capacity guess of two names per line: a header plus two DSF lines gives end - start = 3
        // and capacity 6.
        int startSize = 2 * (end - start);
        String baseDsf = null;
        List<String> cdsf = new ArrayList<String>(startSize);
        List<String> pardsf = new ArrayList<String>(startSize);
        List<String> ptdsf = new ArrayList<String>(startSize);
        // Starts from the device's current value. It is replaced only when the agile name of a
        // legacy DSF ends with "/" plus that DSF's base name.
        String acdsf = device.getAgileCharDeviceFile();
        String agilePtDsf = null;
        Set<String> apardsf = new HashSet<String>(startSize);

        for(; i < end; i++) {
            String line = lines[i].trim();
            /**
             * String line can look something like:
             * /dev/rdisk/disk1 /dev/dsk/c1t0d0 /dev/rdsk/c1t0d0 /dev/rdsk/c1t0d0s14
             * /dev/rdisk/disk1_p1 /dev/rdisk/disk1_p2 /dev/rdisk/disk1_p3
             */
            String DEV="/dev/";
            // Example: "/dev/rdsk/c1t0d0 /dev/rdsk/c1t0d0s2" splits into "", "rdsk/c1t0d0 " and
            // "rdsk/c1t0d0s2", which are rebuilt as two trimmed paths; a line without /dev/ yields
            // no names.
            String[] devs = line.split(DEV);
            /* skip the first element which is an empty string */
            String[] dsf = new String[devs.length-1];

            for (int k=0; k<dsf.length; k++) {
                dsf[k]=DEV+devs[k+1].trim();
            }

            String agileDsf = null;
            for (int j=0; j<dsf.length; j++) {
                // Block names such as /dev/dsk/c1t0d0 are ignored unless they appear in the known
                // character set.
                if (isCharDsf(dsf[j])) {
                    if (isPartitionDsf(dsf[j])) {
                        // Partition names go to their own list, and their agile names to a set, so
                        // duplicates collapse and the final array order is unspecified.
                        pardsf.add(dsf[j]);
                        addAgileDsf(apardsf, dsf[j]);
                    } else {
                        cdsf.add(dsf[j]);
                        agileDsf = getAgileDsf(dsf[j]);
                        String baseName = getBaseName(dsf[j]);
                        if (baseName.length() != 0) {
                            if (agileDsf != null && agileDsf.endsWith("/" + baseName)) {
                                acdsf = agileDsf;
                            }
                            // The first non-empty base name in the entry is the one recorded for
                            // the hardware path.
                            if (baseDsf == null) {
                                baseDsf = baseName;
                            }
                            if (hasPassthroughDsf(scsiType)) {
                                // The legacy passthrough name is added only if the host has it as
                                // a character file, it is not already listed, and it is not the
                                // DSF itself.
                                String ptName = LEGACY_PT_LOC + baseName;
                                if (! ptdsf.contains(ptName) && charDeviceFiles.contains(ptName)
                                    && ! ptName.equals(dsf[j]))
                                {
                                    ptdsf.add(ptName);
                                }
                                // Only the first existing agile passthrough name is kept for the
                                // entry.
                                if (agilePtDsf == null && agileDsf != null) {
                                    ptName = AGILE_PT_LOC + getAgileBaseName(agileDsf);
                                    if (charDeviceFiles.contains(ptName) && ! ptName.equals(agilePtDsf)) {
                                        agilePtDsf = ptName;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // baseDsf is still null here when no character DSF with a non-empty base name was seen.
        if (collectBaseDsfNames()) {
            device.setDsfForHwPath(hwPath, baseDsf);
        }

        device.setAgileCharDeviceFile(acdsf);

        String[] apardsfStrings = apardsf.toArray(new String[apardsf.size()]);
        device.setAgilePartitionCharDeviceFiles(apardsfStrings);

        String[] cdsfStrings = cdsf.toArray(new String[cdsf.size()]);
        device.setCharDeviceFiles(cdsfStrings, hwPath);

        String[] pdsfStrings = ptdsf.toArray(new String[ptdsf.size()]);
        device.setPassThroughDeviceFiles(pdsfStrings, hwPath);

        String[] pardsfStrings = pardsf.toArray(new String[pardsf.size()]);
        device.setPartitionCharDeviceFiles(pardsfStrings, hwPath);
        device.setAgilePassthroughDeviceFile(agilePtDsf);

        device.setScsiType(scsiType);
        // A burner needs the CD type marked HBA_PSCSI_CD and at least one legacy passthrough name.
        device.setIsBurner(scsiType == 5 /* HBA_PSCSI_CD */
            && ptdsf.size() > 0);

        return device;
    }

    /**
     * A name counts as character if it is a known character file or contains the legacy key, so an
     * agile name like /dev/rdisk/disk1 counts only when listed in charDeviceFiles.
     */
    protected boolean isCharDsf(String dsf) {
        return charDeviceFiles.contains(dsf)
            || dsf.contains(getLegacyCharKey());
    }

    protected String getLegacyCharKey()
    {
        return "/rdsk/";
    }

    protected void addAgileDsf(Set<String> agileDsfs, String legacyDsf) {
        String agileDsf = legacyAgileDsfMap.get(legacyDsf);
        // Missing or empty agile names are skipped.
        if (agileDsf != null && agileDsf.length()  > 0) {
            agileDsfs.add(agileDsf);
        }
    }

    protected String getAgileDsf(String legacyDsf) {
        return  legacyAgileDsfMap.get(legacyDsf);
    }

    /**
     * Continuation lines are those without a colon; returns the index of the next header, or
     * lines.length. Example: header, two DSF lines, header, with start 0, gives 3. A DSF line
     * containing a colon would start a new entry.
     */
    @Override
    protected int findEnd(String[] lines, int start)
    {
        int i = start+1;
        while (i < lines.length && ! lines[i].contains(":")) {
            i++;
        }
        return i;
    }

}
