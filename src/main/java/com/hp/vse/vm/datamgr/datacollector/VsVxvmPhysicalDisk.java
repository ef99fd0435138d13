package com.hp.vse.vm.datamgr.datacollector;

/**
 * A VxVm PhysicalDisk object. 
 * 
 */

public class VsVxvmPhysicalDisk
{       
    // device file information start  
    // e.g.  /dev/dsk
    private static final String DISK_DEVICE_FILE_PATH = "/dev/dsk";        
    // e.g.  disk8
    private String diskName = "";
    // e.g.  /dev/dsk/disk8
    private String deviceFileName = "";
    /**
     * Only OFF takes part in the status test; any value other than exactly "off", "on" included,
     * makes the disk unavailable.
     */
    protected static final String OFF = "off";
    protected static final String ON = "on";    
    public static final String AVAILABLE_STATUS = "available";
    public static final String UNAVAILABLE_STATUS = "unavailable";    
    // device file information end    
    
    private String diskGroupName = "";    
    /**
     * Stays empty when either relocation flag passed to the constructor is null, so callers see
     * neither AVAILABLE_STATUS nor UNAVAILABLE_STATUS.
     */
    private String status = "";
    
    /**
     * Creates a Vxvmphysical disk object 
     * @param diskName the disk name
     * @param deviceFileName the device file name
     * @param diskGroupName the disk group name
     * @param relocSpare the compress output string for relocation spare
     * @param relocSpareMissing the compress output string for failed to move disk membership into spare disks
     */
    public VsVxvmPhysicalDisk(String diskName, String deviceFileName, 
                              String diskGroupName, String relocSpare, 
                              String relocSpareMissing)
    {
        // Each setter ignores null, so a null argument leaves that field as the empty string
        // rather than null.
        setDiskName(diskName);
        setDeviceFileName(deviceFileName);
        setDiskGroupName(diskGroupName);
        setStatus(relocSpare, relocSpareMissing);
    }
      
    /**
     * Set the disket name
     * @param name the disk name
     */
    private void setDiskName(String name)
    {
        if(null != name)
        {
            this.diskName = name;
        }
    }
    /**
     * Set the device file name
     * @param name the device file name
     */
    private void setDeviceFileName(String name)
    {
        if(null != name)
        {
            // The stored value is the full path, e.g. "disk8" becomes "/dev/dsk/disk8"; only the
            // bare name is kept in diskName.
            this.deviceFileName = DISK_DEVICE_FILE_PATH + "/" + name;
        }
    }
    /**
     * Set the disket group name
     * @param name the disket group name
     */
    private void setDiskGroupName(String name)
    {
        if(null != name)
        {
            this.diskGroupName = name;
        }
    }
    /**
     * Set VxVM physical disk status
     * @param relocSpare the compress output string for relocation spare
     * @param relocSpareMissing the compress output string for failed to move disk membership into spare disks
     */
    private void setStatus(String relocSpare, String relocSpareMissing)
    {
        // If either flag is null the status is left untouched.
        if(null != relocSpare
            && null != relocSpareMissing)
        {
            // Both flags must equal "off" exactly (case-sensitive) for the disk to be available;
            // an empty string counts as not off.
            if( (relocSpare.equals(OFF))
                    && (relocSpareMissing.equals(OFF)) )
            {
                status = AVAILABLE_STATUS;
            }
            else
            {
                status = UNAVAILABLE_STATUS;
            }
        }
    }
    
    /**
     * Get the disk name
     * @return the disk name
     */
    public String getDiskName()
    {
        return diskName;
    }
    /**
     * Get the device file path
     * @return the device file path
     */
    public String getDeviceFilePath()
    {
        // Always the fixed directory, whatever name was given.
        return DISK_DEVICE_FILE_PATH;
    }
    /**
     * Get the device file name
     * @return the device file name
     */
    public String getDeviceFileName()
    {
        return deviceFileName;
    }
    /**
     * Get the disket group name
     * @return the disket group name
     */
    public String getDiskGroupName()
    {
        return diskGroupName;
    }
    /**
     * Get the status of disk
     * @return the status of disk
     */
    public String getStatus()
    {
        return status;
    }
    /**
     * Return a string description of this disk
     * @return a string description of this disk
     */
    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        // Fields are separated by newlines, but the closing bracket follows the status on the same
        // line.
        buf.append("[\n");
        buf.append("DiskName: ");
        buf.append(getDiskName());
        buf.append("\nDeviceFileName: ");
        buf.append(getDeviceFileName());
        buf.append("\nDiskGroupName: ");
        buf.append(getDiskGroupName());
        buf.append("\nStatus: ");
        buf.append(getStatus());
        buf.append("]");

        return buf.toString();        
   }   
        
}
