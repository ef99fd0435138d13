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
import com.hp.vse.vm.datamgr.cli.VsAgileDiskListCommand;
import com.hp.vse.vm.datamgr.cli.VsDiskListCommand;
import com.hp.vse.vm.datamgr.cli.VsFindCommand;
import com.hp.vse.vm.datamgr.cli.VsIoscanAutochangerCommand;
import com.hp.vse.vm.datamgr.cli.VsIoscanCommand;
import com.hp.vse.vm.datamgr.cli.VsIoscanTapeCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A data collector responsible for collecting info
 * on the pci host bus adaptors of a node and the disk,
 * tape and autochanger devices attached to them.
 */
public class VsWbemPciStorageDeviceDataCollector extends
		VsNodeDataCollector {
	
	private static final VsLog LOG = VsLog.getInstance
		(VsWbemPciStorageDeviceDataCollector.class);

    /**
     * Collects the storage device data for the node.
     * @throws VsCollectionException for data collection errors.
     * @throws VsInvalidAttributeException Attribute passed to 
     *  collector does not conform to the expected enum list
     */
  	@Override
			public void collect() 
  			throws 	VsInvalidAttributeException,
			VsCollectionException {
  		// Listeners get a FAILURE event unless every step below completes; an early exit, a thrown
  		// exception or a null address all leave this value.
  		LOG.enter();
  		VsEventStatus status = VsEventStatus.FAILURE;
  		boolean foundGoodAttribute = false;
  		VsAttribute_t type = null;
		try
		{
			// Every attribute collected below is stored through this set.
			VsMutableAttributeSet cSet = new
			  VsMutableAttributeSet(
			  		
			  myAssociation.getContainer().getAttributeSet());
			
		// Loop through the attribute types 
			for (Iterator<VsAttribute_t> i = 
				getAttributes().iterator();
			i.hasNext();) {
			type = i.next();
			LOG.log(type.getName() + " attribute requested");
			// One accepted attribute is enough to collect all attributes below; the rest of the
			// requested list is not checked.
			if (pciStorageDeviceAttribute(type)) {
				LOG.log(type.getName() + 
				" attribute accepted -- gathering data");
				foundGoodAttribute = true;
				} 
			}

			// If none of the attributes are valid
			// then there was a bad attribute
			// list passed to this collector.
			if (!foundGoodAttribute) {
				VsInvalidAttributeException e;
				// A null type means no attributes were requested at all.
				if (type == null) {
					e = new VsInvalidAttributeException();
				} else {
					e = new VsInvalidAttributeException(type);
				}
				LOG.exception(e);
				LOG.exit();
				throw e;
			}
           // Get the internet address.
			VsInet inet = myAssociation.getContainer().getAddress();

		// Get the WBEM credentials.
		VsWbemUserPassword creds = 
			myDataImporter.getWbemCredentials(myAssociation);
		// With no address nothing is collected and no exception is thrown, but listeners still see
		// FAILURE.
		if (null == inet) {
			LOG.log("Address for " + myAssociation.getName() + 
				" was null.");
		
		  } else {
		// get the physical storage devices.
			  List<VsPciStorageDevice> hostBusAdaptors = 
				  VsIoscanCommand.getStorageDevices(inet, creds);
			  VsMutableAttribute attr  = new VsMutableAttribute
			  (
					 VmContainerAttribute_t.PCI_STORAGE_DEVICES,
					 hostBusAdaptors);
			  cSet.putAttribute(attr); 
		      
		// get the character/raw device Files
			  Set<String> charDeviceFiles =  
			  	VsFindCommand.getCharDeviceFiles(inet, creds);
		  
		// size the agile-legacy maps from the number of
		// character device files, at least 100.
			  int initialSize = Math.max(charDeviceFiles.size(), 100);
			  Map<String, String> legacyToAgileMap = 
				  new HashMap<String, String>(2*initialSize);
			  Map<String, List<String>> agileToLegacyMap = 
				  new HashMap<String, List<String>>(2*initialSize);
			  VsIoscanCommand.getIoscanDsfMaps(inet,
					  creds, legacyToAgileMap, agileToLegacyMap);
			
		// hardware path maps, sized the same way.
			  Map<String, String> legacyToLunpathMap = 
				  new HashMap<String, String>(2*initialSize);
			  Map<String, String> lunpathToLegacyMap = 
				  new HashMap<String, String>(2*initialSize);
			  Map<String, String> legacyToLunMap = 
				  new HashMap<String, String>(2*initialSize);
			  Map<String, List<String>> lunToLegacyMap = 
				  new HashMap<String, List<String>>(2*initialSize);
			  
			  // Must run before the branch below, which decides on agile support from what this
			  // call puts in legacyToLunMap.
			  VsIoscanCommand.getIoscanHwpathMaps(inet,
					  creds, legacyToLunMap, lunToLegacyMap, 
					  legacyToLunpathMap, lunpathToLegacyMap);
			  attr  = new VsMutableAttribute(
					  VmContainerAttribute_t.LEGACY_LUN_HWPATH_MAP,
					  legacyToLunMap);
			  cSet.putAttribute(attr); 
			  attr  = new VsMutableAttribute(
					  VmContainerAttribute_t.LEGACY_LUNPATH_HWPATH_MAP,
					  legacyToLunpathMap);
			  cSet.putAttribute(attr); 
			  
			  List<VsDiskDevice> diskDevices;
			  boolean collectBaseDsfs; // controls info collection
		// Agile is available if mapping returned.
			  if (legacyToLunMap.size() > 0) {
				  diskDevices = 
						  VsAgileDiskListCommand.getDiskDevices(inet,
								  creds, hostBusAdaptors,
								  lunToLegacyMap, lunpathToLegacyMap);
				  collectBaseDsfs = true;
			  } else {
				  diskDevices = 
						  VsDiskListCommand.getDiskDevices(inet,
								  hostBusAdaptors, 
								  legacyToLunMap, creds);
				  collectBaseDsfs = false;
			  }
			  
		// Now, get details for those disks in diskDevices.
			  VsIoscanCommand.getDetailDiskInfo(inet,
							creds, diskDevices, charDeviceFiles, 
							legacyToAgileMap, legacyToLunMap,
							collectBaseDsfs);
			  VsMutableAttribute disks = new 
				  	VsMutableAttribute(VmContainerAttribute_t.DISK_DEVICES, 
						  			diskDevices); 
			  cSet.putAttribute(disks);
			  
		// Get the tape devices.
			  List<VsTapeDevice> tapeDevices = 
				  VsIoscanTapeCommand.getTapeDevices(inet,
						  	creds, 
						  	hostBusAdaptors, 
				  			charDeviceFiles, 
				  			legacyToAgileMap, 
				  			legacyToLunMap);
			  attr  = new VsMutableAttribute(
					  VmContainerAttribute_t.TAPE_DEVICES, 
					  			tapeDevices);
			  cSet.putAttribute(attr);
			  
		// Get The auto-changers.
			  List<VsAutochangerDevice> chgrDevices = 
				  VsIoscanAutochangerCommand.getAutochangerDevices(inet,
						  	creds,
						  	hostBusAdaptors, 
				  			charDeviceFiles, 
				  			legacyToAgileMap, 
				  			legacyToLunMap);
			  attr  = new VsMutableAttribute(
					  VmContainerAttribute_t.AUTOCHANGER_DEVICES, 
					  			chgrDevices);
			  cSet.putAttribute(attr);
		
		// now, create the device file to disk, tape and changer maps
			  Map<String, VsDiskDevice> diskMap = 
				  new HashMap<String, VsDiskDevice>
			  							(charDeviceFiles.size());
			  Map<String, VsTapeDevice> tapeMap = 
				  new HashMap<String, VsTapeDevice>
			  							(charDeviceFiles.size());
			  Map<String, VsAutochangerDevice> chgrMap = 
				  new HashMap<String, VsAutochangerDevice>
			  							(charDeviceFiles.size());
			  
		// load the static maps...
			  updateMaps(diskDevices, diskMap, 
					  	legacyToAgileMap, 
					  	agileToLegacyMap);
			  updateMaps(tapeDevices, tapeMap, 
					  	legacyToAgileMap, 
					  	agileToLegacyMap);
			  updateMaps(chgrDevices, chgrMap, 
					  	legacyToAgileMap, 
					  	agileToLegacyMap);
			
		// build the volume group to disk mapping.
			  Map<String, Set<VsDiskDevice>> vgMap = 
						  getVgDiskMap(diskDevices);
			  
		// update the collection map with remaining attributes
			  attr = new VsMutableAttribute(
					  VmContainerAttribute_t.AGILE_LEGACY_DSF_MAP,
					  agileToLegacyMap);
			  cSet.putAttribute(attr);
			 
			  attr = new VsMutableAttribute(
					  VmContainerAttribute_t.LEGACY_AGILE_DSF_MAP,
					  legacyToAgileMap);
			  cSet.putAttribute(attr);
			 
			  attr = new VsMutableAttribute(
					  VmContainerAttribute_t.DSF_DISK_MAP,
					  diskMap);
			  cSet.putAttribute(attr);
			    
			  attr = new VsMutableAttribute(
					  VmContainerAttribute_t.DSF_TAPE_MAP,
					  tapeMap);
			  cSet.putAttribute(attr);
			  
			  attr = new VsMutableAttribute(
					  VmContainerAttribute_t.DSF_CHANGER_MAP,
					  chgrMap);
			  cSet.putAttribute(attr);
			  
			  attr = new VsMutableAttribute(
					  VmContainerAttribute_t.VG_DISK_MAP,
					  vgMap);
			  cSet.putAttribute(attr);
			  status = VsEventStatus.SUCCESS;
		} 
         } finally {
         // return the results, either failed or succeeded.
        	notifyListeners(new VsCollectionEvent(
                       getAssociation(), status));
         }
             LOG.exit();
    	}

	/**
	 * Adds the total device file count of the given devices
	 * to the given count.
	 */
	protected  int updateDsfCount(
			List <? extends VsDiskDevice> devices,
			int count) {
		int total = count;
		for (VsDiskDevice dev: devices ) {
			total += dev.getTotalDeviceFileCount();
		}
		
		return total;
	}
	  
	/**
	 * the mappings that reflect only static information about 
	 * the disks, tapes, and changers are handled by this method. 
	 * Specifically, the device file maps and the agile-legacy 
	 * device file maps will be updated.
	 */
	protected <DevType extends VsDiskDevice> void updateMaps( 
			List<DevType> devices, 
			Map <String, DevType> dsfDevMap, 
			Map <String, String> legacyAgileMap,
			Map <String, List<String>> agileLegacyMap)
				
			{
			// Later puts replace earlier ones for the same device file. A file shared by two
			// devices ends up mapped to whichever is processed last.
			for (DevType dev : devices) {
			addDeviceFilesToMap(dev, dsfDevMap, dev.getCharDeviceFiles());
			addDeviceFilesToMap(dev, dsfDevMap, dev.getPartitionCharDeviceFiles());
			dsfDevMap.put(dev.getAgileCharDeviceFile(), dev);
			addDeviceFilesToMap(dev, dsfDevMap, dev.getAgilePartitionCharDeviceFiles());
			
			String[][] dsfs = dev.getPassThroughDeviceFiles();
			addDeviceFilesToMap(dev, dsfDevMap, dsfs);
			// Pass-through files are mapped to the device above even when no agile pass-through
			// file exists. The agile-legacy maps are updated only when both exist.
			if (dsfs == null) {
				continue;
			}
			String aptdsf = dev.getAgilePassthroughDeviceFile();
			if (aptdsf == null) {
				continue;
			}
			List<String> list = 
				new ArrayList<String>(dev.getPassthroughDeviceFileCount());
			for (int i = 0; i < dsfs.length; i ++ ) {
				String[] forPath = dsfs[i];
				for (int j = 0; j < forPath.length; j++) {
					// Every legacy pass-through file, across all paths, maps to the one agile
					// pass-through file, replacing any entry already there.
					legacyAgileMap.put(forPath[j], aptdsf);
					list.add(forPath[j]);
				}
			}
			// This replaces, rather than merges with, any list already held for this agile file.
			agileLegacyMap.put(aptdsf, list);
			dsfDevMap.put(aptdsf, dev);
		}
	}
		  
	private <DevType extends VsDiskDevice> void addDeviceFilesToMap(
			DevType dev, 
			Map<String,DevType> map, 
			String[][] dsfs) {
		// Null arrays at either level are skipped, so devices without a given kind of device file
		// add nothing.
		if (dsfs == null) return;
		for (int j = 0; j < dsfs.length; j++) {
			addDeviceFilesToMap(dev, map, dsfs[j]);
		}
	}
	
	private <DevType extends VsDiskDevice> void addDeviceFilesToMap(
			DevType dev, 
			Map<String,DevType> map, 
			String[] dsfs) {
		if (dsfs == null) return;
		for (int j = 0; j < dsfs.length; j++) {
			map.put(dsfs[j], dev);
		}
	}
	  
	/**
	 * builds a map of volume group names with VsDiskDevice details for each
	 * disk in the volume group.
	 * @param disks
	 * @return VG map
	 */
	protected Map<String, Set<VsDiskDevice>>
		getVgDiskMap(List<VsDiskDevice> disks) {
		// The empty result is Collections.emptyMap(), which cannot be modified.
		if (disks == null || disks.size() == 0) {
			return Collections.emptyMap();
		}
		Map<String, Set <VsDiskDevice>> vgMap = 
			new HashMap<String, Set <VsDiskDevice>>(disks.size());
		for (VsDiskDevice disk : disks) {
			String usage = disk.getUse();
			// Only disks in LVM or VxVM use are grouped. Both kinds share one map keyed by the use
			// detail, so groups with the same name merge.
			if ("LVM".equals(usage) || "VxVM".equals(usage)) {
				String vgname = disk.getUseDetail();
				Set<VsDiskDevice> vals = vgMap.get(vgname);
				if (vals == null) {
					vals = new HashSet<VsDiskDevice>(20);
				}
				vals.add(disk);
				vgMap.put(vgname, vals);
			}
		}
		return vgMap;
	}
	  	  	  
  /**
   * Tests the requested attribute type and returns true iff
   * it is an attribute this collector can gather data for.
   * @param type The {@link VsAttribute_t} type to test.
   * @return True if collector can gather requested attribute,
   * else false. 
   */
    private boolean pciStorageDeviceAttribute(VsAttribute_t type) {
        LOG.visit();
        // Enum constants are compared by identity.
        return (
        		(VmContainerAttribute_t.PCI_STORAGE_DEVICES == type) ||
                (VmContainerAttribute_t.AGILE_LEGACY_DSF_MAP == type) ||
                (VmContainerAttribute_t.LEGACY_AGILE_DSF_MAP == type) ||
                (VmContainerAttribute_t.LEGACY_LUN_HWPATH_MAP == type) ||
                (VmContainerAttribute_t.LEGACY_LUNPATH_HWPATH_MAP == type) ||
                (VmContainerAttribute_t.DISK_DEVICES == type) ||
                (VmContainerAttribute_t.AUTOCHANGER_DEVICES == type) ||
                (VmContainerAttribute_t.DSF_DISK_MAP == type) ||
                (VmContainerAttribute_t.DSF_TAPE_MAP == type) ||
                (VmContainerAttribute_t.DSF_CHANGER_MAP == type) ||
                (VmContainerAttribute_t.VG_DISK_MAP == type) ||
                (VmContainerAttribute_t.TAPE_DEVICES == type));
        	}

}
