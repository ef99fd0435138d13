package com.hp.vse.vm.datamgr.cli;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.model.VsInet;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.datamgr.datacollector.VsLogicalVolume;
import com.hp.vse.vm.datamgr.datacollector.VsPhysicalVolume;
import com.hp.vse.vm.datamgr.datacollector.VsVolumeGroup;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Command that executes "vgdisplay -v" on the remote hosts to get data about
 * live volume groups.
 */
public class VsVgdisplayCommand extends VsInternalDataCommand<Integer> {

    /**
     * We expect to find a "VG Name" line in the dump for physical volumes.
     * Logs this message identifying those that we missed.
     */
    private static final String MISSING_VG_NAME_FOR_PV =
            "No \"VG Name\" entry found before this \"PV Name\" entry, skipping this PV.";

    /**
     * We expect to find a "LV Name" line before logical volumes sizes. Logs
     * this message identifying those that we missed.
     */
    private static final String MISSING_LV_NAME =
            "No \"LV Name\" entry found before this \"LV Size\" entry, skipping this LV";

    /**
     * We expect to find a "LV Size" line for each logical volume. Logs this
     * message identifying those that we missed. As best effort we set the
     * logical volume size to zero so that at least we don't miss the other
     * information related to this volume.
     */
    private static final String MISSING_LV_SIZE =
            "No \"LV Size (Mbytes)\" entry found, setting LV size to 0 for LV ";

    /**
     * We expect to find a "VG Name" line in the dump for logical volumes.
     * Logs this message identifying those that we missed.
     */
    private static final String MISSING_VG_NAME =
            "No \"VG Name\" entry found before this \"LV Name\" entry, skipping this LV.";

    /**
     * The logger used by this class.
     */
    private static final VsLog LOG = VsLog.getInstance(VsVgdisplayCommand.class);

    /**
     * The data collected from the volume groups that exist.
     */
    private List<VsVolumeGroup> volumeGroups = Collections.emptyList();

    /**
     * The data collected from the logical volumes.
     */
    private List<VsLogicalVolume> logicalVolumes = Collections.emptyList();

    /**
     * The data collected from the physical volumes.
     */
    private List<VsPhysicalVolume> physicalVolumes = Collections.emptyList();

    /**
     * Helper method used to gather data on all the live volume groups in the
     * system.
     *
     * @param inet                   The host being parsed.
     * @param wbemUserPassword       The credentials for accessing the host.
     * @param volumeGroups           Collection that will contain data about the volume groups.
     * @param logicalVolumes         Collection that will contain data about the logical volumes.
     * @param physicalVolumes        Collection that will contain data about the physical volumes.
     * @throws VsCollectionException Thrown when data cannot be obtained.
     */
    public static void getLvmData(VsInet inet, VsWbemUserPassword wbemUserPassword,
                                  List<VsVolumeGroup> volumeGroups,
                                  List<VsLogicalVolume> logicalVolumes,
                                  List<VsPhysicalVolume> physicalVolumes)
            throws VsCollectionException {

        // Builds a one-off command for this host, so the target lists are bound only for this
        // call.
        VsVgdisplayCommand command =
                new VsVgdisplayCommand(inet, wbemUserPassword);

        command.getData(volumeGroups, logicalVolumes, physicalVolumes);
    }

    /**
     * Parses the stdout from "vgdisplay -v" data, and adds data to the volume
     * groups and logical and physical volumes.
     *
     * @param stdoutLines     the stdout.
     * @param volumeGroups    Collection that will contain data about the volume groups.
     * @param logicalVolumes  Collection that will contain data about the logical volumes.
     * @param physicalVolumes Collection that will contain data about the physical volumes.
     */
    protected static void parseVgdisplay(String[] stdoutLines,
                                         List<VsVolumeGroup> volumeGroups,
                                         List<VsLogicalVolume> logicalVolumes,
                                         List<VsPhysicalVolume> physicalVolumes) {

        // Parsing alone needs no host or credentials, so the command is built with nulls and never
        // run remotely.
        VsVgdisplayCommand command = new VsVgdisplayCommand(null, null);

        // The caller's own lists are used, so parse adds entries straight into them and any
        // existing entries are kept.
        command.volumeGroups = volumeGroups;
        command.logicalVolumes = logicalVolumes;
        command.physicalVolumes = physicalVolumes;

        command.parse(stdoutLines);
    }

    /**
     * Creates a VsVgdisplayCommand instance.
     *
     * @param inet             The host address.
     * @param wbemUserPassword The credentials for accessing the host.
     */
    public VsVgdisplayCommand(VsInet inet, VsWbemUserPassword wbemUserPassword) {
        super(inet, wbemUserPassword);
    }

    /**
     * Helper method used to gather data on all the live volume groups in the
     * system.
     *
     * @param volumeGroups    Collection that will contain data about the volume groups.
     * @param logicalVolumes  Collection that will contain data about the logical volumes.
     * @param physicalVolumes Collection that will contain data about the physical volumes.
     *
     * @throws VsCollectionException Thrown when data cannot be obtained.
     */
    public int getData(List<VsVolumeGroup> volumeGroups,
                       List<VsLogicalVolume> logicalVolumes,
                       List<VsPhysicalVolume> physicalVolumes)
            throws VsCollectionException {

        // Bound before the remote run so that parse adds into the caller's lists; each call
        // replaces the lists from the previous call.
        this.volumeGroups = volumeGroups;
        this.logicalVolumes = logicalVolumes;
        this.physicalVolumes = physicalVolumes;

        return getData();
    }

    /**
     * Runs the command on the host and parses the data.
     *
     * @throws VsCollectionException Thrown when data cannot be obtained.
     */
    public Integer getData() throws VsCollectionException {

        // All target collections must have been supplied.
        if (volumeGroups == null || logicalVolumes == null || physicalVolumes == null) {
            // Missing lists are reported with -1 rather than an exception, so callers must check
            // the return value.
            LOG.error("Error when executing vgdisplay command: invalid arguments.");
            LOG.debug("Error when executing vgdisplay command: getData(): null arguments");
            return -1;
        }

        return super.getData();
    }

    /**
     * Returns the dataset file ID for this command.
     */
    protected int getDatasetId() {
        return 11;
    }

    /**
     * One run of non-blank text, captured as group 1; it is embedded in the patterns below through
     * its regex text. Because matches() needs the whole line, "VG Name vg01" gives "vg01", but a
     * name that contains a blank does not match.
     */
    private static final Pattern VALUE_PATTERN = Pattern.compile("(\\S+)");
    /**
     * The blanks around "Name" are optional, so "VGName vg01" also matches.
     */
    private static final Pattern VG_NAME_PATTERN = Pattern.compile("VG\\s*Name\\s*"+VALUE_PATTERN);
    /**
     * Holds for every pattern here, because each pattern's value is its first capturing group.
     */
    private static final int VALUE_GROUP = 1;
    private static final Pattern LV_NAME_PATTERN = Pattern.compile("LV\\s*Name\\s*"+VALUE_PATTERN);
    /**
     * The path must start with "/" and use only letters, digits, "_" and "/". The reluctant path
     * stops before an optional Alternate Link tail, so "PV Name /dev/dsk/c1t0d0 Alternate Link"
     * captures "/dev/dsk/c1t0d0". A path with any other character, such as "-" or ".", makes the
     * whole line fall through unmatched, and no error is recorded.
     */
    private static final Pattern PV_NAME_PATTERN = Pattern.compile("PV\\s*Name\\s*(/[a-zA-Z0-9_/]+?)(\\s*Alternate\\s*Link.*)?");
    /**
     * Only whole numbers match. A decimal size such as "512.5" leaves the line unmatched.
     */
    private static final Pattern LV_SIZE_PATTERN = Pattern.compile("LV\\s*Size\\s*\\(Mbytes\\)\\s*(\\d+)");

    /**
     * Writes the whole output in one log entry and puts each error marker just before the line it
     * refers to. The map keys are line indices. Does nothing when there are no errors.
     */
    private static void logErrors(Map<Integer, String> errors, String[] lines) {
        if (errors.size() == 0) {
            return;
        }
        
        StringBuffer buffer = new StringBuffer();
        buffer.append("Cannot parse stdout from vgdisplay -v:\n");

        for (int i = 0 ; i < lines.length ; i++) {
            if (errors.containsKey(i)) {
                buffer.append (">>> Error >>> ").append(errors.get(i)).append("\n");
            }

            buffer.append(lines[i]).append("\n");
        }

        LOG.error(buffer.toString());
    }

    /**
     * Parses the stdout from "vgdisplay -v" data, and adds data to the volume
     * groups and logical and physical volumes, which may already be non-empty
     * (we don't clear them as we only add data, so they can be combined with
     * data from other data sources).
     *
     * @param stdoutLines the stdout to parse.
     */
    protected Integer parse(String [] stdoutLines) {
        // vg is the group that later LV and PV lines belong to. lvName is an LV name still waiting
        // for its "LV Size" line.
        VsVolumeGroup vg = null;
        String lvName = null;
        // Keyed by line index so errors print in line order; a second error on the same line would
        // replace the first.
        TreeMap<Integer, String> errors = new TreeMap<Integer, String>();

        for (int i=0; i < stdoutLines.length; i++) {
            // Leading indentation is removed so that the anchored matches() calls can match
            // indented lines.
            String line = stdoutLines[i].trim();
            Matcher matcher = VG_NAME_PATTERN.matcher(line);

            // The line kinds are tried in a fixed order: VG Name, LV Name, LV Size, PV Name. A
            // line that matches none of them is ignored.
            if (matcher.matches()) { // Found volume group. 
                String vgName = matcher.group(VALUE_GROUP);
                vg = new VsVolumeGroup(vgName);
                volumeGroups.add(vg);
                lvName = null; // So that we don't get it confused between the VGs.

            } else {

                matcher = LV_NAME_PATTERN.matcher(line);
                if (matcher.matches()) { // Found logical volume
                    if (vg == null) {
                        errors.put(i, MISSING_VG_NAME);
                    } else {
                        // Two LV Name lines in a row mean the earlier LV had no size. It is still
                        // recorded, with size 0, and the error is attached to the current line.
                        if (lvName != null) { // We didn't find the size of the previous LV
                            errors.put(i, MISSING_LV_SIZE + lvName);
                            VsLogicalVolume lv = new VsLogicalVolume(lvName, vg.getName(), 0);

                            logicalVolumes.add(lv);
                            vg.addLogicalVolume(lv);
                            lvName = null; // Reset so that we can deal with this LV.
                        }

                        lvName = matcher.group(VALUE_GROUP);
                    }

                } else {
                    matcher = LV_SIZE_PATTERN.matcher(line);
                    if (matcher.matches() ) {// Found the logical volume size.
                        // lvName is set only while vg is non-null and is cleared on every new VG
                        // line, so vg is non-null in the else branch.
                        if (lvName == null) {
                            errors.put(i, MISSING_LV_NAME);
                        } else {
                            String lvSize = matcher.group(VALUE_GROUP);
    
                            // The size is in megabytes as printed. A digit string beyond the int
                            // range makes parseInt throw NumberFormatException, which stops the
                            // parse.
                            VsLogicalVolume lv = new VsLogicalVolume(lvName, vg.getName(),
                                    Integer.parseInt(lvSize));
    
                            logicalVolumes.add(lv);
                            vg.addLogicalVolume(lv);
                            lvName = null; // Reset so that we're ready for the next LV.
                        }

                    } else {
                        matcher = PV_NAME_PATTERN.matcher(line);
                        if (matcher.matches()) {// Found physical volume
                            // A PV line that comes before any VG Name line is recorded as an error
                            // and belongs to no group.
                            if (vg == null) {
                                errors.put(i, MISSING_VG_NAME_FOR_PV);
                            } else {
                                String pvName = matcher.group(VALUE_GROUP);
                                VsPhysicalVolume pv = new VsPhysicalVolume(pvName, vg.getName());
                                physicalVolumes.add(pv);
                                vg.addPhysicalVolume(pv);
                            }
                        }

                    }
                } 
            }
        }
        
        if (lvName != null) { // We didn't find the size of the last LV
            errors.put(stdoutLines.length - 1, MISSING_LV_SIZE + lvName);
            VsLogicalVolume lv = new VsLogicalVolume(lvName, vg.getName(), 0);

            logicalVolumes.add(lv);
            vg.addLogicalVolume(lv);
        }

        logErrors(errors, stdoutLines);

        // 0 means the output parsed cleanly and 1 means at least one line was flagged; getData
        // uses -1 for missing lists.
        return errors.size() == 0 ? 0 : 1;
    }
}
