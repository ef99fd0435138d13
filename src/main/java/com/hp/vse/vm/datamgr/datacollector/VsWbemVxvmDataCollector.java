/*
 * Collects Veritas volume manager data for one node. checkAttributes first reads the requested
 * attributes into three instance flags. collect then runs only the matching VsVxprintCommand
 * queries (logical volumes, disk groups, physical disks) against the node's address with its WBEM
 * credentials. Each getter wraps its results in VsMutableAttribute values and puts them into a
 * VsMutableAttributeSet built from the container's attribute set. Listeners receive exactly one
 * VsCollectionEvent per collect call. It is SUCCESS only when every requested query returned
 * without throwing.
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
import com.hp.vse.vm.datamgr.cli.VsVxprintCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VsWbemVxvmDataCollector extends VsNodeDataCollector {
    private static final VsLog LOG = 
        VsLog.getInstance(VsWbemVxvmDataCollector.class);
    
    /**
     * Set only by checkAttributes, one per VxVM attribute family, and read by collect to decide
     * which queries run.
     */
    boolean foundLVAttribute = false;
    boolean foundDGAttribute = false;
    boolean foundPDAttribute = false;

    /**
     * Collects the VxVM data for the node.
     * @throws VsCollectionException for data collection errors.
     * @throws VsInvalidAttributeException Attribute passed to collector
     *  does not conform to the expected enum list
     */
        @Override
	public void collect() throws VsInvalidAttributeException,
                VsCollectionException {
            LOG.enter();
            // Starts as FAILURE, so an exception, an invalid attribute list or the early return
            // for a null address all reach the finally block with a FAILURE event; only reaching
            // the end of the try sets SUCCESS.
            VsEventStatus status = VsEventStatus.FAILURE;
            try
            {
               // Must run before anything else: it sets the three flags read below and throws
               // VsInvalidAttributeException before any remote call when none of the VxVM
               // attributes was requested.
               checkAttributes();

                // Get the internet address.
                VsInet inet = myAssociation.getContainer().getAddress();
                VsWbemUserPassword wbemCredentials = 
                    myDataImporter.getWbemCredentials(myAssociation);

                // Without an address no query can run; this return still passes through finally,
                // so listeners are told FAILURE rather than hearing nothing.
                if (null == inet)
                {
                    LOG.log("Address for " + myAssociation.getName() + " was null.");
                    LOG.exit();
                    return;
                }

                // Each query runs only for its own requested attribute. For example, a request
                // naming only VXVM_DISK_GROUPS calls getDiskGroups alone.
                if (foundLVAttribute)
                {
                    getLogicalVolumes(inet, wbemCredentials);
                }
                if (foundDGAttribute)
                {
                    getDiskGroups(inet, wbemCredentials);
                }
                if (foundPDAttribute)
                {
                    getPhysicalDisks(inet, wbemCredentials);
                }
                status = VsEventStatus.SUCCESS;
            } finally
            {
                // return the results, either failed or succeeded.
                notifyListeners(
                        new VsCollectionEvent(getAssociation(), status)
                        );
            }
            LOG.exit();
    }

    /**
     * Checks the requested attributes and sets flags depending on the attrs
     *      requested.
     * @throws VsInvalidAttributeException if attributes requested are not
     *      known by this collector
     */
    private void checkAttributes()
        throws VsInvalidAttributeException
    {
        LOG.enter();

        // Loop through the attribute types
        for (VsAttribute_t type : getAttributes())
        {
            LOG.log(type.getName() + " attribute requested");
            // Types this collector does not know are skipped, not rejected, as long as at least
            // one known type appears in the list.
            if (VmContainerAttribute_t.VXVM_LOGICAL_VOLUMES == type)
            {
                foundLVAttribute = true;
            } else if (VmContainerAttribute_t.VXVM_DISK_GROUPS == type)
            {
                foundDGAttribute = true;
            } else if (VmContainerAttribute_t.VXVM_PHYSICAL_DISKS == type)
            {
                foundPDAttribute = true;
            }
        }
        // True for an empty attribute list too, so an empty request also throws.
        if (!foundLVAttribute && !foundDGAttribute && !foundPDAttribute)
        {
            VsInvalidAttributeException e = new VsInvalidAttributeException();
            LOG.log("No attributes that this collector can collect were requested");
            LOG.exit();
            throw e;
        }
        LOG.exit();
    }

    /**
     * Gets logical volume information for this node
     * @throws VsCollectionException
     */
    private void getLogicalVolumes(VsInet inet,
            VsWbemUserPassword wbemCredentials)
        throws VsCollectionException
    {
        LOG.enter();
        List<VsVxvmLogicalVolume> logicalVolumes =
            VsVxprintCommand.getLogicalVolumes(inet, wbemCredentials);
        if (LOG.isDebugEnabled())
        {
            LOG.log("Retrieved " + logicalVolumes.size()
                    + " vxvm volumes for " + myAssociation.getName());
        }
        // Each getter builds its own VsMutableAttributeSet from the container's current attribute
        // set and puts its attributes there.
        VsMutableAttributeSet myContainerAttributes
            = new VsMutableAttributeSet(myAssociation
                    .getContainer().getAttributeSet());

        // LV List
        VsMutableAttribute lvAttr
            = new VsMutableAttribute(
                    VmContainerAttribute_t.VXVM_LOGICAL_VOLUMES, logicalVolumes);
        myContainerAttributes.putAttribute(lvAttr);

        // Build my DG to LV map
        int size = logicalVolumes.size();
        // Groups the volumes by disk group name, with capacity twice the volume count. Example:
        // volumes a and b in group dg1 and c in dg2 give {dg1: [a, b], dg2: [c]}.
        Map<String, List<VsVxvmLogicalVolume>> map
                = new HashMap<String, List<VsVxvmLogicalVolume>>(2 * size);
        for (VsVxvmLogicalVolume lv : logicalVolumes)
        {
            String lvgName = lv.getDiskGroupName();
            List<VsVxvmLogicalVolume> results = map.get(lvgName);
            if (results == null)
            {
                // Sized for every volume, the case where all volumes share one disk group.
                results = new ArrayList<VsVxvmLogicalVolume>(size);
            }
            results.add(lv);
            // Needed for a newly created list; for an existing one it re-puts the same list under
            // the same key.
            map.put(lvgName, results);
        }

        // Now add the LV map to the container attributes
        VsMutableAttribute lvmap
            = new VsMutableAttribute(
                    VmContainerAttribute_t.VXVM_LV_MAP, map);
        // Stored next to the plain list under VXVM_LV_MAP; when vxprint returns no volumes, both
        // an empty list and an empty map are still put.
        myContainerAttributes.putAttribute(lvmap);

        LOG.exit();
    }

    /**
     * Gets disk group information for this node
     * @throws VsCollectionException
     */
    private void getDiskGroups(VsInet inet, VsWbemUserPassword wbemCredentials)
        throws VsCollectionException
    {
        LOG.enter();
        List<VsVxvmDiskGroup> diskGroups =
            VsVxprintCommand.getDiskGroups(inet, wbemCredentials);
        if (LOG.isDebugEnabled())
        {
            LOG.log("Retrieved " + diskGroups.size()
                    + " vxvm disk groups for " + myAssociation.getName());
        }
        VsMutableAttributeSet myContainerAttributes
            = new VsMutableAttributeSet(myAssociation
                    .getContainer().getAttributeSet());

        // DG List
        VsMutableAttribute volAttr
            = new VsMutableAttribute(VmContainerAttribute_t.VXVM_DISK_GROUPS,
                    diskGroups);
        // Only the list is stored for disk groups; no lookup map is built here, unlike for logical
        // volumes.
        myContainerAttributes.putAttribute(volAttr);
        LOG.exit();
    }

    /**
     * Gets disk information for this node
     * @throws VsCollectionException
     */
    private void getPhysicalDisks(VsInet inet, VsWbemUserPassword wbemCredentials)
        throws VsCollectionException
    {
        LOG.enter();
        List<VsVxvmPhysicalDisk> physicalDisks =
            VsVxprintCommand.getPhysicalDisks(inet, wbemCredentials);
        if (LOG.isDebugEnabled())
        {
            LOG.log("Retrieved " + physicalDisks.size()
                    + " vxvm disks for " + myAssociation.getName());
        }
        VsMutableAttributeSet myContainerAttributes
            = new VsMutableAttributeSet(myAssociation
                    .getContainer().getAttributeSet());

        // PD List
        VsMutableAttribute diskAttr
            = new VsMutableAttribute(VmContainerAttribute_t.VXVM_PHYSICAL_DISKS,
                    physicalDisks);
        // Physical disks are likewise stored only as a list under VXVM_PHYSICAL_DISKS.
        myContainerAttributes.putAttribute(diskAttr);
        LOG.exit();
    }
}
