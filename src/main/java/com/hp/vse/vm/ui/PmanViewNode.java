/*
 * Exposes one host container's attributes to the user interface. It reads CPU, memory, device,
 * storage-mapping, capability and distributed-host data through static fetchers keyed by container
 * attributes, and builds lookups, filters and display strings from them. Storage restriction and
 * dependency checks go through the I/O device database attribute, and can translate device file
 * names between legacy and agile forms. Guest counts and a representative workload are not read
 * from attributes: callers push them in through updateAllocations and findAWorkload, and they keep
 * their last values until those methods run again. Supported guest types are built from the guest
 * capabilities attribute and cached in the node once a non-empty list has been read.
 */
package com.hp.vse.vm.ui;

import com.hp.vse.model.VsAssociation;
import com.hp.vse.model.VsContainer;
import com.hp.vse.model.VsContainerAttribute_t;
import com.hp.vse.model.VsMutableAttribute;
import com.hp.vse.model.VsMutableAttributeSet;
import com.hp.vse.model.VsWorkload;
import com.hp.vse.vm.containermgr.VmDeviceTypeInfo;
import com.hp.vse.vm.datamgr.VmContainerAttribute_t;
import com.hp.vse.vm.datamgr.datacollector.GWLMPolicyMapping;
import com.hp.vse.vm.datamgr.datacollector.VmFsInfo;
import com.hp.vse.vm.datamgr.datacollector.VmMSEServer;
import com.hp.vse.vm.datamgr.datacollector.VsAutochangerDevice;
import com.hp.vse.vm.datamgr.datacollector.VsDiskDevice;
import com.hp.vse.vm.datamgr.datacollector.VsLogicalVolume;
import com.hp.vse.vm.datamgr.datacollector.VsPciLanDevice;
import com.hp.vse.vm.datamgr.datacollector.VsPhysicalVolume;
import com.hp.vse.vm.datamgr.datacollector.VsTapeDevice;
import com.hp.vse.vm.datamgr.datacollector.VsVmDistributedHost;
import com.hp.vse.vm.datamgr.datacollector.VsVmGuestCapabilities;
import com.hp.vse.vm.datamgr.datacollector.VsVmHostCapabilities;
import com.hp.vse.vm.datamgr.datacollector.VsVmHostLanDevice;
import com.hp.vse.vm.datamgr.datacollector.VsVmIODevice;
import com.hp.vse.vm.datamgr.datacollector.VsVmIODeviceDB;
import com.hp.vse.vm.datamgr.datacollector.VsVmSwitch;
import com.hp.vse.vm.datamgr.datacollector.VsVxvmLogicalVolume;
import com.hp.vse.vm.datamgr.datacollector.VsVxvmPhysicalDisk;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public
class PmanViewNode extends ViewNode
{
    /**
     * Stands in for a guest whose OS is not given. getSupportedGuestType substitutes it for null
     * or empty names, and fetchSupportedGuestTypes registers a guest type under this name that
     * copies the hpux capabilities.
     */
    public static final String UNKNOWN_EXPECTED_OS = "?";

    /**
     * isHostLicensedForOnlineMigration compares the licensed attribute against this value, and
     * only an exact match counts as licensed.
     */
    public static final int HOST_OGM_LICENSED = 2; 
    /**
     * isHostEnabledForOnlineMigration compares the enabled attribute against this value, and only
     * an exact match counts as enabled.
     */
    public static final int HOST_OGM_ENABLED = 2; 

    /**
     * Built with the name-only constructor, so it carries the GuestType field defaults rather than
     * limits reported by any host.
     */
    public static GuestType HPUX = new GuestType ("hpux");

    // Composite view node attributes.
    // These need to be recalculated whenever any composite node
    // is added, deleted or modified.
    private int vmCount;
    /**
     * Both counters are rebuilt by updateAllocations. One guest can increment both if its local
     * and remote started checks are both true.
     */
    private int vmLocalStartedCount;
    private int vmRemoteStartedCount;
    // This is a representative workload for all VMs in the Pman.
    private VsWorkload aWorkload;
    /**
     * Add the vm attribute sets to the list of pman attributes to be fetched.
     */
    private void initialize()
    {
        // Builds a mutable set from the container's attribute set. It then adds an empty mutable
        // attribute for each VM attribute whose lookup returns null, so attributes already present
        // are left as they are.
        VsContainer container = getContainer();
        VsMutableAttributeSet attrSet = new VsMutableAttributeSet(container.getAttributeSet());
        Collection<VmContainerAttribute_t> vmattrs = VmContainerAttribute_t.getVmAttributes();
        for ( VmContainerAttribute_t attr : vmattrs )
        {
            if ( attrSet.getAttribute( attr ) == null )
                attrSet.putAttribute(new VsMutableAttribute(attr));
        }
    }

    public PmanViewNode(VsAssociation association, Locale locale)
    {
        super(association, locale);
        vmCount = 0;
        vmLocalStartedCount = 0;
        vmRemoteStartedCount = 0;
        aWorkload = null;

        // Runs after the counters are reset, and after super has received the association that
        // getContainer relies on.
        initialize();
    }

    /***********************************************************************
     *
     *  CPU information.
     *
     ***********************************************************************/

    /**
     * Return the number of CPUs on this Pman node.
     */
    public int getCpuCount()
    {
        // A zero or negative count from this attribute is shown as unknown by getDisplayCpuCount.
        return getIntAttribute( VmContainerAttribute_t.HPVM_PROCESSOR_COUNT );
    }
    /**
     * Return a displayable version of the number of CPUs on this node.
     */
    public String getDisplayCpuCount()
    {
        String cpuCountStr;
        int cpuCount = getCpuCount();

        // For example, a count of 4 displays as "4", while 0 displays as the localized
        // Unknown.value string.
        if ( cpuCount > 0 )
        {
            cpuCountStr = Integer.toString( cpuCount );
        }
        else
        {
            cpuCountStr = getBPVString("Unknown.value");
        }

        return cpuCountStr;
    }
    // CPU speed in MHz
    public float getCpuSpeed()
    {
        return getFloatAttribute( VmContainerAttribute_t.HPVM_PROCESSOR_SPEED );
    }
    // Formatted as String in MHz or GHz
    public String getDisplayCpuSpeed()
    {
        // The same speed is passed to formatCpuSpeed with flag 1 here and flag 0 in
        // getDisplayCpuSpeedInMHz. The flag alone selects between the two formats.
        return formatCpuSpeed( getCpuSpeed(), 1 );
    }
    public String getDisplayCpuSpeedInMHz ()
    {
        return formatCpuSpeed( getCpuSpeed(), 0 );
    }

    /**
     * Return the memory size in MB on this Pman node.
     */
    public int getMemSize()
    {
        return getIntAttribute( VmContainerAttribute_t.HPVM_MEMORY_SIZE );
    }
    /**
     * Return a displayable version of the memory size on this node.
     */
    public String getDisplayMemSize()
    {
        // Mirrors the CPU speed pair: flag 1 here and flag 0 in getDisplayMemSizeInMB, both
        // applied to the same attribute value.
        return formatMemSize( getMemSize(), 1 );
    }
    public String getDisplayMemSizeInMB()
    {
        return formatMemSize( getMemSize(), 0 );
    }
    //########## VM Attribute methods
    public int getVMCount() { return vmCount; }
    /**
     * These getters return the values from the last updateAllocations call, and 0 before the first
     * call.
     */
    public int getLocalStartedVMCount() { return vmLocalStartedCount; }
    public int getRemoteStartedVMCount() { return vmRemoteStartedCount; }


    /**
     * Held as a static, so one instance serves every node. Each call passes this node and the
     * attribute key, so the list comes from this node's attributes.
     */
    private static final ListFetcher<VsVmIODevice> ioFetcher = new ListFetcher<VsVmIODevice>();
    public List<VsVmIODevice> getIODevices ()
    {
        return ioFetcher.get (this, VmContainerAttribute_t.HPVM_IO_DEVICES);
    }
    // Get iodevices bound to the particular guest
    public List<VsVmIODevice> getIODevices (String guestUUID)
    {
        // Builds a new list on each call, holding the host's devices whose containing guest equals
        // guestUUID exactly. An unmatched UUID gives an empty list.
        ArrayList<VsVmIODevice> devices = new ArrayList<VsVmIODevice> ();
        List<VsVmIODevice> allDevices = getIODevices ();
        for (VsVmIODevice ioDevice : allDevices)
        {
            // equals is called on the device's guest value, so the comparison is case-sensitive.
            if (ioDevice.getContainingGuest ().equals (guestUUID))
                devices.add (ioDevice);
        }
        return devices;
    }
    public VsVmIODevice getIODevicesByDeviceID (String IODeviceID)
    {
        List<VsVmIODevice> allDevices = getIODevices ();
        // Returns the first device whose ID matches exactly. Returns null when there is no match
        // or when the device list is null.
        if ( allDevices != null )
        {
            for (VsVmIODevice ioDevice : allDevices)
            {
                if (ioDevice.getDeviceID ().equals(IODeviceID))
                    return ioDevice;
            }
        }
        return null;
    }
    /**
     * Get all network devices bound to the particular guest
     * @param guestUUID VM to get I&#47;O devices for
     * @return list of network devices for a particular guest.
     */
    public List<VsVmIODevice> getNetworkDevices (String guestUUID)
    {
        // Filters this guest's devices through isANetworkDevice and keeps their original order.
        ArrayList<VsVmIODevice> networkDevices = new ArrayList<VsVmIODevice> ();
        List<VsVmIODevice> iodevices = getIODevices (guestUUID);

        final Iterator<VsVmIODevice> ioIter = iodevices.iterator ();
        while (ioIter.hasNext ())
        {
            final VsVmIODevice deviceData = ioIter.next ();
            if (isANetworkDevice (deviceData))
                networkDevices.add (deviceData);
        }
        return networkDevices;
    }

    /**
     * Get all network devices bound to the particular HPVM
     * @return list of all network devices.
     */
    public List<VsVmIODevice> getNetworkDevices ()
    {
        // Same filter as the per-guest overload, but applied to every device on the host.
        ArrayList<VsVmIODevice> networkDevices = new ArrayList<VsVmIODevice> ();
        List<VsVmIODevice> iodevices = getIODevices ();

        for (VsVmIODevice deviceData : iodevices)
            if (isANetworkDevice (deviceData))
                networkDevices.add (deviceData);
        return networkDevices;
    }
    private boolean isANetworkDevice (VsVmIODevice device)
    {
        boolean result = false;
        // Guest device type 6 always counts as a network device. Type 2 counts only for adapter
        // types 9, 10 or 11. Every other combination returns false.
        switch (device.getGuestDeviceType ())
        {
        case 6:
            result = true;
            break;
        case 2:
            // Only some adapter types of this device type are network adapters
            switch (device.getGuestAdapterType ())
            {
            // The three cases fall through to the same assignment. Any other adapter value leaves
            // result false.
            case 9:
            case 10:
            case 11:
                result = true;
            }
            break;
        }
        return result;
    }

    private static final ListFetcher<VsVmSwitch> switchFetcher = new ListFetcher<VsVmSwitch>();
    public List<VsVmSwitch> getVSwitches ()
    {
        return switchFetcher.get (this, VmContainerAttribute_t.HPVM_SWITCHES);
    }
    public VsVmSwitch getVSwitch( String name )
    {
        List<VsVmSwitch> switches = getVSwitches();
        // Linear search by element name. Returns the first switch with an equal name, or null when
        // none matches.
        for( VsVmSwitch switchData : switches )
        {
            if ( switchData.getElementName().equals( name ) )
                return switchData;
        }
        return null;
    }

    public List<VsPciLanDevice> getPciLanDevices ()
    {
        return lanFetcher.get (this, VmContainerAttribute_t.PCI_LAN_DEVICES);
    }
    public VsPciLanDevice getPciLanDevice( String name )
    {
        List<VsPciLanDevice> devices = getPciLanDevices();
        for( VsPciLanDevice lanDevice : devices )
        {
            // Matches on the network interface name, returning the first equal device or null.
            if ( lanDevice.getNetInterface().equals( name ) )
                return lanDevice;
        }
        return null;
    }
    public List<VsPciLanDevice> getPciLanDevicesForInterface (String name)
    {
        // The result holds either the device whose interface name equals name, or the devices
        // whose APA name equals name. For example, with devices [m1 (APA x), m2 (APA x)] and name
        // x, the result is [m1, m2].
        ArrayList<VsPciLanDevice> matchingDevices = new ArrayList<VsPciLanDevice> (4);
        List<VsPciLanDevice> devices = getPciLanDevices();
        for( VsPciLanDevice lanDevice : devices )
        {
            // Case 1: if the LAN device for the netinterface name exists literally
            if ( lanDevice.getNetInterface().equals( name ) )
            {
                matchingDevices.add (lanDevice);
                // Stops the scan at the first literal match. Devices already added by APA name
                // stay in the list, and later devices are not examined.
                break;
            }
            // Case 2: if the member for an APA device
            String apaName = lanDevice.getApaName ();
            // Devices with a null APA name are skipped by this check.
            if (apaName != null && apaName.equals (name))
            {
                matchingDevices.add (lanDevice);
            }
        }
        return matchingDevices;
    }
    private static final ListFetcher<VsDiskDevice> diskFetcher = new ListFetcher<VsDiskDevice>();
    public List<VsDiskDevice> getDiskDevices ()
    {
        return diskFetcher.get (this, VmContainerAttribute_t.DISK_DEVICES);
    }
    private static final ListFetcher<VsTapeDevice> tapeFetcher = new ListFetcher<VsTapeDevice>();
    public List<VsTapeDevice> getTapeDevices ()
    {
        return tapeFetcher.get (this, VmContainerAttribute_t.TAPE_DEVICES);
    }
    private static final ListFetcher<VsAutochangerDevice> changerFetcher = new ListFetcher<VsAutochangerDevice>();
    public List<VsAutochangerDevice> getAutochangerDevices ()
    {
        return changerFetcher.get (this, VmContainerAttribute_t.AUTOCHANGER_DEVICES);
    }

    /**
     * This single map fetcher serves the legacy-to-agile, lunpath-to-hardware-path and
     * lun-to-hardware-path string maps. Each call passes its own attribute key.
     */
    private static final MapFetcher<String,String> stringMapFetcher = new MapFetcher<String,String>();
    public Map<String,String> getLegacyAgileDsfMap ()
    {
        return stringMapFetcher.get (this, VmContainerAttribute_t.LEGACY_AGILE_DSF_MAP);
    }
    /**
     * The values are lists, so one agile name can map to several legacy names.
     * isRestrictedStorageDevice tries each of them.
     */
    private static final MapFetcher<String,List<String>> stringMultimapFetcher = new MapFetcher<String,List<String>>();
    public Map<String,List<String>> getAgileLegacyDsfMap ()
    {
        return stringMultimapFetcher.get (this, VmContainerAttribute_t.AGILE_LEGACY_DSF_MAP);
    }
    public Map<String,String> getLegacyLunpathHwpathMap ()
    {
        return stringMapFetcher.get (this, VmContainerAttribute_t.LEGACY_LUNPATH_HWPATH_MAP);
    }
    public Map<String,String> getLegacyLunHwpathMap ()
    {
        return stringMapFetcher.get (this, VmContainerAttribute_t.LEGACY_LUN_HWPATH_MAP);
    }
    private static final MapFetcher<String,VsDiskDevice> diskMapFetcher = new MapFetcher<String,VsDiskDevice>();
    public Map<String,VsDiskDevice> getDsfDiskMap ()
    {
        return diskMapFetcher.get (this, VmContainerAttribute_t.DSF_DISK_MAP);
    }

    private static final MapFetcher<String,VsTapeDevice> tapeMapFetcher = new MapFetcher<String,VsTapeDevice>();
    public Map<String,VsTapeDevice> getDsfTapeMap ()
    {
        return tapeMapFetcher.get (this, VmContainerAttribute_t.DSF_TAPE_MAP);
    }

    private static final MapFetcher<String,VsAutochangerDevice> chgrMapFetcher = new MapFetcher<String,VsAutochangerDevice>();
    public Map<String,VsAutochangerDevice> getDsfChangerMap ()
    {
        return chgrMapFetcher.get (this, VmContainerAttribute_t.DSF_CHANGER_MAP);
    }

    private static final ListFetcher<VsVxvmLogicalVolume> vxvmLvolFetcher = new ListFetcher<VsVxvmLogicalVolume>();
    public List<VsVxvmLogicalVolume> getVxvmLogicalVolumes ()
    {
        return vxvmLvolFetcher.get (this, VmContainerAttribute_t.VXVM_LOGICAL_VOLUMES);
    }
    private static final ListFetcher<VsVxvmPhysicalDisk> vxvmPdFetcher = new ListFetcher<VsVxvmPhysicalDisk>();
    public List<VsVxvmPhysicalDisk> getVxvmPhysicalDisks ()
    {
        return vxvmPdFetcher.get (this, VmContainerAttribute_t.VXVM_PHYSICAL_DISKS);
    }
    private static final MapFetcher<String,List<VsVxvmLogicalVolume>> vxvmMapFetcher = new MapFetcher<String,List<VsVxvmLogicalVolume>>();
    public List<VsVxvmLogicalVolume> getVxvmLogicalVolumes (String vgName)
    {
        // Returns the volume list stored under the group name, or null when the name has no entry.
        // getDependents checks for that null before iterating.
        Map<String,List<VsVxvmLogicalVolume>> map = vxvmMapFetcher.get (this, VmContainerAttribute_t.VXVM_LV_MAP);
        return map.get (vgName);
    }
    private static final MapFetcher<String,Set<VsDiskDevice>> vgMapFetcher = new MapFetcher<String,Set<VsDiskDevice>>();
    public Map<String,Set<VsDiskDevice>> getVgDiskMap ()
    {
        return vgMapFetcher.get (this, VmContainerAttribute_t.VG_DISK_MAP);
    }
    private static final ListFetcher<VsLogicalVolume> lvolFetcher = new ListFetcher<VsLogicalVolume>();
    public List<VsLogicalVolume> getLvmLogicalVolumes ()
    {
        return lvolFetcher.get (this, VmContainerAttribute_t.LVM_LOGICAL_VOLUMES);
    }
    private static final ListFetcher<VsPhysicalVolume> pvolFetcher = new ListFetcher<VsPhysicalVolume>();
    public List<VsPhysicalVolume> getLvmPhysicalVolumes ()
    {
        return pvolFetcher.get (this, VmContainerAttribute_t.LVM_PHYSICAL_VOLUMES);
    }
    private static final MapFetcher<String,List<VsLogicalVolume>> lvmMapFetcher = new MapFetcher<String,List<VsLogicalVolume>>();
    public List<VsLogicalVolume> getLvmLogicalVolumes (String vgName)
    {
        Map<String,List<VsLogicalVolume>> map = lvmMapFetcher.get (this, VmContainerAttribute_t.LVM_LV_MAP);
        // Same lookup as the VxVM variant, against the LVM group-to-volume map. It returns null
        // for an unknown group name.
        return map.get (vgName);
    }
    public boolean isRestricted (VsDiskDevice disk)
    {
        // When there is no device database, nothing counts as restricted. The host filesystem info
        // is set on the database before every check, so each check sees this node's current
        // filesystem data.
        VsVmIODeviceDB db = getIODeviceDB ();
        if (db == null)
            return false;
        db.setFsInfo (getHostFsInfo ());
        return db.isRestrictedStorageDevice (disk);
    }
    public boolean isRestricted (VsTapeDevice tape)
    {
        VsVmIODeviceDB db = getIODeviceDB ();
        if (db == null)
            return false;
        db.setFsInfo (getHostFsInfo ());
        return db.isRestrictedStorageDevice (tape);
    }
    public boolean isRestricted (VsAutochangerDevice chgr)
    {
        VsVmIODeviceDB db = getIODeviceDB ();
        if (db == null)
            return false;
        db.setFsInfo (getHostFsInfo ());
        return db.isRestrictedStorageDevice (chgr);
    }
    public boolean isRestricted (VsLogicalVolume lv)
    {
        // A logical volume is restricted if either its character device file or its device ID is
        // restricted. Each name goes through the name translation in isRestrictedStorageDevice.
        return isRestrictedStorageDevice (lv.getCharDeviceFile ()) || isRestrictedStorageDevice (lv.getDeviceID ());
    }
    public boolean isRestricted (VsVxvmLogicalVolume lv)
    {
        // Same rule as the LVM overload, using the VxVM character device file and device file
        // instead.
        return isRestrictedStorageDevice (lv.getCharDeviceFile ()) || isRestrictedStorageDevice (lv.getDeviceFile ());
    }
    public boolean isRestricted (VsVmSwitch vswitch)
    {
        VsVmIODeviceDB db = getIODeviceDB ();
        // Switches are checked by element name only. A missing database means the switch is not
        // restricted.
        return db == null ? false : db.isRestrictedSwitch (vswitch.getElementName ());
    }
    public boolean isNICRestricted (String name)
    {
        VsVmIODeviceDB db = getIODeviceDB ();
        return db == null ? false : db.isRestrictedNIC (name);
    }
    /**
     * First checks the name as given. If that does not match, the host supports entitlement
     * capping, and the name is a /dev path, it retries with the translated names. A name that is
     * not a /dev path, or a host without that capability, takes the else branch and returns the
     * direct result.
     */
    public boolean isRestrictedStorageDevice (String name)
    {
        VsVmIODeviceDB db = getIODeviceDB ();
        if (db == null)
            return false;
        db.setFsInfo (getHostFsInfo ());
        boolean result = db.isRestrictedStorageDevice (name);
        // If not restricted by name, and Agile devices are enabled on this host,
        // then try to translate device name to all possible agile (or legacy) names.
        if (!result && supportsEntitlementCapping () && name.startsWith ("/dev/"))
        {
            // If the name has an agile equivalent, only that name is checked and its result is
            // returned, without consulting the reverse map. Otherwise the name is treated as
            // agile, and each mapped legacy name is tried until one is restricted.
            Map<String,String> legacyMap = getLegacyAgileDsfMap ();
            String agileDsf = legacyMap.get (name);
            if (agileDsf != null)
                return db.isRestrictedStorageDevice (agileDsf);
            Map<String,List<String>> agileMap = getAgileLegacyDsfMap ();
            List<String> legacyDsfs = agileMap.get (name);
            if (legacyDsfs != null)
                for (String dsf : legacyDsfs)
                {
                    result = db.isRestrictedStorageDevice (dsf);
                    if (result)
                        return result;
                }
        }
        else
            return result;
        // Reached only when translation was tried and no alias was restricted.
        return false;
    }
    public List<String> getDependents (VsDiskDevice disk)
    {
        // Collects the UUIDs of guests that depend on this disk. When the disk is used by LVM or
        // VxVM, it also collects the dependents of every volume in the group named by the disk's
        // use detail. The HashSet keeps each UUID once, so a guest using both the disk and one of
        // its volumes appears once. The order of the returned list is not defined.
        VsVmIODeviceDB db = getIODeviceDB ();
        if (db == null)
            return new ArrayList<String> ();
        Set<String> dependents = new HashSet<String> ();
        List<VsVmIODeviceDB.Device> entries = db.getGuestStorageDevices (disk);
        for (VsVmIODeviceDB.Device dev : entries)
        {
            String[] uuids = dev.getDependencies ();
            for (int i = 0; i < uuids.length; i++)
            {
                dependents.add (uuids[i]);
            }
        }
        // The use string is compared case-sensitively against LVM and VxVM. At most one of the two
        // branches applies.
        if ("LVM".equals (disk.getUse ()))
        {
            List<VsLogicalVolume> lvols = getLvmLogicalVolumes (disk.getUseDetail ());
            if (lvols != null)
                for (VsLogicalVolume lv : lvols)
                    dependents.addAll (getDependents (lv));
        }
        if ("VxVM".equals (disk.getUse ()))
        {
            List<VsVxvmLogicalVolume> lvols = getVxvmLogicalVolumes (disk.getUseDetail ());
            if (lvols != null)
                for (VsVxvmLogicalVolume lv : lvols)
                    dependents.addAll (getDependents (lv));
        }
        return new ArrayList<String> (dependents);
    }
    public List<String> getDependents (VsLogicalVolume lv)
    {
        VsVmIODeviceDB db = getIODeviceDB ();
        if (db == null)
            return new ArrayList<String> ();
        Set<String> dependents = new HashSet<String> ();
        // Looks up both the character device file and the device ID and merges the results. A
        // guest recorded under either name is found, and is listed only once.
        dependents.addAll (getDependents (lv.getCharDeviceFile ()));
        dependents.addAll (getDependents (lv.getDeviceID ()));
        return new ArrayList<String> (dependents);
    }
    public List<String> getDependents (VsVxvmLogicalVolume lv)
    {
        VsVmIODeviceDB db = getIODeviceDB ();
        if (db == null)
            return new ArrayList<String> ();
        Set<String> dependents = new HashSet<String> ();
        // Same merge as the LVM overload, using the VxVM character and block device files.
        dependents.addAll (getDependents (lv.getCharDeviceFile ()));
        dependents.addAll (getDependents (lv.getDeviceFile ()));
        return new ArrayList<String> (dependents);
    }
    public List<String> getDependents (String name)
    {
        VsVmIODeviceDB db = getIODeviceDB ();
        if (db == null)
            return new ArrayList<String> ();
        Set<String> dependents = new HashSet<String> ();
        List<VsVmIODeviceDB.Device> entries = db.getGuestStorageDevices (name);
        // An alias unknown to the database gives a new empty list rather than null.
        if (entries == null)
            return new ArrayList<String> ();
        for (VsVmIODeviceDB.Device dev : entries)
        {
            String[] uuids = dev.getDependencies ();
            dependents.addAll (Arrays.asList (uuids));
        }
        return new ArrayList<String> (dependents);
    }
    public List<VsVmSwitch> getVSwitchesByNIC (String nicName)
    {
        List<VsVmSwitch> results = new ArrayList<VsVmSwitch> (2);
        List<VsVmSwitch> vswitches = getVSwitches ();
        for (VsVmSwitch vs : vswitches)
        {
            // Calling equals on nicName keeps a null host resource from throwing. nicName itself
            // must not be null.
            if (nicName.equals (vs.getHostResource ()))
                results.add (vs);
        }
        return results;
    }
    /**
     * Unlike most fetchers in this class, this one is an instance field, so each node holds its
     * own.
     */
    AttributeFetcher<VsVmIODeviceDB> devMgmtDbFetcher = new AttributeFetcher<VsVmIODeviceDB> ();
    /**
     * Get the Device Management DB attribute.
     */
    public VsVmIODeviceDB getIODeviceDB ()
    {
        // Falls back to null when the attribute is absent. Callers treat null as meaning no
        // restrictions and no dependents.
        return devMgmtDbFetcher.get (this, VmContainerAttribute_t.HPVM_IO_DEVICE_DB, null);
    }

    // Looks up the device type info of a disk, caching the result on the disk.
    public VmDeviceTypeInfo getDeviceTypeInfo (VsDiskDevice disk)
    {
        // A value cached on the disk by an earlier call is returned first. Otherwise each
        // character device file name, group by group, is looked up in the device-type map in
        // order. The first hit is stored on the disk and returned. A miss is not cached, so later
        // calls repeat the search.
        VmDeviceTypeInfo info = disk.getDeviceTypeInfo ();
        if (info != null)
            return info;
        Map<String,VmDeviceTypeInfo> map = getDeviceTypeInfo ();
        if (map != null)
        {
            String[][] dsfs = disk.getCharDeviceFiles ();
            for (int i = 0; i < dsfs.length; i++)
                for (int j = 0; j < dsfs[i].length; j++)
                {
                    String deviceFileName = dsfs[i][j]; 
                    info = map.get (deviceFileName);
                    if (info != null)
                    {
                        disk.setDeviceTypeInfo (info);
                        return info;
                    }
                }
        }
        return null;
    }
    public boolean isBurner (VsDiskDevice disk)
    {
        VmDeviceTypeInfo info = getDeviceTypeInfo (disk);
        // A disk without device-type info is treated as not being a burner.
        return info == null ? false : info.isBurner ();
    }
    private static final MapFetcher<String,VmDeviceTypeInfo> devTypeFetcher = new MapFetcher<String,VmDeviceTypeInfo>();
    // Reads the HPVM_IO_DEVICE_TYPE attribute directly.
    private Map<String,VmDeviceTypeInfo> getDeviceTypeInfo ()
    {
        return devTypeFetcher.get (this, VmContainerAttribute_t.HPVM_IO_DEVICE_TYPE);
    }

    public void updateAllocations( Collection<VmViewNode> vmViewNodes )
    {
        // vmCount is the size of the whole collection, not only the started guests. Both counters
        // are reset to zero before the loop, so repeated calls replace the old values instead of
        // adding to them.
        this.vmCount = vmViewNodes.size();
        this.vmLocalStartedCount = 0;
        this.vmRemoteStartedCount = 0;

        Iterator<VmViewNode> vmNodeIter = vmViewNodes.iterator();
        while ( vmNodeIter.hasNext() )
        {
            VmViewNode vmNode = vmNodeIter.next();
            // The true argument is passed through to VmViewNode.isStarted. Local and remote states
            // are counted independently of each other.
            boolean localStarted = vmNode.isStarted(true);
            if ( localStarted )
                this.vmLocalStartedCount++;

            boolean remoteStarted = vmNode.isStartedRemotely();
            if ( remoteStarted )
                this.vmRemoteStartedCount++;
        }

    }
    public void findAWorkload( Collection<VmViewNode> vmViewNodes )
    {
        // Reset first, so an empty collection, or one with no startable guest, leaves null. The
        // loop stops at the first startable guest with a non-null workload. A startable guest
        // whose workload is null does not end the search.
        aWorkload = null;

        Iterator<VmViewNode> vmNodeIter = vmViewNodes.iterator();
        while ( vmNodeIter.hasNext() )
        {
            VmViewNode vmNode = vmNodeIter.next();
            if ( vmNode.isStartable() )
            {
                aWorkload = vmNode.getWorkload();
            }
            if ( aWorkload != null )
                break; // found one, no reason to search more.
        }
    }

    public VsWorkload getAWorkload()
    {
        return aWorkload;
    }

    /**
     *  @return true, if HPVM is managed by an external controller.
     */
    public boolean hasExternalManager()
    {
       // Reads the external controller flag straight from the boolean attribute.
       return getBooleanAttribute(VmContainerAttribute_t.HPVM_HAS_EXTERNAL_CONTROLLER);
    }

    /**
     * The name of the external controller managing VMs.
     */
    public String getExternalManagerName()
    {
        // These three getters return null when their attribute is absent, because null is passed
        // as the fallback.
        return stringFetcher.get (this, VmContainerAttribute_t.HPVM_EXTERNAL_CONTROLLER_NAME, null);
    }

   /**
     * The name of the system where the external controller is running.
     */
    public String getExternalManagerSystem()
    {
        return stringFetcher.get (this, VmContainerAttribute_t.HPVM_EXTERNAL_CONTROLLER_HOSTNAME, null);
    }

    /**
     * The URL of the external controller.
     */
    public String getExternalManagerURL()
    {
        return stringFetcher.get (this, VmContainerAttribute_t.HPVM_EXTERNAL_CONTROLLER_URL, null);
    }

    private static final ListFetcher<GWLMPolicyMapping> gwlmPolicyFetcher = new ListFetcher<GWLMPolicyMapping>();
    private List<GWLMPolicyMapping> getGWLMPolicyMappings ()
    {
        // An empty list is passed as a default, together with null. isSRDMember is true only for a
        // non-null, non-empty list of mappings.
        List<GWLMPolicyMapping> nullAttrDefault = Collections.emptyList ();
        return gwlmPolicyFetcher.get(this, VmContainerAttribute_t.GWLM_POLICY_MAPPINGS, nullAttrDefault, null);
    }
    public boolean isSRDMember()
    {
        List<GWLMPolicyMapping> gwlmPolicies = getGWLMPolicyMappings ();
        return (gwlmPolicies != null && gwlmPolicies.isEmpty () == false);
    }
    public String getGWLMPolicy (String UUID)
    {
        List<GWLMPolicyMapping> policyMappings = getGWLMPolicyMappings();
        if (policyMappings == null)
            return getBPVString("Unknown.value");
        // A null mapping list gives the localized unknown string. A matching UUID with an empty
        // policy gives None.str, and so does finding no match. UUIDs are compared exactly with
        // equals.
        for (GWLMPolicyMapping m : policyMappings)
            if (m.getUUID ().equals (UUID))
            {
                String p = m.getPolicy ();
                if (p.length () == 0)
                    return getBPVString("None.str");
                return p;
            }
        return getBPVString("None.str");
    }

    public static boolean isLocalSystem(String system)
    {
        try
        {
            // Resolves both names and compares their canonical host names without regard to case.
            // For example, a short alias and the fully qualified local name count as local when
            // both canonicalize to the same name. A resolution failure returns false instead of
            // throwing.
            InetAddress candidate = InetAddress.getByName(system);
            InetAddress localMachine = InetAddress.getLocalHost();

            String candidateFQDN = candidate.getCanonicalHostName();
            String localFQDN = localMachine.getCanonicalHostName();
        
            if (!localFQDN.equalsIgnoreCase(candidateFQDN))
                return false;
            else
                return true;
        }
        catch (UnknownHostException uhe)
        {
            return false;
        }
    }

    // ################  npar attributes
    private boolean pmanIsNpar = false;
    /**
     * false until setNpar is called. No attribute feeds this flag.
     */
    public boolean isNpar() { return pmanIsNpar; }
    public void setNpar(boolean pmanIsNpar) { this.pmanIsNpar = pmanIsNpar; }

    // ########## GENERIC CAPABILITIES
    /**
     * Get the minimum entitlement required to manage this VM.
     */
    public int getMinimumEntitlement()
    {
      // 5 is passed as the fallback when the minimum entitlement attribute is missing.
      return numberFetcher.get (this, VmContainerAttribute_t.HPVM_MINIMUM_ENTITLEMENT, Integer.valueOf (5)).intValue ();
    }
    
    // Some attributes are limited on a per guest type basis.
    private static final ListFetcher<VsVmGuestCapabilities> guestCapFetcher = new ListFetcher<VsVmGuestCapabilities> ();
    /**
     * An empty list marks the cache as not yet loaded.
     */
    private List<GuestType> guestTypes = new ArrayList<GuestType> ();
    private void fetchSupportedGuestTypes ()
    {
        // If the host reports no capabilities, the list stays empty and the attribute is read
        // again on every call. Each hpux entry is followed by a copy named UNKNOWN_EXPECTED_OS, so
        // a guest with no OS name gets the hpux limits.
        if (guestTypes.size () == 0)
        {
            List<VsVmGuestCapabilities> capabilities = guestCapFetcher.get (this, VmContainerAttribute_t.HPVM_GUEST_CAPABILITIES);
            guestTypes = new ArrayList<GuestType> (capabilities.size ());
            for (VsVmGuestCapabilities cap : capabilities)
            {
                GuestType gt = new GuestType (cap);
                guestTypes.add (gt);
                // Add in the unknown type
                if ("hpux".equalsIgnoreCase (gt.toString ()))
                    guestTypes.add (new GuestType (UNKNOWN_EXPECTED_OS, gt));
            }
        }
    }
    public Collection<GuestType> getSupportedGuestTypes ()
    {
        fetchSupportedGuestTypes ();
        // Returns a new list, so callers can reorder or trim it without touching the cache. The
        // GuestType objects in it are shared.
        return new ArrayList<GuestType> (guestTypes);
    }
    public GuestType getSupportedGuestType (String name)
    {
        fetchSupportedGuestTypes ();
        // Null or empty names become UNKNOWN_EXPECTED_OS, and matching ignores case. A name the
        // host does not report gets a new, uncached GuestType carrying the field defaults, such as
        // 512 minimum memory and 4 maximum vCPUs.
        if (name == null || name.length () == 0)
            name = UNKNOWN_EXPECTED_OS;
        for (GuestType gt : guestTypes)
        {
            String osName = gt.toString ();
            if (name.equalsIgnoreCase (osName))
                return gt;
        }
        return new GuestType (name);
    }
    public boolean supportsOGM(VmViewNode guest)
    {
        fetchSupportedGuestTypes ();
        // Compares the guest's OS type with each type's name, ignoring case. The first match
        // decides the result, and a guest whose type is not listed gets false.
        for (GuestType gt : guestTypes)
        {
            String osName = gt.toString ();
            if (guest.getOsData().getOsType ().equalsIgnoreCase (osName))
                return gt.supportsOGM ();
        }
        return false;
    }

    public GuestType getDefaultGuestType()
    {
        // Falls back to a default-valued hpux type when the host reports no hpux capabilities.
        return getSupportedGuestType ("hpux");
    }

    /**
     * Get the recommended minimum entitlement required to manage this VM.
     */
    public int getRecommendedMinimumEntitlement()
    {
      // 10 is passed as the fallback when the recommended entitlement attribute is missing.
      return numberFetcher.get (this, VmContainerAttribute_t.HPVM_RECOMMENDED_MINIMUM_ENTITLEMENT, Integer.valueOf (10)).intValue ();
    }

    
    public int getMinimumMemSize()
    {
        int minMemSize;

        // A fixed value in the same units as getMemSize. It does not depend on any attribute.
        minMemSize = 32;
        return minMemSize;
    }
    public String getDisplayMinimumMemSize()
    {
        return formatMemSize( getMinimumMemSize(), 0 );
    }
    public int getMaximumMemSize()
    {
        int maxMemSize;

        // 128*1024 = 131072, a fixed value in the same units as getMemSize. It is formatted with
        // flag 1, while the minimum uses flag 0.
        maxMemSize = 128*1024;
        return maxMemSize;
    }
    public String getDisplayMaximumMemSize()
    {
        return formatMemSize( getMaximumMemSize(), 1 );
    }

    /**
     * This DataProvider implementation version.
     */
    public String getProviderVersion()
    {
        // When the attribute is missing, the version falls back to a localized default string.
        return stringFetcher.get (this, VmContainerAttribute_t.HPVM_PROVIDER_VERSION, getBPVString("VmHostProviderVersion.default.str"));
    }


    /**
     * HPVM major version
     */
    public String getHpvmVersion ()
    {
        String result = stringFetcher.get (this, VmContainerAttribute_t.HPVM_VERSION, getBPVString("Unknown.value"));
        return result;
    }
    private static final AttributeFetcher<VsVmHostCapabilities> hostCapFetcher = new AttributeFetcher<VsVmHostCapabilities>();
    private VsVmHostCapabilities getHostCapabilities () 
    {
        // Falls back to null when the attribute is absent. Every capability check below then
        // returns false, and each numeric limit returns its own literal fallback.
        return hostCapFetcher.get (this, VmContainerAttribute_t.HPVM_HOST_CAPABILITIES, null);
    }
    private static final AttributeFetcher<VmFsInfo> fsInfoFetcher = new AttributeFetcher<VmFsInfo>();
    public VmFsInfo getHostFsInfo () 
    {
        return fsInfoFetcher.get (this, VmContainerAttribute_t.FS_INFO, null);
    }
    public boolean isDistributedManagmentAllowed ()
    {
        VsVmHostCapabilities cap = getHostCapabilities ();
        // Each capability method below follows the same pattern: it reads the host capabilities
        // afresh and returns false when they are unavailable.
        return cap == null ? false : cap.supportsDistributedVms ();
    }
   
    private static final MapFetcher<Integer,VmMSEServer> mseGroupFetcher = new MapFetcher<Integer,VmMSEServer>();
    public Map<Integer,VmMSEServer> getMSEServers ()
    {
        // Map of MSE servers keyed by Integer. The keys are not used beyond iterating over them.
        Map<Integer,VmMSEServer> result = mseGroupFetcher.get (this, VmContainerAttribute_t.HPVM_MSE_SERVER);
        return result;
    }
    /**
     * Returns true if this host is a part of the MSE group.
     * @return true if any MSE server is known
     */
    public boolean isPartOfMSEGroup()
    {
        Map<Integer,VmMSEServer> mseServer = getMSEServers();
        // Both a null map and an empty map mean the host is not part of a group.
        if ((null == mseServer) || mseServer.isEmpty())
        {
            return false;
        }
        return true;
    }
    /**
     * Returns effective MSE group
     * @return the group name of the local server, or "None"
     */
    public String getMSEGroupName()
    {
        // Returns the group name of the first server flagged local, in the map's key order. The
        // literal "None", not a localized string, is returned when the map is empty or has no
        // local server.
        Map<Integer, VmMSEServer> mseServer = getMSEServers();
        if (null != mseServer && !mseServer.isEmpty())
        {
            Integer key;
            for (Iterator iterator = mseServer.keySet().iterator(); iterator
                    .hasNext();)
            {
                key = (Integer) iterator.next();
                if (mseServer.get(key).isLocal())
                {
                    return mseServer.get(key).getMSEGroupName();
                }
            }
        }
        return "None";
    }
    /**
     * Returns all the members in the MSE group
     * @return names of the non-local members, or null if there are none
     */
    public Collection<String> getMSEServerNames()
    {
        // Returns null when no servers are known, and an empty list when only the local server is
        // present. Each non-local entry contributes its group name.
        Map<Integer, VmMSEServer> mseServer = getMSEServers();
        List<String> mseServerNames = null;
        if (null != mseServer && !mseServer.isEmpty())
        {
            Integer key;
            mseServerNames = new ArrayList<String>();
            for (Iterator iterator = mseServer.keySet().iterator(); iterator
                    .hasNext();)
            {
                VmMSEServer mseServerObj;
                key = (Integer) iterator.next();
                mseServerObj = mseServer.get(key);
                if(!mseServerObj.isLocal())
                {
                    mseServerNames.add( mseServerObj.getMSEGroupName());
                }
            }
        }
        return mseServerNames;
    }
    public boolean supportsDistributedVmManagement ()
    {
        VsVmHostCapabilities cap = getHostCapabilities ();
        return cap == null ? false : cap.supportsDistributedVmManagement ();
    }
    public boolean supportsAttachedTape ()
    {
        VsVmHostCapabilities cap = getHostCapabilities ();
        return cap == null ? false : cap.supportsAttachedTape ();
    }
    public boolean supportsAttachedChanger ()
    {
        VsVmHostCapabilities cap = getHostCapabilities ();
        return cap == null ? false : cap.supportsAttachedChanger ();
    }
    public boolean supportsAttachedBurner ()
    {
        VsVmHostCapabilities cap = getHostCapabilities ();
        return cap == null ? false : cap.supportsAttachedBurner ();
    }
    public boolean supportsDirectIO ()
    {
        VsVmHostCapabilities cap = getHostCapabilities ();
        return cap == null ? false : cap.supportsDirectIO ();
    }

    public boolean supportsVmVLan()
    {
        VsVmHostCapabilities cap = getHostCapabilities ();
        return cap == null ? false : cap.supportsVmVLan ();
    }

    public boolean supportsVswitchVLan()
    {
        VsVmHostCapabilities cap = getHostCapabilities ();
        return cap == null ? false : cap.supportsVswitchVLan ();
    }

    public boolean supportsMaxMinCpu ()
    {
        VsVmHostCapabilities cap = getHostCapabilities ();
        return cap == null ? false : cap.supportsMaxMinVcpu ();
    }

    public boolean supportsGracefulStopTimeout ()
    {
        VsVmHostCapabilities cap = getHostCapabilities ();
        return cap == null ? false : cap.supportsGracefulStopTimeout ();
    }
    public boolean supportsEntitlementCapping ()
    {
        VsVmHostCapabilities cap = getHostCapabilities ();
        return cap == null ? false : cap.supportsEntitlementCapping ();
    }
    // Agile device support is tied to the entitlement capping capability.
    public boolean supportsAgileDevices ()
    {
        // isRestrictedStorageDevice checks supportsEntitlementCapping directly to make the same
        // decision.
        return supportsEntitlementCapping ();
    }

    public long getMaxVswitchPorts()
    {
        VsVmHostCapabilities cap = getHostCapabilities ();
        // 99 is returned when the host capabilities are unavailable.
        return cap == null ? 99 : cap.getMaxVSwitchPorts ();
    }
    public long getMaxVlanID()
    {
        VsVmHostCapabilities cap = getHostCapabilities ();
        // 4094 is returned when the host capabilities are unavailable.
        return cap == null ? 4094 : cap.getVLanMaxID ();
    }
    public boolean supportsAvio()
    {
        VsVmHostCapabilities cap = getHostCapabilities ();
        return cap == null ? false : cap.supportsAvio();
    }
    // Do we support displaying the PPA ?
    public boolean supportsPPAinfo()
    {
        VsVmHostCapabilities cap = getHostCapabilities ();
        return cap == null ? false : cap.supportsPPAinfo();
    }
    public boolean supportsAvioLanLocalnet()
    {
        VsVmHostCapabilities cap = getHostCapabilities ();
        return cap == null ? false : cap.supportsAvioLanLocalnet();
    }
    public boolean supportsNonInteractiveQOption()
    {
        VsVmHostCapabilities cap = getHostCapabilities ();
        return cap == null ? false : cap.supportsNonInteractiveQOption();
    }
    public long getMaxAvioStorageDevicesPerVm ()
    {
        VsVmHostCapabilities cap = getHostCapabilities ();
        // Without capabilities the limit is 0, while the VIO limit below falls back to 30.
        return cap == null ? 0 : cap.getMaxAvioStoreDevices();
    }
    public long getMaxVioStorageDevicesPerVm ()
    {
        VsVmHostCapabilities cap = getHostCapabilities ();
        return cap == null ? 30 : cap.getMaxVioStoreDevices();
    }

    private static Set<String> arrayToSet (String[] array)
    {
        // The TreeSet sorts and removes duplicates. For example, {"b","a","b"} becomes [a, b]. A
        // null array gives an empty set.
        Set<String> result = new TreeSet<String> ();
        if (array == null)
            return result;
        for (int i = 0; i < array.length; i++)
            result.add (array[i]);
        return result;
    }

    public Set<String> getSupportedAvioStorageBackingDeviceTypes()
    {
        VsVmHostCapabilities cap = getHostCapabilities ();
        // Returns null, not an empty set, when the capabilities are unavailable. An empty set
        // means the host listed no types.
        if (cap == null)
            return null;
        return arrayToSet (cap.supportedAvioBackDeviceTypes ());
   }
    public long getDefaultVlanID()
    {
        VsVmHostCapabilities cap = getHostCapabilities ();
        // 1 is returned when the host capabilities are unavailable.
        return cap == null ? 1 : cap.getVLanDefaultID ();
    }

    private static final MapFetcher<Integer,VsVmDistributedHost> distHostFetcher = new MapFetcher<Integer,VsVmDistributedHost>();
    public Map<Integer, VsVmDistributedHost> getDistributedHosts()
    {
        // When the attribute map is empty, a one-entry TreeMap is built describing this host: key
        // -1, this node's name, and its resolved address, with -1 and true passed to the
        // constructor. If resolution throws, the empty TreeMap is returned.
        Map<Integer, VsVmDistributedHost> result = distHostFetcher.get (this, VmContainerAttribute_t.HPVM_DISTRIBUTED_HOSTS);
        if (result.size () == 0)
        {
            result = new TreeMap<Integer, VsVmDistributedHost> ();
            // Since the use of the object is so pervasive, it is much
            // less troublesome to use an 'empty object' than to litter
            // the client code with null tests.
            try
            {
                InetAddress addr = InetAddress.getByName (getAssociation ().getContainer ().getHostname ());
                result.put (-1,
                        new VsVmDistributedHost (getName (), addr.getHostAddress (), -1, true));
            }
            catch (Exception ex)
            {}
        }
        return result;
    }

    private static final ListFetcher<VsVmHostLanDevice> hostLanFetcher = new ListFetcher<VsVmHostLanDevice>();
    
    public Set<String> getHostAvioLanDevices()
    {
        // Returns an immutable empty set when Avio is not supported. Otherwise it returns a sorted
        // set of the devices that support Avio, where the empty-string entry, if present, sorts
        // first.
        if (!supportsAvio ())
            return Collections.emptySet ();
        Set<String> result = new TreeSet<String> ();
        if (supportsAvioLanLocalnet())
            // The empty string signifies the internal network
            result.add ("");
        // null is passed as the fallback, so a missing attribute adds no devices.
        List<VsVmHostLanDevice> devs = hostLanFetcher.get (this, VmContainerAttribute_t.HPVM_HOST_LAN_DEVICES, null);
        if (devs != null)
            for (VsVmHostLanDevice dev : devs)
                if (dev.supportsAvio ())
                    result.add (dev.getDeviceNamePPA ());
        return result;
    }


    /**
     * Retrieve a list of all Distributed host names for this VM Host
     * @return ArrayList of distributed hosts
     */
    public List<String> getDistributedHostNames ()
    {
        Map<Integer, VsVmDistributedHost> hostMap = getDistributedHosts ();
        ArrayList<String> result = new ArrayList<String> ();
        
        // A null or empty map falls back to this node's name. Because getDistributedHosts already
        // adds this host when the map is empty, this branch is reached only if that fallback could
        // not be built.
        if (hostMap == null || hostMap.size() == 0)
        {  // In this case the list of hosts is the VM Host itself
            result.add (getName ());
        }
        else
        {
            Iterator<VsVmDistributedHost> i = hostMap.values ().iterator ();
            while(i.hasNext ())
            {
                VsVmDistributedHost host = i.next ();
                result.add (host.getHostName ());
            }
        }
        return result;
    }    
    public int getDistributedHostCount()
    {
        Map<Integer, VsVmDistributedHost> map = getDistributedHosts ();
        // The single fallback entry built by getDistributedHosts counts as 1.
        return map == null ? 0 : map.size ();
    }

    public VsVmDistributedHost getDistributedHostById (int id)
    {
        Map<Integer, VsVmDistributedHost> map = getDistributedHosts ();
        if (map == null)
            return null;
        // The id is autoboxed for the lookup. An unknown id gives null, and -1 finds the fallback
        // entry when there is one.
        VsVmDistributedHost host = map.get (id);
        return host;
    }
    public String getDistributedHostNameById (int id)
    {
        VsVmDistributedHost host = getDistributedHostById (id);
        return host == null ? null : host.getHostName ();
    }
    public String getDistributedHostIpAddressById (int id)
    {
        VsVmDistributedHost host = getDistributedHostById (id);
        return host == null ? null : host.getIpAddress ();
    }
    public boolean isHostLicensedForOnlineMigration(){
       // The integer attribute must equal HOST_OGM_LICENSED exactly; any other value returns
       // false.
       int r = getIntAttribute(VmContainerAttribute_t.HPVM_HOST_OGM_LICENSED);
       if (r == HOST_OGM_LICENSED) {
          return true;
       }
       return false;
    }
    public boolean isHostEnabledForOnlineMigration(){
        int r = getIntAttribute(VmContainerAttribute_t.HPVM_HOST_OGM_ENABLED);
        if (r == HOST_OGM_ENABLED) {
           return true;
        }
        return false;
    }
    public List<VsVmIODeviceDB.Device> getIODeviceDB (String alias)
    {
        VsVmIODeviceDB deviceDB = getIODeviceDB ();
        // Returns null when there is no database. Otherwise it returns the database's entries for
        // the alias, which can be null for an unknown alias.
        if (deviceDB == null) return null;
        return deviceDB.getGuestStorageDevices (alias);
    }
    public String getDeviceAgileDSF(String deviceAlias){
        List<VsVmIODeviceDB.Device> devices = getIODeviceDB (deviceAlias);
        // No entries gives an empty string. Otherwise the agile_dsf attribute of the first entry
        // is returned, which is null if that key is absent.
        if (devices == null ) return "";
        VsVmIODeviceDB.Device device = devices.get (0);
        return device.getAttributes ().get ("agile_dsf");
    }
    public String getHostOGMStatusKey()
    {
        String key = null;
        // Enabled is checked before licensed, so a host that is neither enabled nor licensed
        // reports the disabled key. Only a host that is both enabled and licensed gets
        // vmhost.licensed.ogm.
        if(!isHostEnabledForOnlineMigration())
        {
            key = "vmhost.disabled.ogm";
        }
        else if(!isHostLicensedForOnlineMigration())
        {
            key = "vmhost.not.licensed.ogm";
        }
        else
        {
            key = "vmhost.licensed.ogm";
        }
        return key;
    }
    /* This will return HPVM UUID */
    public String getUUID ()
    {
        // Reads the UUID through the generic container attribute type rather than the VM-specific
        // one.
        return getStringAttribute (VsContainerAttribute_t.HPVM_UUID);
    }

    /**
     * Describes one guest OS type's limits and features. toString returns the type name that
     * lookups compare against, and compareTo orders types by that name.
     */
    public static class GuestType implements Comparable<GuestType>
    {
        private String type;
        private String displayString;
        /**
         * These defaults remain only for types built with the name-only constructor. The
         * capability constructor overwrites all of them.
         */
        private long minimumMem = 512, maximumMem = 128 * 1024, recommendedMem = 2048;
        private int maximumPciBuses = 8;
        private int maximumVcpus = 4, recommendedVcpus = 1;
        private boolean supportsAnyDynMem = false, supportsOlstarDynMem = false;
        private boolean isAvioSupported = false;
        private boolean isOGMSupported = false;
        private Set<String> supportedAvioStoreGuestDeviceTypes = new TreeSet<String> ();
        private Set<String> supportedAvioLanGuestDeviceTypes = new TreeSet<String> ();
        protected GuestType (String type)
        {
            this.type = type;
            this.displayString = type;
        }
        protected GuestType (VsVmGuestCapabilities capabilities)
        {
            displayString = capabilities.getGuestOSType_String ();
            // Known OS codes map to fixed lowercase names. Any other code uses the lowercased
            // display string, so name lookups match against that.
            switch (capabilities.getGuestOSType ())
            {
            case 2:
                type = "hpux";
                break;
            case 3:
                type = "windows";
                break;
            case 4:
                type = "linux";
                break;
            case 5:
                type = "openvms";
                break;
            default:
                type = capabilities.getGuestOSType_String ().toLowerCase ();
            }
            minimumMem = capabilities.getMinimumMemory ();
            maximumMem = capabilities.getMaximumMemory ();
            recommendedMem = capabilities.getRecommendedMemory ();
            maximumPciBuses = capabilities.getMaximumPciBuses ();
            maximumVcpus = capabilities.getMaximumProcessors ();
            recommendedVcpus = capabilities.getRecommendedProcessors ();
            supportsAnyDynMem = capabilities.supportsAnyDynamicMemory ();
            supportsOlstarDynMem = capabilities.supportsOlstarDynamicMemory ();
            isAvioSupported = capabilities.supportsAvio ();
            isOGMSupported = capabilities.supportsOGM ();
            // A null array from the capabilities becomes an empty sorted set.
            supportedAvioStoreGuestDeviceTypes = arrayToSet (capabilities.supportedAvioStoreGuestDeviceTypes ());
            supportedAvioLanGuestDeviceTypes = arrayToSet (capabilities.supportedAvioLanGuestDeviceTypes ());
        }
        /**
         * Make a new guest type by copying the recommendations from an existing guest.
         * This is used for unsupported guest OS types to get its capabilities
         * set to that of guests supported by the host.
         * @param name the new guest type
         * @param gt the guest to copy from
         */
        protected GuestType (String name, GuestType gt)
        {
            type = name;
            displayString = name;
            minimumMem = gt.minimumMem;
            maximumMem = gt.maximumMem;
            recommendedMem = gt.recommendedMem;
            maximumPciBuses = gt.maximumPciBuses;
            maximumVcpus = gt.maximumVcpus;
            recommendedVcpus = gt.recommendedVcpus;
            supportsAnyDynMem = gt.supportsAnyDynMem;
            supportsOlstarDynMem = gt.supportsOlstarDynMem;
            isAvioSupported = gt.isAvioSupported;
            isOGMSupported = gt.isOGMSupported;
            // The sets are rebuilt as new TreeSets, so changing one guest type's sets does not
            // affect the other.
            supportedAvioStoreGuestDeviceTypes = new TreeSet<String> (gt.supportedAvioStoreGuestDeviceTypes);
            supportedAvioLanGuestDeviceTypes = new TreeSet<String> (gt.supportedAvioLanGuestDeviceTypes);
        }
        public String getDisplayGuestType (Locale locale)
        {
            String os = displayString;
            // The hpux type gets a fixed display name. Every other type shows the stored display
            // string.
            if ("hpux".equals (type))
                os = "HP-UX";
            return os;
        }
        public int getMinimumMemSize ()
        {
            return (int) minimumMem;
        }
        public String getDisplayMinimumMemSize (Locale locale, int units)
        {
            // Converts the stored limit to int, then formats it with the given locale and unit
            // flag.
            return formatMemSize (locale, getMinimumMemSize (), units);
        }
        public String getDisplayMinimumMemSize (Locale locale)
        {
            return formatMemSize (locale, getMinimumMemSize ());
        }

        public int getMaximumMemSize ()
        {
            return (int) maximumMem;
        }
        public String getDisplayMaximumMemSize (Locale locale, int units)
        {
            return formatMemSize (locale, getMaximumMemSize (), units);
        }
        public int getRecommendedMemSize ()
        {
            return (int) recommendedMem;
        }
        public String getDisplayRecommendedMemSize (Locale locale, int units)
        {
            int memSize = getRecommendedMemSize ();
            return formatMemSize (locale, memSize, units);
        }
        public int getMaximumVcpus ()
        {
            return maximumVcpus;
        }
        public int getRecommendedVcpus ()
        {
            return recommendedVcpus;
        }
        public int getMaximumPciBuses ()
        {
            return maximumPciBuses;
        }
        public boolean supportsDynamicMemory ()
        {
            return supportsAnyDynMem;
        }
        public boolean supportsOlstarMemory ()
        {
            return supportsOlstarDynMem;
        }
        public boolean supportsAvio ()
        {
            return isAvioSupported;
        }
        public boolean supportsOGM ()
        {
            return isOGMSupported;
        }
        public Set<String> getSupportedAvioStoreGuestDeviceTypes ()
        {
            return supportedAvioStoreGuestDeviceTypes;
        }
        public Set<String> getSupportedAvioLanGuestDeviceTypes ()
        {
            return supportedAvioLanGuestDeviceTypes;
        }
        @Override
        public String toString ()
        {
            return type;
        }
        public boolean equals (GuestType o)
        {
            // Two guest types are equal when their type names are equal, whatever their limits;
            // compareTo orders by the same name.
            return o.type.equals (type);
        }
        public int compareTo (GuestType o)
        {
            return type.compareTo (o.type);
        }
    }
}
