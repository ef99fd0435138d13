/*
 * Extends the PCI device bean with the network state of a LAN card: interface names, card index,
 * MAC address, link status and aggregate membership. Every string field starts as EMPTY, and each
 * setter ignores null, so the string getters never return null. getApaName is the only accessor
 * that can return null, and it combines the membership flag with the IP interface name. toString
 * prints the base PCI fields first and then these LAN fields.
 */
package com.hp.vse.vm.datamgr.datacollector;

/**
 * Contains a LAN card's mac address, its interface names, its card number, and
 * its up/down status.
 */

public class VsPciLanDevice extends VsPciIODevice {

    /**
     * Shared default for the string fields; getApaName compares against it to detect an IP
     * interface name that was never set.
     */
    private static final String EMPTY = "";

    private String netInterface = EMPTY;

    private String cardIndexNumber = EMPTY;

    private String netInterfaceForIP = EMPTY;

    private String macAddress = EMPTY;

    private boolean isUp = false;

    /**
     * Set only through setBelongsToApa; while false, getApaName returns null whatever the
     * interface names hold.
     */
    private boolean isApaComponent = false;

    /**
     * Constructor
     * 
     * @param description
     * @param driver
     * @param deviceID
     * @param clazz
     * @param hwPath
     */
    public VsPciLanDevice(final String description, final String driver,
            final String deviceID, final String clazz, final String hwPath) {
        super(description, driver, deviceID, clazz, hwPath);
    }

    public void setCardIndexNumber(final String cid) {
        if (null != cid) {
            this.cardIndexNumber = cid;
        }
    }

    public String getCardIndexNumber() {
        return this.cardIndexNumber;
    }

    public void setNetInterface(final String ni) {
        if (null != ni) {
            this.netInterface = ni;
        }
    }

    public String getNetInterface() {
        return this.netInterface;
    }

    public void setNetInterfaceForIP(final String nii) {
        if (null != nii) {
            this.netInterfaceForIP = nii;
        }
    }

    public String getNetInterfaceForIP() {
        return this.netInterfaceForIP;
    }

    public void setMACAddress(final String ma) {
        if (null != ma) {
            this.macAddress = ma;
        }
    }

    public String getMACAddress() {
        return this.macAddress;
    }

    public boolean isUp() {
        return this.isUp;
    }

    public void setIsUp(boolean status) {
        this.isUp = status;
    }

    public void setBelongsToApa(boolean componentStatus) {
        this.isApaComponent = componentStatus;
    }

    /**
     * Returns null unless setBelongsToApa(true) was called and netInterfaceForIP holds a non-empty
     * name; otherwise it returns that name.
     */
    public String getApaName() {

        String apaName = null;
        if (this.isApaComponent) {
            apaName = getNetInterfaceForIP();
            // This call cannot hit null, because the field starts as EMPTY and its setter refuses
            // null.
            if (apaName.equals(EMPTY)) {
                apaName = null;
            }
        }

        return apaName;
    }

    /**
     * Returns this VsPciLanDevice's macaddress, net interface, card index
     * number, net interface for IP, and up/down status.
     * 
     * @return String
     */
    public String toString() {
        StringBuffer str = new StringBuffer();
        // The output holds two bracketed blocks: the base PCI fields, then the LAN fields.
        str.append(super.toString());
        str.append("[\n");
        str.append("MACAddress:          ");
        str.append(this.getMACAddress());
        str.append("\nNetInterface:        ");
        str.append(this.getNetInterface());
        str.append("\nCardIndexNumber:     ");
        str.append(this.getCardIndexNumber());
        str.append("\nNetInterfaceForIP:   ");
        str.append(this.getNetInterfaceForIP());
        str.append("\nStatus:              ");
        str.append(this.isUp() ? "Up" : "Down");
        str.append("]");
        return str.toString();
    }
}
