/*
 * Defines a fixed set of collector identifiers. Each one is a VmCollector_t built from the fully
 * qualified class name of one collector class in this package, covering VM data, gWLM policy
 * mappings, LVM, VxVM, PCI LAN and storage devices, OS and filesystems.
 */
package com.hp.vse.vm.datamgr.datacollector;

import com.hp.vse.datamgr.datacollector.VsCollector_t;

public class VmCollector_t extends VsCollector_t {
   public static final VsCollector_t VM =
        new VmCollector_t(VsWbemVmDataCollector.class.getName());
   public static final VsCollector_t GWLM =
        new VmCollector_t(VsWbemGWLMPolicyMappingDataCollector.class.getName());
   public static final VsCollector_t LVM =
        new VmCollector_t(VsWbemLvmDataCollector.class.getName());
   public static final VsCollector_t VXVM =
        new VmCollector_t(VsWbemVxvmDataCollector.class.getName());
   public static final VsCollector_t LAN =
       new VmCollector_t(
          com.hp.vse.vm.datamgr.datacollector.VsWbemPciLanDeviceDataCollector.class.getName());
   public static final VsCollector_t STORAGE =
       new VmCollector_t(
          com.hp.vse.vm.datamgr.datacollector.VsWbemPciStorageDeviceDataCollector.class.getName());
   public static final VsCollector_t OS = new VmCollector_t(VmWbemOsDataCollector.class.getName());
   public static final VsCollector_t FS = new VmCollector_t(VmWbemFsDataCollector.class.getName());

   /**
    * Private, so the eight constants above are the only instances this class creates.
    */
   private VmCollector_t(String name) {
      super(name);
   }
}
