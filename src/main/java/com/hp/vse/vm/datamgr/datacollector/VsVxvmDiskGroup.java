/*
 * Holds a Veritas disk group's name and an enabled or disabled status derived from a raw flag,
 * both set once by the constructor. The fields start as "", and only non-null inputs replace them.
 */
package com.hp.vse.vm.datamgr.datacollector;

public class VsVxvmDiskGroup
{
    /**
     * Exactly the opposite of what most of us would expect, veritas
     * uses "off" to describe its "on" state, and "on" to describe
     * its "off" state.
     */
    protected static final String OFF = "off";
    protected static final String ON = "on";

    public static final String ENABLED_STATUS = "enabled";
    public static final String DISABLED_STATUS = "disabled";

    private String diskGroupName;
    private String status;

    /**
     * The second argument is the raw flag, not a status; setStatus inverts it into ENABLED_STATUS
     * or DISABLED_STATUS.
     */
    public VsVxvmDiskGroup(final String diskGroupName, final String disabled)
    {
        this.diskGroupName = "";
        status = "";
        setDiskGroupName( diskGroupName );
        setStatus( disabled );
    }

    private void setDiskGroupName( final String dgname )
    {
        if ( null == dgname )
            return;
        else
            diskGroupName = dgname;
    }

    /**
     * For example, "OFF" gives "enabled", and "on" or any other non-null text gives "disabled".
     * Null leaves status as "".
     */
    private void setStatus( final String disabled )
    {
        if ( null == disabled )
            return;
        else if ( disabled.equalsIgnoreCase(OFF) )
            status = ENABLED_STATUS;
        else
            status = DISABLED_STATUS;
    }

    public String getDiskGroupName()
    {
        return diskGroupName;
    }

    public String getStatus()
    {
        return status;
    }

    public String toString()
    {
        final StringBuffer buf = new StringBuffer();
        buf.append( "[\n" );
        buf.append( "DiskGroupName: ").append( getDiskGroupName() ).append( '\n');
        buf.append( "Status: ").append( getStatus() );
        buf.append( "]" );
        return buf.toString();
    }
}
