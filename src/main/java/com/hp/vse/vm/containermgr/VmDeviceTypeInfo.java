package com.hp.vse.vm.containermgr;

import com.hp.mof.hpvm.HPVM_Host;

/**
 * This class represents the information in the HPVM_DeviceTypeInfo structure.  It
 * associates a particular disk/drive with it's device types, both for the host/phyical
 * drive and the guest device, as well as the wwid.
 */
public class VmDeviceTypeInfo implements HPVM_Host, Comparable<VmDeviceTypeInfo> {

    private String cdsf;
    private boolean validData;
    private String wwid;
    private int wwidType;
    private int devtype;        // Host's Physical device type.
    private int gdevtype;       // Guest's Device type.

    /**
     * Construct a new device type info object.  Once instantiated, this class
     * represents passive immutable data.
     * 
     * @param cdsf
     * @param validData
     * @param wwid
     * @param wwidType
     * @param devtype
     * @param gdevtype
     */
    public VmDeviceTypeInfo(String cdsf, boolean validData, String wwid, int wwidType,
            int devtype, int gdevtype) {
        this.cdsf = cdsf;
        this.validData = validData;
        this.wwid = wwid;
        this.wwidType = wwidType;
        this.devtype = devtype;
        this.gdevtype = gdevtype;
    }

    public boolean isBurner() {
    	return hasData() && getGuestDeviceType() == 8;
    }
    
    public String getCdsf() {
        return cdsf;
    }

    public boolean hasData() {
        return validData;
    }
    
    public String getWwid() {
        return wwid;
    }

    public int getWWIDType() {
    	return wwidType;
    }

    public int getHostResourceType() {
        return devtype;
    }

    public int getGuestDeviceType() {
        return gdevtype;
    }

    /**
     * Compare two VmDeviceTypeInfo, based upon CDSF.
     * 
     * @param o object to compare to.
     * @return negative, positive or zero depending upon the lexicographical ordering
     * 			of the CDSFs.
     */
    public int compareTo(VmDeviceTypeInfo o) {
        return cdsf.compareTo(o.getCdsf());
    }

}
