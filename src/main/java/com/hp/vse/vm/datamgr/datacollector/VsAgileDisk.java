package com.hp.vse.vm.datamgr.datacollector;

public class VsAgileDisk {

  private String lunHwPath;
  private String deviceFile;
  private String usage; // tells the physical disk is unused or used by "LVM", "VxVM"
  private String usageDetail; // details on array LUN usage such as PV name, DG name.
  private String description;

  public static final String UNUSED = "unused";
  public static final String LVM = "LVM";
  public static final String VXVM = "VxVM";

  public VsAgileDisk(String path, String dsf, String usage, String detail, String descr) {
    this.lunHwPath = path;
    // use the raw device file (/dev/dsk/... becomes /dev/rdsk/...)
     if (dsf != null && !dsf.startsWith("/dev/r")) {
       this.deviceFile = dsf.replace("/dev/", "/dev/r");
     } else {
      this.deviceFile = dsf;
    }
    this.usage = usage;
    // Strips the "/dev/" prefix, e.g. "/dev/vg01" becomes "vg01". Other values are kept as given.
    if (detail != null && detail.startsWith("/dev/")) {
      this.usageDetail = detail.replace("/dev/", "");
    } else {
      this.usageDetail = detail;
   }
    this.description = descr;
  }

  public String getLunHwPath() {
    return lunHwPath;
  }

  public String getDeviceFile() {
    return deviceFile;
  }

  public String getUsage() {
    return usage;
  }

  public String getUsageDetail() {
    return usageDetail;
  }

  public String getDescription() {
    return description;
  }

  /**
   * A null usage counts as used.
   */
  public boolean isUnused() {
    return UNUSED.equals(usage);
  }
}
