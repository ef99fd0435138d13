package com.hp.vse.vm.datamgr.datacollector;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Holds a named volume group and the logical and physical volumes added to it. Nothing here links
 * the volumes back to the group or checks for duplicates.
 */
public class VsVolumeGroup
{
    private String name;
    private Collection<VsLogicalVolume> lvols;
    private Collection<VsPhysicalVolume> pvols;

    /**
     * Creates a volume group with the given name.
     */
    public VsVolumeGroup(String name)
    {
        // The initial capacities 10 and 4 are sizing hints only.
        this.lvols = new ArrayList<VsLogicalVolume>(10);
        this.pvols = new ArrayList<VsPhysicalVolume>(4);
        this.name = name;
    }

    public String getName() {
        return name;
    }
    
    /**
     * Adds the specified logical volume to this container.
     *
     * @param lv the logical volume to be added to this container
     */
    public void addLogicalVolume(VsLogicalVolume lv) {
        lvols.add(lv);
    }

    /**
     * Adds the specified physical volume to this container.
     *
     * @param pv the physical volume to be added to this container
     */
    public void addPhysicalVolume(VsPhysicalVolume pv) {
        pvols.add(pv);
    }

    /**
     * Returns a collection of the logical volumes associated with this
     * volume group.
     *
     * @return the collection of logical volumes
     */
    public Collection<VsLogicalVolume> getLogicalVolumes() {
        // Returns the collection held by this group, so changes made by callers show up here.
        return lvols;
    }

    /**
     * Returns the underlying physical volume devices associated with this
     * volume group.
     *
     * @return the collection of physical volumes
     */
    public Collection<VsPhysicalVolume> getPhysicalVolumes() {
        return pvols;
    }

    /**
     * Returns a string representation of this VsVolumeGroup.
     * <br><xmp>
     * Example:
     *     [
     *     Name:            vtest]
     * </xmp>
     * @return String the string representation of this
     */
    public String toString()
    {
        // Only the name is printed; the volumes are left out.
        final StringBuffer buf = new StringBuffer();
        buf.append( "[\n" );
        buf.append( "Name:            ").append( getName() );
        buf.append( "]" );
        return buf.toString();
    }
}
