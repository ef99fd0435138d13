package com.hp.vse.vm.datamgr.datacollector;

import com.hp.vse.util.log.VsLog;

/**
 * This class provides a bean to represent a PCI Device. It contains
 * fields for the Description, DeviceID, Class, DriverName and Hardware Path of
 * the device.
 */
public class VsPciIODevice {

    // Data Members
    private static final VsLog LOG = VsLog.getInstance(VsPciIODevice.class);

    /**
     * Every field defaults to "" and the setters ignore null. So the getters never return null,
     * and isLan and isStorage can call equals without a null check.
     */
    private String description = "";

    private String driverName = "";

    private String deviceID = "";

    private String deviceClass = ""; // IO device class, e.g. "lan" or "ext_bus"

    private String hwPath = "";

    public static final String LAN_PCI_DEVICE_CLASS = "lan";

    public static final String STORAGE_PCI_DEVICE_CLASS = "ext_bus";

    /**
     * Simple constructor
     * 
     * @param description
     *            The device description
     * @param dn
     *            The Driver Name
     * @param deviceID
     *            Device deviceID
     * @param deviceClass
     *            The class of device
     * @param hwPath
     *            The Hardware Path name
     */
    public VsPciIODevice(final String description, final String dn,
            final String deviceID, final String deviceClass, final String hwPath) {
        setDescription(description);
        setDriverName(dn);
        setDeviceID(deviceID);
        setDeviceClass(deviceClass);
        setHwPath(hwPath);
    }

    private void setDescription(final String desc) {
        if (null != desc) {
            description = desc;
        }
    }

    private void setDriverName(final String dn) {
        if (null != dn) {
            driverName = dn;
        }
    }

    private void setDeviceID(final String id) {
        if (null != id) {
            // Each ID is logged, including a null one. After a null ID the field keeps "".
            LOG.log("id == " + id);
            deviceID = id;
        } else {
            LOG.log("id == null");
        }
    }

    private void setDeviceClass(final String dc) {
        if (null != dc) {
            deviceClass = dc;
        }
    }

    private void setHwPath(final String hwP) {
        if (null != hwP) {
            hwPath = hwP;
        }
    }

    /**
     * 
     * @return True if device is a LAN card.
     */
    public boolean isLan() {
        // Exact, case-sensitive match against "lan".
        if (this.getDeviceClass().equals(LAN_PCI_DEVICE_CLASS)) {
            return true;
        }
        return false;
    }

    /**
     * 
     * @return True if the device is a storage card.
     */
    public boolean isStorage() {
        if (this.getDeviceClass().equals(STORAGE_PCI_DEVICE_CLASS)) {
            return true;
        }
        return false;
    }

    /**
     * Looks at the PCI class and tells if the card is a LAN card.
     * 
     * @param pciClass
     * @return True is this card is a LAN card.
     */
    public static boolean isLan(final String pciClass) {
        // pciClass must not be null, since equals is called on it.
        if (pciClass.equals(LAN_PCI_DEVICE_CLASS)) {
            return true;
        }
        return false;
    }

    /**
     * Looks at the PCI class and tells if the card is a HBA card.
     * 
     * @param pciClass
     * @return True is this card is a HBA card.
     */
    public static boolean isStorage(final String pciClass) {
        // pciClass must not be null. The match is exact against "ext_bus".
        if (pciClass.equals(STORAGE_PCI_DEVICE_CLASS)) {
            return true;
        }
        return false;
    }

    public String getDescription() {
        return description;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getDeviceClass() {
        return deviceClass;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getHwPath() {
        return hwPath;
    }

    /**
     * Puts the fields of PCI device into a string.
     * 
     * @return THe fields of the PCI device in a String.
     */
    public String toString() {
        StringBuffer str = new StringBuffer();
        str.append("[\n");
        str.append("Description: ");
        str.append(this.getDescription());
        str.append("\nDeviceID: ");
        str.append(this.getDeviceID());
        str.append("\nClass: ");
        str.append(this.getDeviceClass());
        str.append("\nDriverName: ");
        str.append(this.getDriverName());
        str.append("\nHwPath: ");
        str.append(this.getHwPath());
        str.append("]");

        return str.toString();

    }
}
