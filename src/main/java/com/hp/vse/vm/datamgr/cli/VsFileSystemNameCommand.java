package com.hp.vse.vm.datamgr.cli;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.model.VsInet;

import java.util.ArrayList;
import java.util.List;

/**
 * VsFileSystemNameCommand retrieves the list of filesystem mount points.
 *
 */
public class VsFileSystemNameCommand extends VsInternalDataCommand<List<String>> {

    private static final String SLASH = "/";

    VsFileSystemNameCommand(VsInet inet, VsWbemUserPassword creds) {
        super(inet, creds);
    }

    /**
     * Returns the list of filesystem mount points.
     *
     * @param inet The InetAddress to use for the session
     * @param creds The VsWbemUserPassword to use for authentication
     * @param fileName The parameter passed to the command
     *
     * @return A list of filesystem mount points, or null if the command failed.
     */
    public static List<String> getMountPoints(VsInet inet,
                                              VsWbemUserPassword creds,
                                              String fileName)
            throws VsCollectionException {

        VsFileSystemNameCommand command = new VsFileSystemNameCommand(inet,
                                                                      creds);
        return command.getData(fileName);
    }

    @Override
    protected int getDatasetId() {
        return 12;
    }

    /**
     * Parses the mount point output, skipping lines that do not start with a slash.
     *
     * @param lines The tool's output
     *
     * @return list of the filesystem mount points.
     */
    @Override
    protected List<String> parse(String[] lines) {
        // Lines are trimmed before the slash test, so indented mount points are still accepted.
        ArrayList<String> mountPoints = new ArrayList<String>(lines.length);
        for (int i = 0; i < lines.length; i++) {
            String entry = lines[i];
            // Null, blank and non-slash lines are skipped.
            if (entry != null) {
                entry = entry.trim();
                if ( (entry.length() != 0) && entry.startsWith(SLASH)) {
                    // The limit of 2 stops at the first whitespace run, so "/home  more text"
                    // yields "/home". Duplicates are kept.
                    String[] fields = entry.split(WHITESPACE, 2);
                    mountPoints.add(fields[0]);
                }
            }
        }

        return mountPoints;
    }

}
