package com.hp.vse.vm.datamgr.datacollector;

/**
 * Holds one logical volume's device ID, volume group and size as given.
 */
public class VsLogicalVolume {

    private String id;

    private String vgname;

    private String charDeviceFile;

    private int lvSize = 0;

    /**
     * Constructor.
     * 
     * @param id
     *            - Device ID for this LV.
     * @param vgname
     *            - Volume group name assigned to this LV.
     * @param lvSize
     *            - Logical volume size.
     */
    public VsLogicalVolume(String id, String vgname, int lvSize) {
        this.id = id;
        this.vgname = vgname;
        this.lvSize = lvSize;
        // The character device file puts "r" before the last path segment, so "/dev/vg01/lvol1"
        // gives "/dev/vg01/rlvol1". An ID with no "/" leaves it null. A null ID throws
        // NullPointerException here.
        int lastSlashIndex = id.lastIndexOf("/");
        if (lastSlashIndex >= 0)
            this.charDeviceFile = id.substring(0, lastSlashIndex + 1) + "r"
                    + id.substring(lastSlashIndex + 1);
    }

    /**
     * Return device ID assigned to this LV.
     * 
     * @return
     */
    public String getDeviceID() {
        return id;
    }

    /**
     * Return volume group name assigned to this LV.
     * 
     * @return
     */
    public String getVolumeGroupName() {
        return vgname;
    }

    /**
     * Return the character device file for this LV.
     * 
     * @return
     */
    public String getCharDeviceFile() {
        return charDeviceFile;
    }

    /**
     * returns the size of LV
     * 
     * @return
     */
    public int getSize() {
        return lvSize;
    }

    /**
     * Create a string representation of this LV, mostly useful for debugging.
     * Will print 'key' fields of this object.
     * 
     * @return
     */
    public String toString() {

        StringBuffer str = new StringBuffer();
        str.append("[");
        str.append("Device ID:    ");
        str.append(getDeviceID());
        str.append("\n VG name:      ");
        str.append(getVolumeGroupName());
        str.append("\n Device file:  ");
        str.append(getCharDeviceFile());
        str.append("\n LV size:      ");
        str.append(getSize());
        str.append("]");
        return str.toString();
    }
}
