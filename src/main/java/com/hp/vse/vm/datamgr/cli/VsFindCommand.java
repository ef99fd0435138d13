/*
 * Collects the output lines that begin with "/" into a set of character device file paths. Blank
 * or other lines are ignored, and repeated paths collapse into one entry.
 */
package com.hp.vse.vm.datamgr.cli;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.model.VsInet;

import java.util.HashSet;
import java.util.Set;

public class VsFindCommand extends VsInternalDataCommand<Set<String>> {
    private static final String LINESTART = "/";

    VsFindCommand(VsInet inet, VsWbemUserPassword creds) {

        super(inet, creds);
    }

    public static Set<String> getCharDeviceFiles(VsInet inet, VsWbemUserPassword creds)
            throws VsCollectionException {

        VsFindCommand command = new VsFindCommand(inet, creds);
        return command.getData();
    }

    @Override
    protected int getDatasetId() {
        return 9;
    }

    @Override
    protected Set<String> parse(String[] lines) {
        // Sized at twice the line count, so adding every line never forces a rehash.
        HashSet<String>  charDeviceFiles = new HashSet<String>(2 *lines.length);
        for (int i = 0; i < lines.length; i++) {
            String dev = lines[i];
            // A null line here would throw, since no null check precedes startsWith.
            if (dev.startsWith(LINESTART)) {
                charDeviceFiles.add(dev);
            }
        }
        return charDeviceFiles;
    }
}
