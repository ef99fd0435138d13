// Stand-in for the missing framework class VsDeviceUtilization: the read+write bandwidth of one disk or LAN device.
package com.hp.vse.datamgr.wbem;

/**
 * The utilization of one I/O device: its id, hardware path, read+write rate and maximum rate.
 */
public class VsDeviceUtilization {

    private final String id;
    private final String hwPath;
    private final int rw;
    private final int maxRw;

    /** Creates the utilization of a device. */
    public VsDeviceUtilization(String id, String hwPath, int rw, int maxRw) {
        this.id = id;
        this.hwPath = hwPath;
        this.rw = rw;
        this.maxRw = maxRw;
    }

    /** Returns the device id, e.g. {@code /dev/lan0}. */
    public String getId() {
        return id;
    }

    /** Returns the hardware path, e.g. {@code 0/0/1/0.1.0}. */
    public String getHwPath() {
        return hwPath;
    }

    /** Returns the read+write rate. */
    public int getRw() {
        return rw;
    }

    /** Returns the maximum read+write rate. */
    public int getMaxRw() {
        return maxRw;
    }
}
