/*
 * Describes a Veritas volume: its name and disk group, an availability status derived from kernel
 * and user states, and a size derived from a length. The constructor seeds empty and zero defaults
 * and then applies each setter, and the setters skip null input. The block and character device
 * paths are built from the disk group and volume names.
 */
package com.hp.vse.vm.datamgr.datacollector;

public class VsVxvmLogicalVolume
{
    private static final String VXVM_DEVICE_FILE_PATH = "/dev/vx/dsk";
    private static final String VXVM_CHAR_DEVICE_FILE_PATH = "/dev/vx/rdsk";

    /**
     * Kernel state of an enabled volume.
     */
    protected static final String ENABLED_STATE = "ENABLED";
    /**
     * User state of an active volume.
     */
    protected static final String ACTIVE_STATE = "ACTIVE";

    public static final String AVAILABLE_STATUS = "available";
    public static final String UNAVAILABLE_STATUS = "unavailable";
    
    private String volumeName;
    private String diskGroupName;
    private String status;
    private int size;

    public VsVxvmLogicalVolume( final String volumeName,
                                final String diskGroupName,
                                final String kState,
                                final String uState,
                                final int len,
                                final int ioSize )
    {
        this.volumeName = "";
        this.diskGroupName = "";
        status = "";
        size = 0;
        setVolumeName( volumeName, diskGroupName );
        setDiskGroupName( diskGroupName );
        setStatus( kState, uState );
        setSize( len, ioSize );
    }

    private void setVolumeName( final String vname, final String dgname )
    {
        if ( null == vname )
        {
            return;
        }

        volumeName = vname;
    }

    private void setDiskGroupName( final String dgname )
    {
        if ( null == dgname )
            return;
        else
            diskGroupName = dgname;
    }

    private void setStatus( final String kstate, final String ustate )
    {
        // If either state is null, status stays "" rather than becoming UNAVAILABLE_STATUS.
        if ( (null == kstate) || (null == ustate) ) return;

        // Both states must match, ignoring case; for example, ENABLED with DISABLED gives
        // "unavailable".
        if ( kstate.equalsIgnoreCase(ENABLED_STATE) &&
             ustate.equalsIgnoreCase(ACTIVE_STATE) )
            status = AVAILABLE_STATUS;
        else
            status = UNAVAILABLE_STATUS;
    }

    private void setSize( final int len, final int iosize )
    {
        // The length is divided by 1024 in float and then truncated toward zero; for example, 2047
        // gives 1 and 1023 gives 0. toString labels the result MB.
        size = (int)( len / 1024.0f );
    }

    /**
     * Return the path to the directory prefix for block device
     * special files of veritas logical volumes.
     * @return the veritas block device special prefix
     */
    public String getDeviceFilePath()
    {
        return VXVM_DEVICE_FILE_PATH;
    }
    
    public String getDeviceFile() {
        // For example, disk group "dg01" and volume "vol1" give "/dev/vx/dsk/dg01/vol1". An unset
        // disk group leaves an empty segment, as in "/dev/vx/dsk//vol1".
        return VXVM_DEVICE_FILE_PATH + "/" + diskGroupName + "/" + volumeName;
    }

    public String getCharDeviceFile() {
        // The raw counterpart of getDeviceFile, for example "/dev/vx/rdsk/dg01/vol1".
        return VXVM_CHAR_DEVICE_FILE_PATH + "/" + diskGroupName + "/" + volumeName;
    }

    public String getVolumeName()
    {
        return volumeName;
    }

    public String getDiskGroupName()
    {
        return diskGroupName;
    }

    public String getStatus()
    {
        return status;
    }

    public int getSize()
    {
        return size;
    }

    public String toString()
    {
        final StringBuffer buf = new StringBuffer();
        buf.append( "[\n" );
        buf.append( "VolumeName: ").append( getVolumeName() ).append( '\n');
        buf.append( "Status: ").append( getStatus() ).append( '\n');
        buf.append( "Size: ").append( getSize() ).append( " MB" );
        buf.append( "]" );
        return buf.toString();
    }
}
