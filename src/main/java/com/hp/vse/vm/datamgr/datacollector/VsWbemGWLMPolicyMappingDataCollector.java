/*
 * Collects gWLM policy mappings for one container. collect checks that GWLM_POLICY_MAPPINGS was
 * requested, reads the container address and WBEM credentials, and asks GWLMPolicyMappingCommand
 * for the mapping list. getMappings then puts that list under the same attribute in a mutable set
 * built from the container's attribute set. Every exit from collect passes through the finally
 * block that notifies listeners, including thrown exceptions and the null-address return, and the
 * event reports SUCCESS only when getMappings returned normally.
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
import com.hp.vse.vm.datamgr.cli.GWLMPolicyMappingCommand;

import java.util.Iterator;
import java.util.List;

/**
 * This class collects gWLM policy mappings from a container
 * 
 *
 */
public class VsWbemGWLMPolicyMappingDataCollector extends VsNodeDataCollector
{    
    /// logger
    private static final VsLog LOG = 
        VsLog.getInstance(VsWbemGWLMPolicyMappingDataCollector.class);
    
    /**
     * Gathers the gWLM policy mappings for the container associated with
     * this collector
     */
    public void collect() throws VsInvalidAttributeException,
                                   VsCollectionException
    {           
        // Starts as FAILURE so that any early return or exception reaching the finally block
        // reports a failed collection.
        VsEventStatus status = VsEventStatus.FAILURE;
        try 
        {
            // Runs first, so a request lacking the gWLM attribute throws
            // VsInvalidAttributeException before any address lookup or remote call, and listeners
            // still get FAILURE.
            checkAttributes();
            
            VsInet inet = myAssociation.getContainer().getAddress();
            VsWbemUserPassword wbemCredentials =
                        myDataImporter.getWbemCredentials(myAssociation);
            
            // A missing address ends collection quietly, without an exception; status stays
            // FAILURE, so listeners learn of it only through the event.
            if (null == inet)
            {
                LOG.log("Address for " + myAssociation.getName() + " was " +
                        "null.");
                LOG.exit();
                return;
            }
            
            getMappings(inet, wbemCredentials);
            // Reached only if getMappings did not throw a VsCollectionException.
            status = VsEventStatus.SUCCESS;
        }
        finally 
        {
            // Always notify listeners, even if the collection was
            // unsuccessful.
            notifyListeners(
                new VsCollectionEvent(getAssociation(), status));
        }
    }
    
    // makes sure the attributes passed in are ones that we can collect
    private void checkAttributes() 
        throws VsInvalidAttributeException
    {

        // The loop has no break, so it scans every requested attribute; other attribute types are
        // ignored rather than rejected, and an empty request leaves this false.
        boolean foundAttribute = false;
        Iterator<VsAttribute_t> typeIter = getAttributes().iterator();
        while (typeIter.hasNext())
        {
            VsAttribute_t type = typeIter.next();
            if (VmContainerAttribute_t.GWLM_POLICY_MAPPINGS == type)
            {
                foundAttribute = true;
            }
        }
        if (!foundAttribute)
        {
            VsInvalidAttributeException e = 
                                    new VsInvalidAttributeException();        
            LOG.log("No attributes that this collector can collect were " +
                    "requested");
            throw e;
        }
    }
  
                                
    /**
     * Fetches the mapping list over WBEM and stores it as the GWLM_POLICY_MAPPINGS value; a
     * VsCollectionException from the command propagates to collect before anything is stored.
     */
    private void getMappings(VsInet inet, VsWbemUserPassword wbemCredentials)
        throws VsCollectionException
    {
        List<GWLMPolicyMapping> mappings = 
            GWLMPolicyMappingCommand.getGWLMPolicyMappings(inet, wbemCredentials);
        
        VsMutableAttributeSet myContainerAttributes = 
            new VsMutableAttributeSet(myAssociation.getContainer().getAttributeSet());
        VsMutableAttribute attr = 
            new VsMutableAttribute(VmContainerAttribute_t.GWLM_POLICY_MAPPINGS,
                                   mappings);
        myContainerAttributes.putAttribute(attr);
    }
}
