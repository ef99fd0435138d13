/*
 * Collects a guest's mount points using its WBEM credentials and stores them as an FS_INFO
 * attribute holding a VmFsInfo. collect accepts any non-empty list of requested attributes and
 * fails at once on an empty one. It then skips the work when the container has no address.
 * Whichever path it takes, it sends one collection event to listeners, which is SUCCESS only after
 * the attribute has been stored.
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
import com.hp.vse.vm.datamgr.cli.VsFileSystemNameCommand;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This class retrieves filesystem information based on the guest.
 */
public class VmWbemFsDataCollector extends VsNodeDataCollector {
   
   private static final VsLog LOG =
      VsLog.getInstance(VmWbemFsDataCollector.class);
   
   /**
    * Requests the filesystem info from the guest. If the guest has no address
    * nothing is set; otherwise it enumerates the filesystems and publishes a
    * new VmFsInfo that contains them.
    */
   @Override
   public void collect() 
          throws VsInvalidAttributeException, VsCollectionException {
      LOG.enter();
      VsEventStatus status = VsEventStatus.FAILURE;
      
      try {

         // This is a new mutable set built from the container's current attributes, and the
         // FS_INFO value is put into this set later on.
         final VsMutableAttributeSet attrSet =
            new VsMutableAttributeSet(myAssociation.getContainer().getAttributeSet());
         boolean foundGoodAttribute = false;
         Collection<VsAttribute_t> attrs = getAttributes();
         VsAttribute_t type = null;
         Iterator<VsAttribute_t> iter = attrs.iterator();
         while (iter.hasNext()) {
            type = iter.next();
            LOG.log(type.getName() + " attribute requested");
            // Every requested attribute, whether FS_INFO or not, is accepted and marks the request
            // as usable.
            if (type == VmContainerAttribute_t.FS_INFO) {
               // Do not have to do anything, silently accept ...
            }
            LOG.log(type.getName() + " attribute found -- getting data");
            foundGoodAttribute = true;
         }
   
         if (!foundGoodAttribute) {
            VsInvalidAttributeException e;
            // With an empty request list the loop never ran, so type is still null and the
            // no-argument exception is used.
            if (type == null) {
               e = new VsInvalidAttributeException();
            } else {
               e = new VsInvalidAttributeException(type);
            }
            LOG.exception(e);
            LOG.exit();
            throw e;
         }
   
         final VsInet inet = myAssociation.getContainer().getAddress();
         // A missing address is not treated as an error: it is only logged, no exception is thrown
         // and the event reports FAILURE.
         if (null == inet) {
            LOG.log("Address for " + myAssociation.getName() + " was null.");
         } else {
            try {
               VsWbemUserPassword creds =
                     myDataImporter.getWbemCredentials(myAssociation);
               List<String> allFileSystems =
                     VsFileSystemNameCommand.getMountPoints(inet, creds, null);
               VmFsInfo fsInfo = new VmFsInfo(allFileSystems);
               LOG.log("Retrieved " + allFileSystems.size() + " file systems.");
               VsMutableAttribute fsInfoAttr =
                     new VsMutableAttribute(VmContainerAttribute_t.FS_INFO, fsInfo);
               /* publish to the attribute set for this VM now */
               attrSet.putAttribute(fsInfoAttr);
               status = VsEventStatus.SUCCESS;
            } catch (VsCollectionException e) {
               LOG.exception(e);
               LOG.exit();
               // The cause is wrapped in a new exception, and status is still FAILURE, which the
               // finally block reports.
               throw new VsCollectionException(e);
            }
         }
   
         LOG.exit();
      } finally {
         // This runs on every exit, including each throw above, so listeners always receive the
         // outcome of this call.
         notifyListeners(new VsCollectionEvent(getAssociation(), status));
      }
   }
}
