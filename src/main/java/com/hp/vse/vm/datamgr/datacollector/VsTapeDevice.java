/*
 * Reuses the disk model for tapes: use is fixed as unused, use detail stays empty, and size holds
 * the invalid marker.
 */
package com.hp.vse.vm.datamgr.datacollector;

public class VsTapeDevice extends VsDiskDevice {

    public VsTapeDevice(final String[] hwpaths, final String[] dsfs,
            final String description) {
        super(hwpaths, dsfs, USE_UNUSED, null, null, description);
    }

    public String getChanger() {
        String changer = null;

        return changer;
    }
}
