/*
 * Collects PCI LAN devices for a host. collect checks that PCI_LAN_DEVICES was requested, then
 * gets the device list from VsIoscanCommand and passes each device to a VsLanscanIfconfigCommands
 * object through addLanInfo. The list is then stored under PCI_LAN_DEVICES in a mutable set built
 * from the container's attribute set. A finally block notifies listeners on every exit, with
 * SUCCESS only after the attribute is put; a null address is logged as an error and leaves FAILURE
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
import com.hp.vse.vm.datamgr.cli.VsIoscanCommand;
import com.hp.vse.vm.datamgr.cli.VsLanscanIfconfigCommands;

import java.util.Iterator;
import java.util.List;

/**
 * This class collects PCI LAN Device data from a host.
 */
public class VsWbemPciLanDeviceDataCollector extends VsNodeDataCollector
{
    /// syslog presence
    private static final VsLog LOG = 
                    VsLog.getInstance(VsWbemPciLanDeviceDataCollector.class);
    
    /**
     * Gathers the PCI LAN device data for the container associated with this
     * collector, and sets that data in its attribute set
     */
    public void collect() throws VsInvalidAttributeException,
                                   VsCollectionException
    {
        LOG.enter();
        
        VsEventStatus status = VsEventStatus.FAILURE;
        boolean foundGoodAttribute = false;
        // After the loop this holds the last requested attribute, or null when none were
        // requested; it is used only to build the exception.
        VsAttribute_t type = null;
        
        try 
        {
            // get all the attributes
            VsMutableAttributeSet cSet = new VsMutableAttributeSet(
                    myAssociation.getContainer().getAttributeSet());
            
            // make sure this collector can collect the attributes that were requested
            Iterator<VsAttribute_t> i = getAttributes().iterator();
            // No break: every requested attribute is visited, so type ends as the last one in
            // iteration order.
            while (i.hasNext())
            {
                type = i.next();
                if (pciLanDeviceAttribute(type))
                {
                    foundGoodAttribute = true;
                }
            }
            if (!foundGoodAttribute)
            {
                VsInvalidAttributeException e;
                // Null means the request was empty; otherwise none matched, and the exception
                // names the last attribute seen, e.g. a request for only LVM_VOLUME_GROUPS reports
                // that type.
                if (type == null)
                {
                    e = new VsInvalidAttributeException();
                }
                else
                {
                    e = new VsInvalidAttributeException(type);
                }

                LOG.exception(e);
                LOG.exit();
                throw e;
            }
            
            VsInet inet = myAssociation.getContainer().getAddress();
            VsWbemUserPassword wbemCredentials =
                        myDataImporter.getWbemCredentials(myAssociation);
            // A null address does not throw: it only logs, skips collection and falls through to
            // the finally block with FAILURE, then to LOG.exit.
            if (null == inet)
            {
                LOG.error("Address for " + myAssociation.getName() + " was " +
                        "null.");
            }
            else
            {   
                // Built from the same address and credentials before the device list is fetched,
                // so each device below can be passed to it.
                VsLanscanIfconfigCommands lanscanIfconfig =                                
                    new VsLanscanIfconfigCommands(inet, wbemCredentials);
                LOG.log("after lanscan creation call");
                List<VsPciLanDevice> lanDevices =
                    VsIoscanCommand.getLanDevices(inet, wbemCredentials);
                for(VsPciLanDevice lan : lanDevices)
                {
                    lanscanIfconfig.addLanInfo(lan);
                }
                
                VsMutableAttribute ioDevices = new VsMutableAttribute(
                        VmContainerAttribute_t.PCI_LAN_DEVICES, 
                        lanDevices);
                
                cSet.putAttribute(ioDevices);

                // Reached only after the list is stored; an exception from either command skips
                // this line and FAILURE is reported.
                status =  VsEventStatus.SUCCESS;
           }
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
    
    /**
     * Accepts only PCI_LAN_DEVICES, compared by reference.
     */
    private boolean pciLanDeviceAttribute(VsAttribute_t type)
    {
        LOG.visit();
        return VmContainerAttribute_t.PCI_LAN_DEVICES == type;
    }
}
