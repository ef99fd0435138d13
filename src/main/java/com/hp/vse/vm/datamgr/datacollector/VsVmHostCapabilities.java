/*
 * Exposes a host capabilities WBEM result as typed values: the element name, lists of backing
 * device kinds, many supports flags, and numeric limits for vswitch ports, VLAN ids and per-VM
 * store devices. The constructor only rejects a null result. Each getter reads its property on
 * every call, with false as the default for flags and the class constants as the defaults for
 * limits. The string-array getters go through one helper that maps lookup failures to null, and
 * toString reads nearly all the getters into a single bracketed line.
 */
package com.hp.vse.vm.datamgr.datacollector;

import com.hp.mof.hpvm.HPVM_HostCapabilities;
import com.hp.vse.datamgr.wbem.util.VsWbemResult;
import com.hp.vse.exception.VsInvalidPropertyTypeException;
import com.hp.vse.exception.VsObjectCreationException;
import com.hp.vse.exception.VsPropertyNotFoundException;

import java.util.Arrays;

/**
 * Representation of host capabilities <br>
 * 
 * 
 */
public class VsVmHostCapabilities implements HPVM_HostCapabilities {

    /**
     * Fallback for getMaxVSwitchPorts when the result has no MaxVSwitchPorts value.
     */
    public static final long DEFAULT_MAX_VSWITCH_PORT = 99;
    /**
     * Fallbacks for getVLanDefaultID and getVLanMaxID, so a host that reports no VLAN data still
     * yields the range 1 to 4094.
     */
    public static final long DEFAULT_VLAN_ID = 1;
    public static final long DEFAULT_MAX_VLAN_ID = 4094;

    /**
     * Per-VM store device limits used when the host reports none; a host lacking both properties
     * gives 0 AVIO and 30 VIO store devices.
     */
    public static final long DEFAULT_MAX_AVIO_STORE_DEVICES_PER_VM = 0;
    public static final long DEFAULT_MAX_VIO_STORE_DEVICES_PER_VM = 30;

    /**
     * Instantiate with wbem query results.
     * 
     * @param result
     *            The result container
     * @throws com.hp.vse.exception.VsObjectCreationException
     *             Invalid data passed in the constructor resulting in an
     *             incomplete object
     */
    public VsVmHostCapabilities(final VsWbemResult result)
            throws VsObjectCreationException {
        // Only null is checked; the result's class name is not validated here, so any non-null
        // result is accepted.
        if (null == result) {
            throw new VsObjectCreationException();
        }

        myWbemData = result;
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#getElementName()
     */
    public String getElementName() {
        // The empty string is the default name, which toString prints as "[name= ...".
        return myWbemData.getString("ElementName", "");
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportedSerialBackingDevices()
     */
    public String[] supportedSerialBackingDevices() {
        // Returns null rather than an empty array when BackingSerialDevices is absent or has the
        // wrong type.
        return getStringArray("BackingSerialDevices");
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportedNetworkBackingDevices()
     */
    public String[] supportedNetworkBackingDevices() {
        return getStringArray("BackingNetworkDevices");
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportedStorageBackingDevices()
     */
    public String[] supportedStorageBackingDevices() {
        return getStringArray("BackingStorageDevices");
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportsLocalVswitch()
     */
    public boolean supportsLocalVswitch() {
        // Each boolean capability getter defaults to false, so a host that omits a flag is treated
        // as lacking that capability.
        return myWbemData.getBoolean("SupportsLocalVSwitch", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportsApaVswitch()
     */
    public boolean supportsApaVswitch() {
        return myWbemData.getBoolean("SupportsApaVSwitch", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportsVswitchVLan()
     */
    public boolean supportsVswitchVLan() {
        return myWbemData.getBoolean("SupportsVSwitchVLan", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportsGuestVLan()
     */
    public boolean supportsVmVLan() {
        // The property read here is SupportsGuestVLan, which toString also labels
        // supportsGuestVLan.
        return myWbemData.getBoolean("SupportsGuestVLan", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportsDistributedGuestManagement()
     */
    public boolean supportsDistributedVmManagement() {
        return myWbemData.getBoolean("SupportsDistributedGuestManagement",
                false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportsDirectIO()
     */
    public boolean supportsDirectIO() {
        return myWbemData.getBoolean("SupportsDirectIO", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportsAttachedTape()
     */
    public boolean supportsAttachedTape() {
        return myWbemData.getBoolean("SupportsAttachedTape", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportsAttachedChanger()
     */
    public boolean supportsAttachedChanger() {
        return myWbemData.getBoolean("SupportsAttachedChanger", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportsAttachedBurner()
     */
    public boolean supportsAttachedBurner() {
        return myWbemData.getBoolean("SupportsAttachedBurner", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportsDynamicAddIoDevices()
     */
    public boolean supportsDynamicAddIoDevices() {
        // The dynamic add, delete and replace-media flags are three separate properties, and each
        // falls back to false on its own.
        return myWbemData.getBoolean("SupportsDynamicAddIODevices", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportsDynamicDeleteIoDevices()
     */
    public boolean supportsDynamicDeleteIoDevices() {
        return myWbemData.getBoolean("SupportsDynamicDeleteIODevices", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportsDynamicReplaceMedia()
     */
    public boolean supportsDynamicReplaceMedia() {
        return myWbemData.getBoolean("SupportsDynamicReplaceMedia", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportsDistributedGuests()
     */
    public boolean supportsDistributedVms() {
        // SupportsDistributedGuests is a separate property from the distributed management flag
        // above, so one can be true while the other is false.
        return myWbemData.getBoolean("SupportsDistributedGuests", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportsEnhancedGuestStatus
     *      ()
     */
    public boolean supportsEnhancedVmStatus() {
        // SupportsEnhancedGuestStatus is exposed under the Vm name and printed in toString as
        // supportsEnhancedVmStatus.
        return myWbemData.getBoolean("SupportsEnhancedGuestStatus", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#getMaxVSwitchPorts()
     */
    public long getMaxVSwitchPorts() {
        // Limits are read as longs; when MaxVSwitchPorts is absent the result is
        // DEFAULT_MAX_VSWITCH_PORT, 99.
        return myWbemData.getLong("MaxVSwitchPorts", DEFAULT_MAX_VSWITCH_PORT);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#getVLanDefaultID()
     */
    public long getVLanDefaultID() {
        return myWbemData.getLong("VLanDefaultID", DEFAULT_VLAN_ID);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#getVLanMaxID()
     */
    public long getVLanMaxID() {
        // VLanMaxID and VLanDefaultID are read separately, so one may come from the host while the
        // other falls back; for example, a host that gives only VLanMaxID 100 yields the range 1
        // to 100.
        return myWbemData.getLong("VLanMaxID", DEFAULT_MAX_VLAN_ID);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportsNonInteractiveQOption
     *      ()
     */
    public boolean supportsNonInteractiveQOption() {
        return myWbemData.getBoolean("SupportsNonInteractiveQOption", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportsAvio()
     */
    public boolean supportsAvio() {
        // SupportsAvio here is the host-level flag; the guest capability and LAN device objects
        // give their own answers.
        return myWbemData.getBoolean("SupportsAvio", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportsAvioLanLocalnet
     *      ()
     */
    public boolean supportsAvioLanLocalnet() {
        return myWbemData.getBoolean("SupportsAvioLanLocalnet", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportsPPAinfo
     *      ()
     */
    public boolean supportsPPAinfo() {
        return myWbemData.getBoolean("SupportsPPAinfo", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportedAvioBackDeviceTypes
     *      ()
     */
    public String[] supportedAvioBackDeviceTypes() {
        // AvioBackDevices follows the same null-on-failure rule as the backing device lists.
        return getStringArray("AvioBackDevices");
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportsMaxMinVcpu
     *      ()
     */
    public boolean supportsMaxMinVcpu() {
        // This flag and the two after it are read like the others but are left out of toString.
        return myWbemData.getBoolean("SupportsMaxMinVcpu", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportsEntitlementCapping
     *      ()
     */
    public boolean supportsEntitlementCapping() {
        return myWbemData.getBoolean("SupportsEntitlementCapping", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#supportsGracefulStopTimeout
     *      ()
     */
    public boolean supportsGracefulStopTimeout() {
        return myWbemData.getBoolean("SupportsGracefulStopTimeout", false);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#getMaxAvioStoreDevices()
     */
    public long getMaxAvioStoreDevices() {
        // A host without MaxAvioStoreDevices reports 0 here, while a host without
        // MaxVioStoreDevices reports 30 from the next getter.
        return myWbemData.getLong("MaxAvioStoreDevices",
               DEFAULT_MAX_AVIO_STORE_DEVICES_PER_VM);
    }

    /**
     * @see com.hp.mof.hpvm.HPVM_HostCapabilities#getMaxVioStoreDevices()
     */
    public long getMaxVioStoreDevices() {
        return myWbemData.getLong("MaxVioStoreDevices",
               DEFAULT_MAX_VIO_STORE_DEVICES_PER_VM);
    }

    /**
     * Returns string representation of this object
     * 
     * @return string representation of this object
     */
    public String toString() {
        // Builds the text by calling each getter, so every property is looked up again; null
        // device lists print as "null" through Arrays.toString, and flags absent from the result
        // print as false.
        return "[name=" + getElementName()
                + " supportsLocalVswitch=" + supportsLocalVswitch()
                + " supportsApaVswitch=" + supportsApaVswitch()
                + " supportsVswitchVLan=" + supportsVswitchVLan()
                + " supportsGuestVLan=" + supportsVmVLan()
                + " supportsDistributedVmManagement="
                + supportsDistributedVmManagement()
                + " supportsDirectIO=" + supportsDirectIO()
                + " supportsDynamicAddIODevice="
                + supportsDynamicAddIoDevices()
                + " supportsDynamicDeleteIODevice="
                + supportsDynamicDeleteIoDevices()
                + " supportsDynamicReplaceMedia="
                + supportsDynamicReplaceMedia()
                + " supportsEnhancedVmStatus="
                + supportsEnhancedVmStatus()
                + " supportedSerialBackingDevices="
                + Arrays.toString(supportedSerialBackingDevices())
                + " supportedNetworkBackingDevices="
                + Arrays.toString(supportedNetworkBackingDevices())
                + " supportedStorageBackingDevices="
                + Arrays.toString(supportedStorageBackingDevices())
                + " supportsDistributedVms=" + supportsDistributedVms()
                + " maxVSwitchPorts=" + getMaxVSwitchPorts()
                + " vlanDefaultID=" + getVLanDefaultID()
                + " vlanMaxID=" + getVLanMaxID()
                + " supportsAvio=" + supportsAvio()
                + " supportsAvioLanLocalnet=" + supportsAvioLanLocalnet()
                + " supportsPPAinfo=" + supportsPPAinfo()
                + " supportedAvioBackDeviceTypes=" + Arrays.toString(
                        supportedAvioBackDeviceTypes())
                + " maxAvioStoreDevices=" + getMaxAvioStoreDevices()
                + " maxVioStoreDevices=" + getMaxVioStoreDevices()
                + "]";
    }

    private String[] getStringArray(final String propertyName) {
        try {
            // Both lookup exceptions are caught and turned into null; other runtime exceptions are
            // not caught here and reach the caller.
            return myWbemData.getStringArray(propertyName);
        } catch (VsPropertyNotFoundException ex) {
            return null;
        } catch (VsInvalidPropertyTypeException ex) {
            return null;
        }
    }

    /**
     * The wrapped query result, set once in the constructor, non-null from then on, and read by
     * every getter.
     */
    private final VsWbemResult myWbemData;

}
