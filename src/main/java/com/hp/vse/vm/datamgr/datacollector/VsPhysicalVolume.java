package com.hp.vse.vm.datamgr.datacollector;

/**
 * Holds a physical volume's device ID and volume group name exactly as given. Neither is checked
 * for null, and toString prints a null as "null".
 */
public class VsPhysicalVolume {

    private String id;

    private String vgname;

    /**
     * Constructor.
     * 
     * @param id
     *            - device id for this PV.
     * @param vgname
     *            - Volume group name (possibly empty).
     */
    public VsPhysicalVolume(String id, String vgname) {
        this.id = id;
        this.vgname = vgname;
    }

    /**
     * Return the device id for this physical volume.
     * 
     * @return
     */
    public String getDeviceID() {
        return id;
    }

    /**
     * Return the volume group for this physical volume, this may be empty
     * (indicates unused).
     * 
     * @return
     */
    public String getVolumeGroupName() {
        return vgname;
    }

    /**
     * Create a string representation of this PV, mostly useful for debugging.
     * Will print 'key' fields of this object.
     * 
     * @return
     */
    public String toString() {

        StringBuffer str = new StringBuffer();
        str.append("[");
        str.append("Device ID:    ");
        str.append(getDeviceID());
        str.append("\nVG name:      ");
        str.append(getVolumeGroupName());
        str.append("]");
        return str.toString();
    }
}
