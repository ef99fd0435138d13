package com.hp.vse.vm.ui.tasks;

import java.util.Set;
import java.util.regex.Pattern;

/**
 * Short definitions for what hpvm commands require so we
 * don't guess and get failed operation when we attempt something
 * invalid.
 */
public class VmCommandSyntax {

    // Allowed units for memory arguments.
    public static final String MEGA_UNIT = "M";        // Megabytes.
    /**
     * Unit codes are compared case-sensitively, so "m" and "g" are rejected.
     */
    public static final String GIGA_UNIT = "G";        // Gigabytes.

    public static final String OS_HPUX = "hpux";       // OS for HPUX guest.
    public static final String OS_WINDOWS = "windows"; // OS label for Windows guest.
    public static final String OS_LINUX = "linux";     // OS label for Linux guest.
    public static final String OS_OPENVMS = "openvms"; // OS label for Open VMS guest.
    
    public static final String AUTO_START = "auto";    // Auto start after boot.
    public static final String MANUAL_START = "manual"; // Don't start after boot.
    
    public static final String ADMIN_USER = "admin";   // Administrator.
    public static final String OPERATOR_USER = "oper"; // Operator.
    
    // Disk and device types.
    public static final String DVD_DEVICE = "dvd";     
    public static final String DISK_DEVICE = "disk";   
    public static final String TAPE_DEVICE = "tape";   
    public static final String CHANGER_DEVICE = "changer";
    public static final String BURNER_DEVICE = "burner";
    public static final String NETWORK_DEVICE = "network";
    
    // Adapter types.
    public static final String SCSI_ADAPTER = "scsi";       // SCSI controller.
    public static final String AVIO_STORAGE_ADAPTER = "avio_stor"; // AVIO Storage controller.
    public static final String LAN_ADAPTER = "lan";         // PCI/PCI-X LAN adapter.
    public static final String AVIO_LAN_ADAPTER = "avio_lan"; // AVIO LAN controller.
    
    // Back storage types for devices.
    public static final String BACKING_DISK = "disk";       // Watch for special case where "dvd" is backed by "disk"
    public static final String BACKING_FILE = "file";
    public static final String BACKING_LVOL = "lv";
    public static final String BACKING_NULL = "null";
    public static final String BACKING_VSWITCH = "vswitch";
    public static final String BACKING_ATTACHED = "attach";
    
    // Possible memory types
    public static final String RAM_DYN_TYPE_ANY = "any";       // Dynamic memory with any driver.
    public static final String RAM_DYN_TYPE_NONE = "none";     // Static memory only.
    public static final String RAM_DYN_TYPE_DRIVER = "driver"; // Guest driver must be present.
    
    // Constants for dynamic memory control option values
    public static final String DYNAMIC_MEM_CONTROL_ALLOW = "1";    // Enable dynamic memory control
    public static final String DYNAMIC_MEM_CONTROL_DISALLOW = "0"; // Disable dynamic memory control
    
    /**
     * These patterns define the syntax used for particular resource names.
     */
    private static Pattern vmNamePattern = 
        Pattern.compile("[\\w\\d_\\.][\\w\\d_\\.\\-]{0,256}");
    /**
     * Switch names are 1 to 8 characters. The first is a word character or dot, and the rest may
     * also include hyphens. For example "vsw-1" passes but "-vsw" does not.
     */
    private static Pattern switchNamePattern = 
        Pattern.compile("[\\w\\.]{1}[\\w\\-\\.]{0,7}");
    /**
     * Descriptions are 0 to 256 word, hyphen, dot or whitespace characters, so the empty string
     * matches.
     */
    private static Pattern descriptionPattern = 
        Pattern.compile("[\\w\\d\\-\\._\\s]{0,256}");
    /**
     * OS labels use the same character set and length limit as descriptions.
     */
    private static Pattern osPattern = 
        Pattern.compile("[\\w\\d\\-\\._\\s]{0,256}");
    /**
     * A file path must start with '/', may not end with '/', and is 2 to 1024 characters long.
     * "/dev/rdisk/disk3" passes; "/" and "/var/" fail.
     */
    private static Pattern fileNamePattern = 
        Pattern.compile("/[\\w\\d\\.\\-/_+@%=]{0,1022}[\\w\\d\\.\\-_+@%=]");
    /**
     * A directory path must start with '/', may end with '/', and is at most 1024 characters. "/"
     * alone passes.
     */
    private static Pattern directoryNamePattern =
        Pattern.compile("/[\\w\\d\\.\\-/_+@%=]{0,1023}");
    /**
     * User and group names are 1 to 8 word, dot or hyphen characters.
     */
    private static Pattern userGroupPattern = 
        Pattern.compile("[\\w\\d\\_.-]{1,8}");
    
    /**
     * Accepts "hh-hh-hh-hh-hh-hh" or "0x" followed by 12 hex digits, in either case.
     * Colon-separated addresses do not match.
     */
    private static Pattern macPattern = 
        Pattern.compile("((\\p{XDigit}\\p{XDigit}\\-){5}(\\p{XDigit}\\p{XDigit}))|(0[xX]\\p{XDigit}{12})");

    private static final String COMMA = ",";
    private static final String COLON = ":";
    /**
     * Empty string marks a value as not given. isUnspecified is false for null, unlike isEmpty.
     */
    public static final String UNSPECIFIED_STRING = "";
    public static final String NAME_PUNCTUATION = "._-";
    public static final String DESCR_PUNCTUATION = " ._-";

    //---------------------------
    // Public methods.
    
    /**
     * Test whether the supplied string is a valid unit. 
     */
    public static boolean isValidUnitCode(String code) {
        return MEGA_UNIT.equals(code) || GIGA_UNIT.equals(code);
    }
    
    /**
     * Test whether the supplied string is a valid Vm name. 
     */
    public static boolean isValidVmName(String vmName) {
        // The emptiness check runs first, so null never reaches the matcher. Names are 1 to 257
        // characters and may not start with a hyphen.
        return !isEmpty(vmName) && vmNamePattern.matcher(vmName).matches();
    }

    /**
     * Test whether the supplied string is a valid virtual switch name. 
     */
    public static boolean isValidSwitchName(String switchName) {
        return !isEmpty(switchName) && switchNamePattern.matcher(switchName).matches();
    }
    
    /**
     * Test whether the supplied string is a valid text description.
     */
    public static boolean isValidDescription(String label) {
        // Null is invalid, but the empty string counts as a valid (absent) description.
        return label != null && (isUnspecified(label) 
                || descriptionPattern.matcher(label).matches());
    }
    
    /**
     * Test whether the supplied string is a valid unix file name.
     */
    public static boolean isValidFileName(String fileName) {
        return !isEmpty(fileName) && fileNamePattern.matcher(fileName).matches();       
    }
    
    /**
     * Test whether the supplied string is a valid unix directory name.
     */
    public static boolean isValidDirectoryName(String directoryName) {
        return !isEmpty(directoryName) && directoryNamePattern.matcher(directoryName).matches();       
    }
    
    /**
     * Return true if the supplied attribute is one of the allowed
     * values for the start_attribute.
     */
    public static boolean isValidStartAttribute(String value) {
        return MANUAL_START.equals(value) || AUTO_START.equals(value);
    }
    
    /**
     * Return true if the supplied string is unspecified or a valid Ethernet
     * MAC address:  hh-hh-hh-hh-hh-hh
     *  or  0Xhhhhhhhhhhhh (h being a hex digit).
     */
    public static boolean isValidMacAddress(String mac) {
        // Null is invalid, while empty means no MAC was given and passes.
        return mac != null && (isUnspecified(mac) || macPattern.matcher(mac).matches());
    }
    
    /**
     * Return true if the supplied string is non-null and
     * converts to a non-negative integer.
     */
    public static boolean isValidUnsignedNumber(String number) {
        try {
            // parseInt throws NumberFormatException for null, blanks, padded text and values
            // beyond int range, so all of these return false.
            return Integer.parseInt(number) >= 0;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
    
    /**
     * Return true if the supplied string is non-null and
     * converts to a positive integer.
     */
    public static boolean isValidPositiveNumber(String value) {
        try {
            return Integer.parseInt(value) > 0;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * Test whether the value is within 0..max.
     */
    public static boolean isInUnsignedRange(String value, int max) {
        try {
            int v = Integer.parseInt(value);
            // Both bounds are inclusive: with max 7, "0" and "7" pass and "8" fails.
            return 0 <= v && v <= max;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
    
    /**
     * Test whether the value is within min..max.
     */
    public static boolean isInRange(String value, int min, int max) {
        try {
            int v = Integer.parseInt(value);
            return min <= v && v <= max;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
    
    /**
     * Test whether the value is within 1..100
     */
    public static boolean isValidPercentage(String value) {
        // "0" and "101" fail, and so do non-numeric strings.
        return isInRange(value, 1, 100);
    }
    
    /**
     * Test whether the value is within min..100
     */
    public static boolean isValidPercentage(String value, int min) {
        return isInRange(value, min, 100);
    }
    
    /**
     * Test whether the value is equal to one of the operating
     * system types acceptable for creation of a new Vm.
     */
    public static final boolean isValidOsType(String val) {
        // Matching ignores case, so "HPUX" passes, unlike the case-sensitive unit, start and
        // adapter checks.
        return VmCommandSyntax.OS_HPUX.equalsIgnoreCase(val) ||
               VmCommandSyntax.OS_WINDOWS.equalsIgnoreCase(val) ||
               VmCommandSyntax.OS_LINUX.equalsIgnoreCase(val) ||
               VmCommandSyntax.OS_OPENVMS.equalsIgnoreCase(val);

    }
    
    /**
     * Tests whether a given type can be used in "-x ram_dyn_type=X"
     */
    public static final boolean isValidDynMemType(String val) {
        // Matching ignores case here too, so "NONE" and "Any" pass.
        return  VmCommandSyntax.RAM_DYN_TYPE_NONE.equalsIgnoreCase(val) ||
                VmCommandSyntax.RAM_DYN_TYPE_ANY.equalsIgnoreCase(val) ||
                VmCommandSyntax.RAM_DYN_TYPE_DRIVER.equalsIgnoreCase(val);
    }
    
    /**
     * Return true if the supplied label is valid for a specific category
     * -- e.g., an OS label.
     */
    public static boolean isValidOsLabel(String label) {
        // Unlike isValidDescription, a null label is accepted here as well as an empty one.
        return isEmpty(label) || osPattern.matcher(label).matches();
    }
    
    /**
     * Return true if the supplied label is a valid user or group name.
     */
    public static boolean isValidUserOrGroup(String label) {
        return !isEmpty(label) && userGroupPattern.matcher(label).matches();
    }
    
    /**
     * Return true if the supplied label is a valid adapter type
     * for storage target.
     */
    public static boolean isValidStorageAdapter(String adapterType) {
        // Only the exact lowercase strings "scsi" and "avio_stor" count as storage adapters.
        return SCSI_ADAPTER.equals(adapterType) 
                || AVIO_STORAGE_ADAPTER.equals(adapterType);
    }
    
    /**
     * Return true if the specified type is any avio adapter.
     */
    public static boolean isAvioAdapter(String adapterType) {
        return AVIO_LAN_ADAPTER.equals(adapterType) 
            || AVIO_STORAGE_ADAPTER.equals(adapterType);
    }
    
    /**
     * This is trickier if there's more than one way to
     * be a valid avio backing device, like when a passthru disk
     * can back AVIO also. Then we need to know what devices
     * backings are allowed.
     * @param adapterType the proposed adapter yype
     * @param backingType the proposed backing device type
     * @param avioBackDevs the set of special avio backing devices
     * @return true if the backing type is acceptable for the adapter
     */
    private static boolean backingMatchesAdapter(String adapterType,String backingType,Set<String> avioBackDevs) {
    	// Any adapter other than avio_stor accepts every backing type. For avio_stor the backing
    	// type must be in avioBackDevs, so a null set rejects every avio_stor resource.
    	return (!VmCommandSyntax.AVIO_STORAGE_ADAPTER.equals(adapterType)
			|| (avioBackDevs != null && avioBackDevs.contains(backingType)));
    }
    
    /**
     * Return true only if this resource specifies
     * a valid disk for a Vm.
     */
    private static boolean isValidDiskDevice(String deviceType, String adapterType, String backingType,
        String backingDevice, Set<String> avioBackDevs) {
        // Disk backing must be disk, file or lv, and the device only has to be non-empty. Its path
        // format is not checked, unlike for dvd.
        return DISK_DEVICE.equals(deviceType)
            && isValidStorageAdapter(adapterType)
            && backingMatchesAdapter(adapterType, backingType, avioBackDevs)
            && (BACKING_DISK.equals(backingType) 
                    || BACKING_FILE.equals(backingType)
                    || BACKING_LVOL.equals(backingType))
            && !isEmpty(backingDevice);
    }    
    
    /**
     * Return true only if this resource specifies
     * a valid dvd device for a Vm.
     */
    protected static boolean isValidDvdDevice(String deviceType, String adapterType, String backingType,
            String backingDevice, Set<String> avioBackDevs) {
        // && binds tighter than ||, so this reads: disk or file backing with a valid file path, or
        // null backing with a valid directory path such as "/var/isos/".
        return DVD_DEVICE.equals(deviceType)
               && isValidStorageAdapter(adapterType)
               && backingMatchesAdapter(adapterType, backingType, avioBackDevs)
               // "disk" backing device is special for dvd, but still a file.
               && ((BACKING_DISK.equals(backingType) || BACKING_FILE.equals(backingType))
                   && isValidFileName(backingDevice)
                   || (BACKING_NULL.equals(backingType)
                          && isValidDirectoryName(backingDevice)));        
    }
    
    /**
     * Return true only if this resource specifies
     * a valid tape device for a Vm.
     */
    private static boolean isValidTapeDevice(String deviceType, String adapterType, String backingType,
            String backingDevice, Set<String> avioBackDevs) {
        // Tape, changer and burner checks differ only in device type. Each needs "attach" backing
        // and a file path.
        return TAPE_DEVICE.equals(deviceType)
                && isValidStorageAdapter(adapterType)
                && backingMatchesAdapter(adapterType, backingType, avioBackDevs)
                && BACKING_ATTACHED.equals(backingType)
                && isValidFileName(backingDevice);       
     }
    
    /**
     * Return true only if this resource specifies
     * a valid changer device for a Vm.
     */
    private static boolean isValidChangerDevice(String deviceType, String adapterType, String backingType,
            String backingDevice, Set<String> avioBackDevs) {
        // Same rules as tape: "attach" backing and a valid file path.
        return CHANGER_DEVICE.equals(deviceType)
                && isValidStorageAdapter(adapterType)
                && backingMatchesAdapter(adapterType, backingType, avioBackDevs)
                && BACKING_ATTACHED.equals(backingType)
                && isValidFileName(backingDevice);       
     }
    
    /**
     * Return true only if this resource specifies
     * a valid burner device for a Vm.
     */
    private static boolean isValidBurnerDevice(String deviceType, String adapterType, String backingType,
            String backingDevice, Set<String> avioBackDevs) {
        // Same rules as tape: "attach" backing and a valid file path.
        return BURNER_DEVICE.equals(deviceType)
                && isValidStorageAdapter(adapterType)
                && backingMatchesAdapter(adapterType, backingType, avioBackDevs)
                && BACKING_ATTACHED.equals(backingType)
                && isValidFileName(backingDevice);       
     }

    /**
     * Return true if the supplied label is an LAN adapter type
     */
    public static boolean isValidLanAdapter(String adapterType) {
        return LAN_ADAPTER.equals(adapterType) || AVIO_LAN_ADAPTER.equals(adapterType);
    }
   
    /**
     * Return true only if this resource specifies a valid network
     * connection for a Vm.
     */
    private static boolean isValidNetworkDevice(String deviceType, String adapterType, String backingType,
        String backingDevice) {
        // Network devices skip the AVIO backing set. Both lan and avio_lan accept any valid switch
        // name as the vswitch backing.
        return NETWORK_DEVICE.equals(deviceType)
            && isValidLanAdapter(adapterType)
            && BACKING_VSWITCH.equals(backingType)
            && isValidSwitchName(backingDevice);
    }
    
    /**
     * Return true only if this resource specifies
     * a valid IO device for a Vm.  Does not check the adapter
     * arguments (bus, slot, target).
     */
    protected static boolean isIoResourceValid(String deviceType, String adapterType, String backingType,
        String backingDevice, Set<String> avioBackDevs) {
        // Each branch checks its own device type first, so at most one branch can succeed for a
        // given device type.
        return isValidDiskDevice(deviceType, adapterType, backingType, backingDevice, avioBackDevs)
            || isValidDvdDevice(deviceType, adapterType, backingType, backingDevice, avioBackDevs)
            || isValidTapeDevice(deviceType, adapterType, backingType, backingDevice, avioBackDevs)
            || isValidChangerDevice(deviceType, adapterType, backingType, backingDevice, avioBackDevs)
            || isValidBurnerDevice(deviceType, adapterType, backingType, backingDevice, avioBackDevs)
            || isValidNetworkDevice(deviceType, adapterType, backingType, backingDevice);
    }

    /**
     * Test whether the specified resource is a valid resource for
     * an HPVM guest, including checking the adapter arguments
     * specifying virtual device attachment.
     * @param deviceType The type of the device - one of the *_DEVICE types.
     * @param adapterType The type of the adapter - one of the *_ADAPTER types.
     * @param backingType The type of backing entity - one of the BACKING_* types.
     * @param backingDeviceStr The path of the backing entity.
     * @param pciBusNum The (virtual) PCI bus number for the virtual device
     * controller AdapterType in the guest--typically 0x00.
     * @param pciSlotNum The PCI device number to which the backing entity is 
     * attached by the virtual controller for AdapterType.
     * @param thirdArgument The PCI target number for SCSI, or the MAC
     * address for a LAN adapter.
     * @param isVMWindows whether the vm is windows.
     * @param avioBackDevs the set of special avio backing devices
     * @return True only if all specified arguments are valid.
     */
    public static boolean isIoResourceValid(String deviceType, String adapterType, String backingType,
        String backingDeviceStr, String pciBusNum, String pciSlotNum, String thirdArgument, boolean isVMWindows,
        Set<String> avioBackDevs) {
        // Adapter arguments are only checked once the device, adapter and backing combination is
        // valid, because && short-circuits.
        return isIoResourceValid(deviceType, adapterType, backingType, backingDeviceStr, avioBackDevs)
            && areValidAdapterArguments(adapterType, pciBusNum, pciSlotNum, thirdArgument, isVMWindows);
    }

    public static int getMaxPciBusNumber(boolean isVMWindows) {
    	// Both maximums are inclusive: bus 0..6 for Windows guests and 0..7 otherwise.
    	if (isVMWindows) { return 6; }
    	return 7;
    }
    
    public static int getMaxPciDeviceNumber() {
    	return 7;
    }

    public static int getMaxPciTargetNumber(String adapterType) {
           // Target numbers run 0..128 for avio_stor and 0..14 for every other adapter.
           return AVIO_STORAGE_ADAPTER.equals(adapterType) ? 128 : 14;
    }
    
    /**
     * Return true if String variables with values supplied as arguments
     * properly encode the adapter arguments to a disk or DVD image.
     * @param pciBusNum The (virtual) PCI bus number for the virtual device
     * controller AdapterType in the guest--typically 0x00.
     * @param pciSlotNum The PCI device number to which the backing entity is 
     * attached by the virtual controller for AdapterType.
     * @param thirdArg The PCI target number for SCSI, or the MAC
     * address for a LAN adapter.
     */
    protected static boolean areValidAdapterArguments(String adapterType, 
        String pciBusNum, String pciSlotNum, String thirdArg, boolean isVMWindows) {
        // 
        // Having a bus number is optional in some impls, but never OK to have
        //   a slot but not a bus 
        //
        if (isUnspecified(pciBusNum)) {
            // With no bus number, slot and third argument must also be empty. A null slot fails
            // here because null is not unspecified.
            return isUnspecified(pciSlotNum) && isUnspecified(thirdArg);
        }
        
        // Once a bus is given, the slot must also be numeric. For example bus "7" fails for a
        // Windows guest but passes for others.
        boolean goodBusNum = isInUnsignedRange(pciBusNum, getMaxPciBusNumber(isVMWindows));
        boolean goodSlotNum = isInUnsignedRange(pciSlotNum, getMaxPciDeviceNumber());
        
        boolean goodThirdArg;
        // Storage adapters need a numeric target, so an empty third argument fails. Every other
        // adapter type takes the MAC branch, where empty passes.
        if (isValidStorageAdapter(adapterType)) {
            // Target number for storage adapters.
            goodThirdArg = isInUnsignedRange(thirdArg, getMaxPciTargetNumber(adapterType));
        } else {
            goodThirdArg = isValidMacAddress(thirdArg);
        }
        
        return goodBusNum && goodSlotNum && goodThirdArg;
    }
    
    /** Return true if the supplied string is null or empty. */
    public static boolean isEmpty(String val) {
        return val == null || val.length() == 0;
    }
    
    /** Return true if the supplied string is the unspecified (empty) string. */
    public static boolean isUnspecified(String val) {
        // Only the exact empty string matches; null returns false.
        return UNSPECIFIED_STRING.equals(val);
    }
    
    /**
     * Map the constants specifying the guestAdapterType into the strings
     * reserved for this purpose.
     */
    public static String getGuestAdapterType_String(int guestAdapterType) {
            // Two input codes map to each adapter string. Any other code returns the empty string,
            // which both adapter validators reject.
            switch (guestAdapterType) {
                case 2:
                case 4:
                    return SCSI_ADAPTER;
                case 3:
                case 15:
                    return AVIO_STORAGE_ADAPTER;
                case 9:
                case 11:
                    return LAN_ADAPTER;
                case 10:
                case 14:
                    return AVIO_LAN_ADAPTER;
            }
            return UNSPECIFIED_STRING;
    }

    /**
     * Map the constant values specifying the guestDeviceType into the
     * corresponding strings.
     */
    public static String getGuestDeviceType_String(int guestDeviceType) {
        switch (guestDeviceType) {
            case 3:
                return DISK_DEVICE;
            case 4:
                return TAPE_DEVICE;
            case 5:
                return DVD_DEVICE;
            case 6:
                return NETWORK_DEVICE;
            case 8:
                return BURNER_DEVICE;
            case 9:
                return CHANGER_DEVICE;
            default:
                return UNSPECIFIED_STRING;
        }
    }
    
    /**
     * Map the constant value specifying the backingDeviceType into the
     * corresponding string.
     */
    public static String getBackingDeviceType_String(int backingDeviceType) {
        // Code 2 yields "disk", the same text as DISK_DEVICE.
        switch (backingDeviceType) {
            case 2:
                return BACKING_DISK;
            case 13:
                return BACKING_NULL;
            case 8:
                return BACKING_FILE;            
            case 9:
                return BACKING_VSWITCH;
            case 14:
                return BACKING_ATTACHED;
            case 6:
                return BACKING_LVOL;
            default:
                return UNSPECIFIED_STRING;
        }
    }
    
    
    /**
     * Return the "-a" argument for a resource.
     * @param deviceType The type of the device.
     * @param adapterType The type of the adapter.
     * @param backingType The type of backing entity.
     * @param backingDevice The path of the backing entity.
     * @param busNumber The (virtual) PCI bus number for the virtual device
     * controller AdapterType in the guest--typically 0x00.
     * @param deviceNumber The PCI device number to which the backing entity is 
     * attached by the virtual controller for AdapterType.
     * @param targetNumber The PCI target number for SCSI, or the MAC
     * address for a LAN adapter.
     * @return The String of concatenated values, separated by ':'.
     */
    public static String getIoResourceSpec(String deviceType, String adapterType, String backingType,
            String backingDevice, String busNumber, String deviceNumber, String targetNumber) {
        // Example: disk, scsi, bus "0", device "1", target "2", backing disk and
        // "/dev/rdisk/disk5" give "disk:scsi:0,1,2:disk:/dev/rdisk/disk5".
        StringBuffer spec = new StringBuffer(128);
        // Device type.
        spec.append(deviceType);
        spec.append(COLON);
        
        // Adapter Type.
        spec.append(adapterType);
        spec.append(COLON);
        
        // Adapter arg1, arg2: bus, dev.
        addAdapterSpec(spec, busNumber, deviceNumber, targetNumber);
        // This colon is added even when the adapter part is empty, giving "disk:scsi::disk:/path"
        // and keeping later fields in place.
        spec.append(COLON);
        
        // Backing device type and name.
        spec.append(backingType);
        spec.append(COLON);
        spec.append(backingDevice);

        return spec.toString();
    }
    
    /**
     * Add adapter specification to a StringBuffer which will be the IO 
     * resource "-a" argument.
     * @param spec The StringBuffer to which specifications are to be added.
     * @param pciBusNum The (virtual) PCI bus number for the virtual device
     * controller AdapterType in the guest--typically 0x00.
     * @param pciSlotNum The PCI device number to which the backing entity is 
     * attached by the virtual controller for AdapterType.
     * @param thirdArgument The PCI target number for SCSI, or the MAC
     * address for a LAN adapter.
     */
    protected static void addAdapterSpec(StringBuffer spec,
            String pciBusNum, String pciSlotNum, String thirdArgument) {
        // Without a bus number nothing is written; the slot is then appended even if empty.
        if (isUnspecified(pciBusNum)) {
            return;
        }

        spec.append(pciBusNum);
        spec.append(COMMA);
        spec.append(pciSlotNum);
        // The third field and its comma are left off only when the argument is the empty string.
        if (!isUnspecified(thirdArgument)) {
            spec.append(COMMA);
            spec.append(thirdArgument);
        }
    }
    
    /**
     * Return the OS specification "type[:label]", or the unspecified
     * string if no OS type is given.
     */
    public static String getOsSpec(String osType, String osLabel) {
        StringBuffer spec = new StringBuffer(20);
        // A missing type drops the label too. ("linux", "rh") gives "linux:rh" and ("hpux", "")
        // gives "hpux".
        if (isEmpty(osType) || isUnspecified(osType)) {
            return UNSPECIFIED_STRING;
        }
        spec.append(osType);
        if (!isEmpty(osLabel) && !isUnspecified(osLabel)) {
            spec.append(COLON);
            spec.append(osLabel);
        }
        return spec.toString();
    }

    
    /**
     * A dvd is backed as a disk; any other candidate is returned unchanged.
     * @param candidate
     * @return "disk" for "dvd", otherwise the candidate
     */
    public static String getStorageBackingType(String candidate) {
    	// Example: "dvd" gives "disk", while "file" and null are returned as they are.
    	return (VmCommandSyntax.DVD_DEVICE.equals(candidate) ? VmCommandSyntax.DISK_DEVICE : candidate);
    }
    
    /**
     * Return the specification encoding the entitlement for a VM.
     * (Requires entitlement > 0.)
     * @param entitlement The entitlement amount--a positive integer.
     * @param units The units specifier--"M", "G", or empty string.
     * @param cap The cap amount--a positive integer, or empty string.
     * @param capUnits The cap units specifier--"M", "G", or empty string.
     * @return The String specifying the entitlement.
     */
    public static String getEntitlementSpec(String entitlement, String units, String cap, String capUnits) {  
        // These asserts run only when assertions are enabled. Otherwise bad input passes straight
        // into the spec. Cap units require both units and a cap.
        assert isValidPositiveNumber(entitlement);
        assert !isEmpty(units) || isEmpty(capUnits);
        assert !isEmpty(cap) || isEmpty(capUnits);
        assert isEmpty(cap) || isValidPositiveNumber(cap);
            
        // Examples: ("50", "", "", "") gives "50", ("50", "", "80", "") gives "50:80", and ("200",
        // "M", "400", "M") gives "200M:400M". Null units act like empty.
        String entitlementSpec = entitlement;
        if (isEmpty(units)) {
            if (!isEmpty(cap)) {              
                entitlementSpec += COLON + cap;
            }
        } else {
            assert isValidUnitCode(units);
            entitlementSpec += units;                 
            if (!isEmpty(cap)) {
                assert isValidUnitCode(capUnits);
                entitlementSpec += COLON + cap + capUnits;
            }
        }
        
        return entitlementSpec;
    }
    
    /**
     * Return the specification for the lower and upper limits of a VM's vcpu count.
     */
    public static String getVcpuCountSpec(String count, String min, String max) {
        // Example: ("2", "1", "4") gives "2:1:4". When min is empty, max is ignored and only the
        // count is returned.
        assert isValidPositiveNumber(count);
       
        String spec = count;
        if (!isEmpty(min)) { 
            assert !isEmpty(max);
            assert isValidPositiveNumber(min);
            assert isValidPositiveNumber(max);
            spec += COLON + min + COLON + max;
        }
        
        return spec;
    }
    
    /**
     * Map a name and value to a string of the form "name=val" that can be 
     * used with the "-x" option of the hpvmcreate command.
     */
    public static String getXArgument(String param, String val) {
        // Nothing is validated or escaped: ("ram_dyn_min", "512M") gives "ram_dyn_min=512M".
        return param + "=" + val;
    }
    
}
