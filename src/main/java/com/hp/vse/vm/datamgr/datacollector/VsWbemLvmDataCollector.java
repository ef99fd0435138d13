/*
 * Collects LVM volume groups, logical volumes and physical volumes for a node in one call. These
 * are stored as three attributes in a mutable set built from the container's attribute set,
 * together with a fourth attribute mapping each volume group name to its logical volumes. collect
 * first requires at least one of the three LVM attributes to be requested, then a non-null
 * address. The finally block notifies listeners on every exit and reports SUCCESS only once all
 * four attributes have been put.
 */
package com.hp.vse.vm.datamgr.datacollector;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.datamgr.datacollector.VsNodeDataCollector;
import com.hp.vse.event.VsCollectionEvent;
import com.hp.vse.event.VsEventStatus;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.exception.VsInvalidAttributeException;
import com.hp.vse.model.VsAttribute_t;
import com.hp.vse.model.VsInet;
import com.hp.vse.model.VsMutableAttribute;
import com.hp.vse.model.VsMutableAttributeSet;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.datamgr.VmContainerAttribute_t;
import com.hp.vse.vm.datamgr.cli.VsVgdisplayCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class collects LVM data from a node
 * 
 *
 */
public class VsWbemLvmDataCollector extends VsNodeDataCollector
{

    /// syslog presence
    private static final VsLog LOG = 
                           VsLog.getInstance(VsWbemLvmDataCollector.class);

    /**
     * Gathers the LVM data for this event
     */
    public void collect() throws VsInvalidAttributeException,
                                VsCollectionException
    {
        LOG.enter();
        
        VsEventStatus status = VsEventStatus.FAILURE;
        // Set when any requested attribute is one of the three LVM types; one match is enough,
        // because all four attributes are gathered regardless of which was asked for.
        boolean goodAttribute = false;
        try 
        {
            // what kind of attributes were passed in?
            VsMutableAttributeSet myContainerAttributes = 
                new VsMutableAttributeSet(myAssociation.getContainer().getAttributeSet());
            
            // make sure this collector can collect the attributes that were requested
            Iterator<VsAttribute_t> typeIter = getAttributes().iterator();
            while (typeIter.hasNext())
            {
                VsAttribute_t type = typeIter.next();
                if ( VmContainerAttribute_t.LVM_LOGICAL_VOLUMES == type ||
                        VmContainerAttribute_t.LVM_VOLUME_GROUPS == type ||
                        VmContainerAttribute_t.LVM_PHYSICAL_VOLUMES == type)

                {
                    goodAttribute = true;
                    // The first match suffices, so the remaining requested attributes are not
                    // inspected.
                    break;
                }
            }
            if (!goodAttribute)
            {
                VsInvalidAttributeException e = 
                                        new VsInvalidAttributeException();        
                
                LOG.log("No attributes that this collector can collect were " +
                        "requested");
                LOG.exit();
                // Thrown from inside the try, so the finally block still sends a FAILURE event
                // before the exception leaves collect.
                throw e;
            }
            
            VsInet inet = myAssociation.getContainer().getAddress();
            if (inet == null)
            {
                LOG.log("Address for " + myAssociation.getName() + " was " +
                        "null.");
                
                // Returns without an exception; listeners get FAILURE from the finally block, and
                // the LOG.exit at the end of collect is not reached on this path.
                return;
            }
            
            VsWbemUserPassword creds = myDataImporter.getWbemCredentials(
                                            myAssociation);

                
            // at least one attribute in the set needs to be gathered
            List<VsVolumeGroup> vgs = new ArrayList<VsVolumeGroup>();
            List<VsLogicalVolume> lvols = new ArrayList<VsLogicalVolume>();
            List<VsPhysicalVolume> pvols = new ArrayList<VsPhysicalVolume>();

            // The three lists go in empty and are read back afterwards, so whatever this call adds
            // is what gets stored; if it throws VsCollectionException nothing is stored and
            // FAILURE is reported.
            VsVgdisplayCommand.getLvmData(inet, creds, vgs, lvols, pvols);

            
            // set the new attribute values in the attribute set
            VsMutableAttribute vg =
                new VsMutableAttribute(VmContainerAttribute_t.LVM_VOLUME_GROUPS, vgs);
            myContainerAttributes.putAttribute(vg);
            
            // set the new attribute values in the attribute set
            VsMutableAttribute lvs =
                new VsMutableAttribute(VmContainerAttribute_t.LVM_LOGICAL_VOLUMES, lvols);
            myContainerAttributes.putAttribute(lvs);
            
            // set the new attribute values in the attribute set
            VsMutableAttribute pvs =
                new VsMutableAttribute(VmContainerAttribute_t.LVM_PHYSICAL_VOLUMES, pvols);
            myContainerAttributes.putAttribute(pvs);
            
            // set the new attribute value for the VolumeGroup-to-LogicalVolume
            // mapping
            int size = lvols.size();
            // The initial capacity is twice the logical volume count, so 3 volumes give a capacity
            // of 6.
            Map<String, List<VsLogicalVolume>> map =
                                new HashMap<String, List<VsLogicalVolume>>(2 * size);
            // Groups logical volumes by volume group name and keeps input order within each group.
            // For example, lv1 and lv2 in vg00 and lv3 in vg01 give vg00 to [lv1, lv2] and vg01 to
            // [lv3]. A null group name becomes a null key, which HashMap allows.
            for (VsLogicalVolume lv : lvols)
            {
                String lvgName = lv.getVolumeGroupName(); 
                List<VsLogicalVolume> results = map.get(lvgName);
                if (results == null)
                {
                    // Each new group list is sized for the total volume count, which is enough
                    // even if every volume shares one group.
                    results = new ArrayList<VsLogicalVolume>(size);
                }
                results.add(lv);
                map.put(lvgName, results);
            }
            VsMutableAttribute lvmap = 
                new VsMutableAttribute(VmContainerAttribute_t.LVM_LV_MAP, map);
            myContainerAttributes.putAttribute(lvmap);

            // Set only after all four attributes have been put.
            status = VsEventStatus.SUCCESS;
        }
        finally
        {
            // Always notify listeners, even if the collection was
            // unsuccessful.            
            notifyListeners(
                new VsCollectionEvent(getAssociation(), status));
            
        }
        
        LOG.exit();
    }
}
