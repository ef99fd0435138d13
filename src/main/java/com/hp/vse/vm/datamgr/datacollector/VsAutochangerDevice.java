package com.hp.vse.vm.datamgr.datacollector;

/**
 * Autochanger device, always reported as unused.
 *
 */
public class VsAutochangerDevice extends VsDiskDevice {

   /**
    * Usage is fixed to UNUSED, with usage detail and VG both null.
    */
   public VsAutochangerDevice(String[] hwPaths, String[] dsfs, String description) {
      super(hwPaths, dsfs, VsAgileDisk.UNUSED,
            /* usageDetail = */ null, /* VG = */ null, description);
   }

   /**
    * Always null, never an empty array.
    */
   public String[] getTapes() {
      return null; // tapes are not reported
   }
}
