/*
 * Presents a guest capabilities WBEM result as typed values. The constructor only stores a
 * non-null result. Every getter reads its property on each call, so nothing is cached, and each
 * read passes a default to use when the property is absent. Two numeric codes are turned into text
 * through the PropertyStrings tables, the two dynamic-memory checks share one array scan, and the
 * string-array getters share a helper that turns lookup failures into null. toString puts most of
 * these reads into one line.
 */
package com.hp.vse.vm.datamgr.datacollector;

import com.hp.mof.Mof_t;
import com.hp.mof.PropertyStrings;
import com.hp.mof.hpvm.HPVM_GuestCapabilities;
import com.hp.vse.datamgr.wbem.util.VsWbemResult;
import com.hp.vse.exception.VsInvalidPropertyTypeException;
import com.hp.vse.exception.VsObjectCreationException;
import com.hp.vse.exception.VsPropertyNotFoundException;

import java.util.Arrays;

/**
 * Encapsulates a V!VM guest capabilities.
 * 
 * 
 */
public class VsVmGuestCapabilities implements HPVM_GuestCapabilities {

    /**
     * Constructs and object from a <code>VsWbemResult</code>
     * 
     * @param result
     *            The result container
     * @throws com.hp.vse.exception.VsObjectCreationException
     *             data validation failed
     */
    public VsVmGuestCapabilities(final VsWbemResult result)
            throws VsObjectCreationException {
        // Only null is rejected; no property is checked, so a result with no properties at all
        // still builds and every getter returns its default.
        if (null == result) {
            throw new VsObjectCreationException();
        }
        myWbemData = result;
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_GuestCapabilities#getElementName()
     */
    public String getElementName() {
        return myWbemData.getString("ElementName", "?");
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_GuestCapabilities#getGuestOSType()
     */
    public int getGuestOSType() {
        return myWbemData.getInt("GuestOSType", 0);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_GuestCapabilities#getGuestArchType()
     */
    public int getGuestArchType() {
        return myWbemData.getInt("GuestArchType", 0);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_GuestCapabilities#getMaximumPciBuses()
     */
    public int getMaximumPciBuses() {
        return myWbemData.getInt("MaximumPciBuses", 8);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_GuestCapabilities#getRecommendedMemory()
     */
    public long getRecommendedMemory() {
        // Memory values are longs; toString labels the recommended and minimum values in MB, so
        // the defaults 2048 and 512 print as 2048MB and 512MB.
        return myWbemData.getLong("RecommendedMemory", 2048);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_GuestCapabilities#getMinimumMemory()
     */
    public long getMinimumMemory() {
        return myWbemData.getLong("MinimumMemory", 512);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_GuestCapabilities#getMaximumMemory()
     */
    public long getMaximumMemory() {
        return myWbemData.getLong("MaximumMemory", 131072);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_GuestCapabilities#getRecommendedProcessors()
     */
    public int getRecommendedProcessors() {
        return myWbemData.getInt("RecommendedProcessors", 1);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_GuestCapabilities#getMaximumProcessors()
     */
    public int getMaximumProcessors() {
        return myWbemData.getInt("MaximumProcessors", 4);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_GuestCapabilities#supportsAnyDynamicMemory()
     */
    public boolean supportsAnyDynamicMemory() {
        // Delegates to the shared scan; for example, DynMemTypes of [3, 5] makes both this method
        // and the next true, while [3] makes only this one true.
        return supportsDynamicMemoryKind(3);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_GuestCapabilities#supportsOlstarDynamicMemory()
     */
    public boolean supportsOlstarDynamicMemory() {
        return supportsDynamicMemoryKind(5);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_GuestCapabilities
     */
    public boolean supportsDynamicMemoryKind(final int kind) {
        try {
            // A missing or mistyped DynMemTypes, or any other exception during the scan, is
            // swallowed and ends in false, the same answer as a list that lacks the kind.
            final int[] types = myWbemData.getIntArray("DynMemTypes");
            for (int i = 0; i < types.length; ++i) {
                if (types[i] == kind) {
                    return true;
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_GuestCapabilities#getGuestOSType_String()
     */
    public String getGuestOSType_String() {
        // Looks up the display text for the numeric OS type in the HPVM table keyed by class and
        // property name; a missing property is looked up as code 0.
        return PropertyStrings.get(Mof_t.HPVM, "HPVM_GuestCapabilities", "GuestOSType",
                getGuestOSType());
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_GuestCapabilities#getGuestArchType_String()
     */
    public String getGuestArchType_String() {
        return PropertyStrings.get(Mof_t.HPVM, "HPVM_GuestCapabilities", "GuestArchType",
                getGuestArchType());
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_GuestCapabilities
     */
    public boolean supportsAvio() {
        return myWbemData.getBoolean("SupportsAvio", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_GuestCapabilities
     */
    public boolean supportsOGM() {
        return myWbemData.getBoolean("SupportsOGM", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_GuestCapabilities
     */
    public String[] supportedAvioStoreGuestDeviceTypes() {
        // The AVIO store and LAN device lists are null when their property is absent or is not a
        // string array.
        return getStringArray("AvioStoreGuestDevices");
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_GuestCapabilities
     */
    public String[] supportedAvioLanGuestDeviceTypes() {
        return getStringArray("AvioLanGuestDevices");
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // Each field is read again from the result on every call, so missing properties show their
        // default values instead of making the call fail.
        return new StringBuilder()
                .append("[name=").append(getElementName())
                .append(" os=").append(getGuestOSType_String())
                .append(" arch=").append(getGuestArchType_String())
                .append(" buses=").append(getMaximumPciBuses())
                .append(" recMem=").append(getRecommendedMemory())
                .append("MB minMem=").append(getMinimumMemory()).append("MB")
                .append(" recCpu=").append(getRecommendedProcessors())
                .append(" maxCpu=").append(getMaximumProcessors())
                .append(" supportsAvio=").append(supportsAvio())
                .append(" supportedAvioStoreGuestDeviceTypes=").append(Arrays.toString(supportedAvioStoreGuestDeviceTypes()))
                .append(" supportedAvioLanGuestDeviceTypes=").append(Arrays.toString(supportedAvioLanGuestDeviceTypes()))
                .append("]")
                .toString();
    }

    private String[] getStringArray(final String propertyName) {
        try {
            // Both lookup failures become null instead of an exception, so callers such as
            // toString must handle null; Arrays.toString prints it as "null".
            return myWbemData.getStringArray(propertyName);
        } catch (VsPropertyNotFoundException ex) {
            return null;
        } catch (VsInvalidPropertyTypeException ex) {
            return null;
        }
    }

    /** Supporting data */
    private final VsWbemResult myWbemData;
}
