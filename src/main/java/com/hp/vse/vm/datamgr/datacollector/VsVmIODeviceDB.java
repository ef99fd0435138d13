package com.hp.vse.vm.datamgr.datacollector;

import com.hp.mof.Mof_t;
import com.hp.mof.PropertyStrings;
import com.hp.mof.hpvm.HPVM_IODeviceDB;
import com.hp.vse.datamgr.wbem.util.VsWbemResult;
import com.hp.vse.exception.VsInvalidPropertyTypeException;
import com.hp.vse.exception.VsPropertyNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Indexes the device DB instances by alias. Each entry goes to a restricted or a guest category by
 * its association. Entries with any other association are dropped while the indexes are built.
 */
public class VsVmIODeviceDB
{
    /** Implementation of the HPVM_IODeviceDB interface.
     *  Mostly just a thin wrapper for the corresponding WBEM
     *  object properties.
     *
     *  The contents of the Attributes array are parsed out into
     *  a map of properties.
     */
    public static class Device implements HPVM_IODeviceDB
    {
        /** AttributeKeys value for recursive nodes */
        public static final String RECURSIVE_KEY = "recursive";

        /** AttributeValues value indicating that recursive nodes should
         *  cover all directories on the same file system */
        public static final String RECURSIVE_FS_VAL = "fs";

        /** AttributeValues value indicating that recursive nodes only
         *  cover all subdirectories */
        public static final String RECURSIVE_DIR_VAL = "dir";

        /** Value for {@link #RECURSIVE_KEY} indicating we're not
         *  a recursive node */
        public static String RECURSIVE_NONE_VAL = "none";


        /** AttributeKeys value for server address*/
        public static String SERVERADDR_KEY = "serveraddr";
        
        /** AttributeKeys value for server id*/
        public static String SERVERID_KEY = "serverid";

        /** AttributeKeys value for usage */
        public static final String USAGE_KEY = "usage";

        /** AttributeValues value indicating that we're a DVD */
        public static final String USAGE_DVD_VAL = "dvd";
        
        /** AttributeValues value indicating that we're a DISK */
        public static final String USAGE_DISK_VAL = "disk";

        /** AttributeKeys value for sticky device attachments*/
        public static final String PRESERVE_KEY = "preserve";

        /** AttributeValues value indicating we're a sticky device */
        public static final String PRESERVE_YES_VAL = "yes";

        /** AttributeValues value indicating we're not a sticky device */
        public static final String PRESERVE_NO_VAL = "no";

        
        /** Resource type identifiers for attachpath devices.
         */
        public final static int VAL_HPVM_PSTORE_ATTACHPATH_LUN = 18;
        
        public final static int VAL_HPVM_PSTORE_ATTACHPATH_TGT = 19;
        
        public final static int VAL_HPVM_PSTORE_ATTACHPATH_HBA = 20;
        
        
        private final VsWbemResult myWbemData;

        public Device(VsWbemResult result)
        {
            myWbemData = result;
        }

        /** Get the ResourceAssociation value.
         *  @return ResourceAssociation
         */
        public int getResourceAssociation()
        {
            return myWbemData.getInt("ResourceAssociation", 0);
        }

        /** Get the ResourceType value.
         *  @return ResourceType
         */
        public int getResourceType()
        {
            return myWbemData.getInt("ResourceType", 0);
        }

        /** Get the Shareable value.
         *  @return true if the device is shareable
         */
        public boolean isShareable()
        {
            return (myWbemData.getInt("Shareable", 0) == 1);
        }

        /**
         * Get a Boolean that indicates whether the device should be
         * "sticky", that is to say the vm should always use the same
         * resource for this device.
         * <p>
         * One of the following values is returned:
         * <ul>
         *   <li> <code>null</code> indicating that the underlying
         *        device DB entry did not contain any 'preserve'
         *        indicator
         *   <li> <code>true</code> indicating that the underlying
         *        device DB entry did contain an indicator that
         *        the device should be sticky
         *   <li> <code>false</code> indicating that the underlying
         *        device DB entry did contain an indicator that
         *        the device should be volatile
         * </ul>
         */
        public Boolean getStickyAttribute()
        {
            final Map<String, String> attributes = getAttributes();
            final String val = attributes.get(PRESERVE_KEY);
            // Only "yes", in any case, gives TRUE. Any other value that is present gives FALSE,
            // not just "no". A null result means the key was absent.
            return (val == null ?
                    null : Boolean.valueOf(PRESERVE_YES_VAL.equalsIgnoreCase(val)));
        }

        public String getUsageAttribute()
        {
            final Map<String, String> attributes = getAttributes();
            // Null when the key is absent; otherwise the value is already lower-cased by
            // getAttributes.
            return attributes.get(USAGE_KEY);
        }
        
        /** Get the Exists value.
         *  @return true if it exists
         */
        public boolean exists()
        {
            return (myWbemData.getInt("Exists", 0) == 1);
        }

        /** Get the aliases property.
         *  @return aliases
         */
        public String[] getAliases()
        {
            String[] result;
            // A missing or mistyped property yields an empty array instead of an exception, so the
            // alias loops in the index helpers add nothing for it.
            try
            {
                result = myWbemData.getStringArray("Alias");
            }
            catch (VsInvalidPropertyTypeException ex)
            {
                result = new String[0];
            }
            catch (VsPropertyNotFoundException ex)
            {
                result = new String[0];
            }
            return result;
        }

        /** Get the Dependencies property.
         *  @return dependencies */
        public String[] getDependencies()
        {
            String[] result;
            try
            {
                result = myWbemData.getStringArray("Dependencies");
            }
            catch (VsInvalidPropertyTypeException ex)
            {
                result = new String[0];
            }
            catch (VsPropertyNotFoundException ex)
            {
                result = new String[0];
            }
            return result;
        }


        /** Get the Attributes property.
         *  The AttributeKeys property is mapped into the keys of
         *  the returned Map; while the AttributeValues property
         *  is mapped into the corresponding values of the returned
         *  Map.
         *
         *  For example, say that the returned collection looks like this:
         *    [ usage, something, moo]
         *    [ cow,   else,      cluck ]
         *
         *    { usage=cow, something=else, moo=cluck }
         *
         * All keys and values are automatically converted to lower-case.
         * This makes interpreting the results of this method more easy,
         * as there is no need to first know the case of keys before
         * attempting to find them.
         */
        public Map<String, String> getAttributes()
        {
            final Map<String, String> result = new TreeMap<String, String>(); // keys are stored lower-cased
            try
            {
                // If either array property is missing or mistyped, the catch returns an empty map,
                // even when the keys were read. Keys beyond the last value get "", extra values
                // are ignored, and a repeated key keeps its last value. Example: keys [A, B] and
                // values [X] give { a=x, b= }.
                final String[] keys = myWbemData.getStringArray("AttributeKeys");
                final String[] vals = myWbemData.getStringArray("AttributeValues");
                for (int i = 0; i < keys.length; ++i) {
                    result.put(keys[i].toLowerCase(),
                               (i < vals.length ? vals[i].toLowerCase() : ""));
                }
            }
            catch (VsInvalidPropertyTypeException ex) {}
            catch (VsPropertyNotFoundException ex) {}
            return result;
        }

        /** Get a descriptive string version of the ResourceType value.
         *  @param locale the locale desired
         *  @return something meaningful
         */
        public String getResourceType_String(final Locale locale)
        {
            return PropertyStrings.get(Mof_t.HPVM, "HPVM_IODeviceDB", "ResourceType", getResourceType());
        }

        /** Get a descriptive string version of the ResourceAssociation value.
         *  @param locale the locale desired
         *  @return something meaningful
         */
        public String getResourceAssociation_String(Locale locale)
        {
            return PropertyStrings.get(Mof_t.HPVM, "HPVM_IODeviceDB", "ResourceAssociation", getResourceAssociation());
        }

        public String toString()
        {
            return "[assoc="
                    + getResourceAssociation_String(Locale.US)
                    + " type="
                    + getResourceType_String(Locale.US)
                    + " aliases="
                    + Arrays.toString(getAliases())
                    + " shareable="
                    + Boolean.toString(isShareable())
                    + " exists="
                    + Boolean.toString(exists())
                    + " dependencies="
                    + Arrays.toString(getDependencies());
        }
    }

    /**
     * Stays null until setFsInfo is called; until then recursive-fs entries never match.
     */
    private VmFsInfo fsInfo = null;


    /* guest device categories */
    private List<Device> fileBackedOrphanStorageDevices;
    private HashMap<String, List<Device>> guestStorageDevices;
    private HashMap<String, Device> guestSwitches;
    private HashMap<String, Device> guestNics;

    /* restricted device categories */
   
    private HashMap<String, List<Device>> restrictedStorageDevices;
    private HashMap<String, Device> restrictedNics;
    private HashMap<String, Device> restrictedSwitches;

    /** recursive dir-restricted dirs. recursive dirs cover all
     *  subdirectories.
     */
    private TreeSet<String> restrictedDirectoriesRecursiveDir;

    /** recursive fs-restricted dirs. recursive fs nodes cover
     *  all directories on the same file system.
     */
    private TreeSet<String> restrictedDirectoriesRecursiveFs;


    /**
     * Each map starts with a capacity of twice the instance count, so 10 instances give 20. This
     * is only a sizing hint, since one device may add several aliases.
     */
    public VsVmIODeviceDB( VsWbemResult[] instances )
    {
        final int startSize = instances.length;
        final int mapSize = startSize * 2;

        fileBackedOrphanStorageDevices = new ArrayList<Device>(startSize);
        
        restrictedStorageDevices = new HashMap<String, List<Device>>(mapSize);
        guestStorageDevices = new HashMap<String, List<Device>>(mapSize);
        restrictedNics = new HashMap<String, Device>(mapSize);
        restrictedSwitches = new HashMap<String, Device>(mapSize);
        guestNics = new HashMap<String, Device>(mapSize);
        guestSwitches = new HashMap<String, Device>(mapSize);
        restrictedDirectoriesRecursiveDir = new TreeSet<String>();
        restrictedDirectoriesRecursiveFs = new TreeSet<String>();

        // Order matters in addToMap, where a later device with the same alias replaces the earlier
        // one.
        for (int i = 0; i < instances.length; ++i) {
            final Device device = new Device( instances[ i ] );
            add( device );
        }
    }

    public void setFsInfo(final VmFsInfo fsInfo) {
        this.fsInfo = fsInfo;
    }
    
    /**
     * Scans every recursive-dir entry and returns true if the name lies under any of them. A null
     * or empty name never matches.
     */
    protected boolean isUnderRecursiveDir(final String filename)
    {
        if ( isEmpty(filename) )
            return false;

        final Iterator iter = restrictedDirectoriesRecursiveDir.iterator();
        while ( iter.hasNext() ) {
            final String dir = (String)iter.next();
            if ( VmFsInfo.isUnderDirectory(dir, filename) )
                return true;
        }

        return false;
    }

    /**
     * Needs both a directory match and fsInfo confirming the same file system. It therefore stays
     * false while fsInfo is null or empty.
     */
    protected boolean isUnderRecursiveFs(final String filename)
    {
        if ( fsInfo == null || fsInfo.isEmpty() || isEmpty(filename) )
            return false;

        final Iterator iter = restrictedDirectoriesRecursiveFs.iterator();
        while ( iter.hasNext() ) {
            final String dir = (String)iter.next();
            if ( VmFsInfo.isUnderDirectory(dir, filename) &&
                 fsInfo.inSameFileSystem(dir, filename) )
                return true;
        }

        return false;
    }

    protected boolean isEmpty(final String s) {
        return (s == null || s.length() == 0);
    }
    
    /**
     * An alias is restricted if it has an exact restricted storage entry or falls under a
     * recursive dir or recursive fs entry. A null or empty alias is never restricted.
     */
    public boolean isRestrictedStorageDevice(final String alias)
    {
        if ( isEmpty(alias) )
            return false;

        final List<Device> mappings = restrictedStorageDevices.get( alias );
        return ( mappings != null ||
                 isUnderRecursiveDir(alias) ||
                 isUnderRecursiveFs(alias) );
    }

    /**
     * A single restricted file in any row makes the whole matrix restricted; null rows are skipped
     * by the overload.
     */
    protected boolean isDeviceFileRestricted( String[][] deviceFiles )
    {
        if ( deviceFiles == null )
            return false;

        for ( int hwpath = 0; hwpath < deviceFiles.length; hwpath++ ) {
            final String[] devfiles = deviceFiles[ hwpath ];
            if ( isDeviceFileRestricted( devfiles ) )
                return true;
        }
        return false;
    }

    protected boolean isDeviceFileRestricted( String[] deviceFiles )
    {
        if ( deviceFiles == null )
            return false;

        for ( int i = 0; i < deviceFiles.length; i++ )
            if ( isRestrictedStorageDevice( deviceFiles[ i ] ) )
                return true;
        return false;
    }

    /**
     * A disk is restricted when any of its agile or per-path device files is. The checks run in
     * that order and stop at the first hit.
     */
    public boolean isRestrictedStorageDevice( VsDiskDevice disk )
    {
        if ( disk == null )
            return false;
        else
            return ( isRestrictedStorageDevice( disk.getAgileCharDeviceFile() ) ||
                     isRestrictedStorageDevice( disk.getAgilePassthroughDeviceFile() ) ||
                     isDeviceFileRestricted( disk.getCharDeviceFiles() ) ||
                     isDeviceFileRestricted( disk.getPassThroughDeviceFiles() ) );
    }

    public boolean isRestrictedSwitch( String vswitchName )
    {
        if ( isEmpty(vswitchName) ) return false;
        final Device device = restrictedSwitches.get( vswitchName );
        return (device != null);
    }

    /**
     * Exact, case-sensitive match on an alias; an unknown name gives false.
     */
    public boolean isRestrictedNIC( String nicName )
    {
        final Device device = restrictedNics.get( nicName );
        return (device != null);
    }

    /**
     * Returns the list held in the index itself, or null when the alias has no guest storage
     * entries.
     */
    public List<Device> getGuestStorageDevices(String alias)
    {
        return guestStorageDevices.get( alias );
    }

    /**
     * Read-only view of the internal list, not a copy.
     */
    public List<Device> getFileBackedOrphanStorageDevices()
    {
        return Collections.unmodifiableList(fileBackedOrphanStorageDevices);
    }
    
    /**
     * Never null. It may hold the same device more than once when several of the disk's device
     * files map to it.
     */
    public List<Device> getGuestStorageDevices(VsDiskDevice disk)
    {
        return findEntries(guestStorageDevices, disk);
    }

    public Device getGuestSwitch(String vswitchName)
    {
        return guestSwitches.get( vswitchName );
    }

    public Device getGuestNIC(String nicName)
    {
        return guestNics.get( nicName );
    }

    /* helpers */
    private void add(final Device device)
    {
        // The association is checked first; the resource type only picks the category within it.
        final int resourceType = device.getResourceType();
        final int association = device.getResourceAssociation();

        if ( isRestrictedDevice(association) ) {
            switch ( resourceType ) {
            case 9:
            {
                addToMap( restrictedSwitches, device );
                break;
            }
            case 10:
            {
                addToMap( restrictedNics, device );
                break;
            }
            // A restricted entry whose recursive attribute is "dir" or "fs" stores only its
            // aliases as directory prefixes. Any other entry of this type is indexed by exact
            // alias like other storage. The comparison is case-sensitive, but getAttributes has
            // already lower-cased the value.
            case 16:
            {
                final Map<String, String> attrs = device.getAttributes();
                final String attr = attrs.get(Device.RECURSIVE_KEY);
                if ( Device.RECURSIVE_DIR_VAL.equals(attr) )
                {
                    addToSet( restrictedDirectoriesRecursiveDir, device );
                }
                else
                if ( Device.RECURSIVE_FS_VAL.equals(attr) )
                {
                    addToSet( restrictedDirectoriesRecursiveFs, device );
                }
                else
                {
                    addToListMap( restrictedStorageDevices, device );
                }
                break;
            }

            // Restricted types that are neither switch, nic nor storage are dropped.
            default:
                if ( isStorage(resourceType) ) {
                    addToListMap( restrictedStorageDevices, device );
                }
            }
        } else if ( isGuestDevice(association) ) {
            switch ( resourceType ) {
            case 9:
            {
                addToMap( guestSwitches, device );
                break;
            }
            case 10:
            {
                addToMap( guestNics, device );
                break;
            }
            // On the guest side this type goes through isStorage, so there is no recursive
            // handling here.
            default:
                if ( isStorage(resourceType) ) {
                    addToListMap( guestStorageDevices, device );
                    
                    // Add it to the list of 'orphan' storage volumes if it's
                    // file backed and has no dependencies whatsoever.
                    
                    final String[] guests = device.getDependencies();
                    // A device is an orphan only if it has an empty dependency list and a
                    // file-backed type; a null array counts as empty.
                    if (  (guests == null || guests.length == 0) &&
                            isFileBacked(resourceType) )
                    {
                        fileBackedOrphanStorageDevices.add(device);
                    }
                }
            }
        }
    }

    /**
     * Only the alias strings are kept; the device itself is not retained.
     */
    private static void addToSet( final Set<String> set, final Device device )
    {
        final String[] aliases = device.getAliases();
        for ( int i = 0; i < aliases.length; ++i ) {
            set.add( aliases[ i ] );
        }
    }

    /**
     * A later device that shares an alias replaces the earlier one.
     */
    private static void addToMap( final Map<String, Device> map, final Device device )
    {
        final String[] aliases = device.getAliases();
        for ( int i = 0; i < aliases.length; ++i ) {
            map.put( aliases[ i ], device );
        }
    }

    /**
     * Unlike addToMap, every device that shares an alias is kept, in insertion order. Each list
     * starts at capacity 2.
     */
    private static void addToListMap( final Map<String, List<Device>> map, final Device device )
    {
        final String[] aliases = device.getAliases();
        for ( int i = 0; i < aliases.length; ++i ) {
            final String key = aliases[ i ];
            List<Device> entry = map.get( key );
            if ( entry == null ) {
                entry = new ArrayList<Device>(2);
                map.put( key, entry );
            }
            entry.add( device );
        }
    }

    /**
     * Results come in lookup order: agile char, agile passthrough, then the per-path char and
     * passthrough files. Duplicates are not removed. disk is dereferenced directly, so it must not
     * be null.
     */
    private static List<Device> findEntries(final Map<String, List<Device>> map, final VsDiskDevice disk)
    {
        final List<Device> mappings = new ArrayList<Device>();

        // look for entries hanging off the agile char and passthrough device files
        findEntry( mappings, map, disk.getAgileCharDeviceFile() );
        findEntry( mappings, map, disk.getAgilePassthroughDeviceFile() );

        // look for entries hanging off the lun char and passthrough device files
        findEntries( mappings, map, disk.getCharDeviceFiles() );
        findEntries( mappings, map, disk.getPassThroughDeviceFiles() );

        // all done
        return mappings;
    }

    private static void findEntries(final List<Device> devices, final Map<String, List<Device>> map, String[][] devFileMatrix)
    {
        if ( devFileMatrix == null ) return;
        for ( int i = 0; i < devFileMatrix.length; ++i ) {
            final String[] devfiles = devFileMatrix[ i ];
            findEntries( devices, map, devfiles );
        }
    }

    private static void findEntries(final List<Device> devices, final Map<String, List<Device>> map, String[] devfiles)
    {
        if ( devfiles == null ) return;
        for ( int i = 0; i < devfiles.length; ++i ) {
            final String devfile = devfiles[ i ];
            findEntry( devices, map, devfile );
        }
    }

    /**
     * Null device files are skipped. Found lists are appended to devices, and the index lists are
     * left untouched.
     */
    private static void findEntry(final List<Device> devices, final Map<String, List<Device>> map, String devfile)
    {
        if ( devfile == null ) return;
        final List<Device> entries = map.get( devfile );
        if ( entries != null ) {
            devices.addAll(entries);
        }
    }

    protected static boolean isStorage(final int resourceType)
    {
        switch ( resourceType ) {
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 12:
        case 13:
        case 14:
        case 16:
        case 17:
            
        // Case 17 above falls through to here; the blank line is not a break, so it also returns
        // true.
        case Device.VAL_HPVM_PSTORE_ATTACHPATH_LUN:
        case Device.VAL_HPVM_PSTORE_ATTACHPATH_TGT:
        case Device.VAL_HPVM_PSTORE_ATTACHPATH_HBA:
            return true;

        default:
            return false;
        }
    }

    /**
     * Every type listed here is also in isStorage, so the orphan check in add only sees storage
     * devices.
     */
    protected static boolean isFileBacked(final int resourceType)
    {
        switch (resourceType) {
        case 8:
        case 13:
        case 16:
            return true;
               
        default:
            return false;
        }
    }
    
    protected static boolean isRestrictedDevice(final int association)
    {
        return association == 3;
    }

    protected static boolean isGuestDevice(final int association)
    {
        return association == 4;
    }
}
