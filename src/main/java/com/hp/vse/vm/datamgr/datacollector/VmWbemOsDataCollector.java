package com.hp.vse.vm.datamgr.datacollector;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.datamgr.datacollector.VsNodeDataCollector;
import com.hp.vse.datamgr.wbem.util.VsWbemConnection;
import com.hp.vse.datamgr.wbem.util.VsWbemResult;
import com.hp.vse.event.VsCollectionEvent;
import com.hp.vse.event.VsEventStatus;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.exception.VsInvalidAttributeException;
import com.hp.vse.exception.VsWbemException;
import com.hp.vse.model.VsAttribute_t;
import com.hp.vse.model.VsInet;
import com.hp.vse.model.VsMutableAttribute;
import com.hp.vse.model.VsMutableAttributeSet;
import com.hp.vse.util.log.VsLog;
import com.hp.vse.vm.datamgr.VmContainerAttribute_t;

import java.util.Iterator;

/**
 * NodeDataCollector to collect WBEM attrubutes for VM machines.
 *
 */
public class VmWbemOsDataCollector extends VsNodeDataCollector {
   
   private static final VsLog LOG =
      VsLog.getInstance(VmWbemOsDataCollector.class);
   
   /**
    * CIM namespace that is queried for CIM_OperatingSystem instances.
    */
   private static final String ROOT_NAME_SPACE = "root/cimv2";
   /**
    * Request the operating system data of a container over WBEM and publish
    * it as the OS_INFO attribute.
    * @throws VsInvalidAttributeException
    *    when no attribute was requested
    * @throws VsCollectionException
    *    when the WBEM query fails
    */
   @Override
   public void collect() 
          throws VsInvalidAttributeException, VsCollectionException {
      LOG.enter();
      boolean foundGoodAttribute = false;
      // Stays FAILURE unless OS_INFO is stored. The finally block reports it even when an
      // exception escapes.
      VsEventStatus status = VsEventStatus.FAILURE;
      
      try {
         /* get the attributes to request */
         final Iterator<VsAttribute_t> i = getAttributes().iterator();
         VsAttribute_t type = null;
      
         final VsMutableAttributeSet cSet =
            new VsMutableAttributeSet(myAssociation.getContainer().getAttributeSet());
      
      /* go through and accept what we want */
         while (i.hasNext()) {
         type = i.next();
         LOG.log(type.getName() + " attribute requested");
         if (type == VmContainerAttribute_t.OS_INFO) {
            // Do not have to do anything, silently accept ...
         }
      
         LOG.log(type.getName() + " attribute accepted -- gathering data");
         foundGoodAttribute = true;
      }
   
   /* don't do the work if we don't have to */
      if (!foundGoodAttribute) {
         VsInvalidAttributeException e;
         
         if (type == null) {
            e = new VsInvalidAttributeException();
         } else {
            e = new VsInvalidAttributeException(type);
         }
         LOG.exception(e);
         LOG.exit();
         
         throw e;
      }
   
   // FINALLY, GO DO THE WORK ...
   
      final VsInet inet = myAssociation.getContainer().getAddress();
      // Credentials are fetched before the address check, so this happens even when the address is
      // null.
      final VsWbemUserPassword creds =
            myDataImporter.getWbemCredentials(myAssociation);
      if (null == inet) {
         LOG.log("Address for " + myAssociation.getName() + " was null.");
      } else {
         try {
            final VsWbemConnection c = new VsWbemConnection(inet, creds);
            final VsWbemResult[] outArray;
            try {
               outArray =
                  c.enumerateInstances("CIM_OperatingSystem", ROOT_NAME_SPACE);
            } finally {
               c.close();
            }
            // Reassigned so the stored attribute is always OS_INFO, whatever was requested.
            type = VmContainerAttribute_t.OS_INFO;
         
            final VsMutableAttribute os = new VsMutableAttribute(type);
            // Only the first enumerated instance is used. An empty result throws
            // ArrayIndexOutOfBoundsException, which is not caught below.
            VmOsInfo osInfo = new VmOsInfo(outArray[0]);
            os.setValue(osInfo);
            cSet.putAttribute(os);
            LOG.log("set OS_INFO for " + myAssociation.getName() + " to " + osInfo);
            status = VsEventStatus.SUCCESS;
         } catch (VsWbemException e) {
            LOG.exception(e);
            LOG.exit();
            throw new VsCollectionException(e);
         }
      }
   
      LOG.exit();
      } finally {
         notifyListeners(new VsCollectionEvent(getAssociation(), status));
      }
   }
}
