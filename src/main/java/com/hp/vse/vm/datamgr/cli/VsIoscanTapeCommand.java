/*
 * Collects tape devices through the shared storage parser, creating a fresh tape record for each
 * entry instead of matching existing ones. Every entry gets passthrough lookups and a base name
 * recorded for its path. The fallback SCSI type is the one marked HBA_PSCSI_TAPE, and legacy
 * character names are recognized by /rmt/.
 */
package com.hp.vse.vm.datamgr.cli;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.model.VsInet;
import com.hp.vse.vm.datamgr.datacollector.VsPciStorageDevice;
import com.hp.vse.vm.datamgr.datacollector.VsTapeDevice;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Encapsulates the ioscan command for creating a
 * list of tape devices.
 */
public class VsIoscanTapeCommand extends VsIoscanStorageCommand<VsTapeDevice>
{

    /**
     * Runs the ioscan command for tape devices on specified host.
     *
     * @return tape device info for specified host, or an empty list on failure
     */
    public static List<VsTapeDevice> getTapeDevices(VsInet inet, VsWbemUserPassword creds,
            List<VsPciStorageDevice> adaptors, Set<String> cdfs,
            Map<String, String> dsfMap, Map<String, String> hwpathMap)
    {
        try {
            VsIoscanTapeCommand command = new VsIoscanTapeCommand(inet, creds, adaptors, hwpathMap,
                cdfs, dsfMap);
            return command.getData();
        } catch (VsCollectionException e) {
            return Collections.emptyList();
        }
    }

    protected String getLegacyCharKey()
    {
        return "/rmt/";
    }

    protected static List<VsTapeDevice> parseIoscanTape(String[] lines,
            List<VsPciStorageDevice> adaptors, Set<String> cdfs,
            Map<String, String> dsfMap)
    {
        // Parses given lines without a host; no hardware path map is supplied.
        VsIoscanTapeCommand command = new VsIoscanTapeCommand(null, null, adaptors, null, cdfs, dsfMap);
        return command.parse(lines);
    }

    VsIoscanTapeCommand(VsInet inet, VsWbemUserPassword creds,
            List<VsPciStorageDevice> adaptors, Map<String, String> hwpathMap,
            Set<String> charDeviceFiles, Map<String, String> dsfMap)
    {
        super(inet, creds, adaptors, hwpathMap, charDeviceFiles, dsfMap);
    }

    protected boolean hasPassthroughDsf(int scsiType)
    {
        return true;
    }

    protected boolean collectBaseDsfNames() {
        return true;
    }

    protected int getDatasetId() {
        return 14;
    }

    protected int getDefaultDeviceType(String scsiBytes)
    {
        return 1; // HBA_PSCSI_TAPE
    }

    /**
     * The reluctant group takes everything before the final BEST: "0mBEST" gives "0m", while for
     * "tape1_BEST" the legacy pattern gives "tape1_" and the agile pattern gives "tape1".
     */
    private static final Pattern legacyTapeDsf = Pattern.compile("(.+?)BEST$");
    private static final Pattern agileTapeDsf = Pattern.compile("(.+?)_BEST$");

    protected String getBaseName(String dsf) {
        return getBaseName(dsf, legacyTapeDsf);
    }

    protected String getAgileBaseName(String dsf) {
        return getBaseName(dsf, agileTapeDsf);
    }

    private String getBaseName(String dsf, Pattern pattern) {
        String tail = super.getBaseName(dsf);
        Matcher matcher = pattern.matcher(tail);
        // A tail not ending in BEST gives the empty string, which parseEntry treats as no base
        // name, so that DSF is still listed but gets no agile replacement, base name or
        // passthrough lookups.
        return matcher.matches() ? matcher.group(1) : "";
    }

    protected VsTapeDevice getDevice(String hwPath, String description) {
        // Never returns null, so every header with enough fields yields a tape record holding only
        // this one hardware path.
        return new VsTapeDevice(new String[] {hwPath}, new String[0], description);
    }

}
