package com.hp.vse.vm.datamgr.datacollector;

import com.hp.vse.vm.containermgr.VmDeviceTypeInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Contains a disk device's associated adapters and the disk's hardware paths,
 * character device files, pass-through character device files, description,
 * use, usedetail, size and SCSI type.
 */
public class VsDiskDevice {

    // At least one HW Path exists for each disk...
    private String[] hwPaths = new String[0];

    // When a DSF is managed by NPIV using the hwpath of a lun path,
    // we'll also be given the hwpath of the lun that contains the path
    private String lunHwPath;

    // An array for the legacy DSF of each of the above HW paths...
    private String[] dsfs = new String[0];

    // A 2D (n x m) array of block passthrough device files
    private String[][] ptDeviceFiles;

    //A flag indicating if Disk dev is a burner or not
    private boolean _isBurner = false;

    // A 2D (n x m) array of character device files for each HW path (n) and
    // each corresponding character device file (m) found in the dsf tree.
    private String[][] charDeviceFiles;

    // A 2D (n x m) array of character partition device files for each HW path
    // (n) and each corresponding character device file (m) found in the dsf
    // tree.
    private String[][] partitionCharDeviceFiles;

    /**
     * Null when the disk has no agile character device file; the setter also stores "-" as null.
     */
    private String agileCharDeviceFile = null;

    // Just as the legacy partition character device files are stored above,
    // we also store any agile partition character device files here:
    private String[] agilePartitionCharDeviceFiles;

    /**
     * Null when no agile passthrough device file is known. When set, it adds one to the
     * passthrough count.
     */
    private String agilePtDeviceFile = null;

    // the number of HW paths.
    private int pathCount = 0;
    private String use = "";
    private String useDetail = "";
    private float size = 0;
    private String description = "";

    // Adapters that control this disk
    private List<VsPciStorageDevice> adaptors;

    private int scsiType = SCSI_UNKNOWN_DEV_TYPE;

    /**
     * Size stored when the size string is null or cannot be parsed as a number.
     */
    protected static final float INVALID_SIZE = -1;

    // SCSI Type Codes
    public static final int SCSI_DIRECT_ACCESS = 0; // disk

    public static final int SCSI_SEQUENTIAL_ACCESS = 1; // tape

    public static final int SCSI_PRINTER = 2;

    public static final int SCSI_PROCESSOR = 3;

    public static final int SCSI_WORM = 4;

    public static final int SCSI_CDROM = 5;

    public static final int SCSI_SCANNER = 6;

    public static final int SCSI_MO = 7;

    public static final int SCSI_AUTOCHANGER = 8;

    public static final int SCSI_COMMUNICATIONS = 9;

    public static final int SCSI_RAID = 12;

    public static final int SCSI_ENCLOSURE = 13;

    public static final int SCSI_UNKNOWN_DEV_TYPE = 31;

    public static final String USE_UNUSED = "unused";
    public static final String USE_LVM = "LVM";
    public static final String USE_VXVM = "VxVM";
    public static final String USE_HPVM = "HPVM"; // HPVM does not report use
                                                  // via getsdev() while VxVM
                                                  // does.

    public static final String DASH = "-";

    /**
     * Constructs a VsDiskDevice with the hwpaths, dsfs, use and size given and
     * other fields set to defaults.
     * 
     * @param hwpaths
     * @param dsfs
     * @param use
     * @param size
     */
    public VsDiskDevice(String[] hwpaths, String[] dsfs, String use,
            String useDetail, String size, String description) {
        // Must run before setDsfs. It sizes dsfs and the three device-file maps to the path count,
        // and setDsfs drops any array of another length. With null paths, hwPaths and dsfs stay
        // empty and the maps stay null.
        setHwPaths(hwpaths);

        int pathCount = 0;
        if (null != hwpaths)
            pathCount = hwpaths.length;
        setPathCount(pathCount);

        setDsfs(dsfs);
        setUse(use);
        setUseDetail(useDetail);
        setSize(size);
        setDescription(description);
        adaptors = new ArrayList<VsPciStorageDevice>();
    }

    private void setPathCount(int pathCount) {
        this.pathCount = pathCount;
    }

    public int getPathCount() {
        return pathCount;
    }

    private VmDeviceTypeInfo devTypeInfo = null;
    private static final String periodRegex = "\\.";
    private static final String period = ".";

    /**
     * get the device type information.
     * 
     * @return device type information
     */
    public VmDeviceTypeInfo getDeviceTypeInfo() {
        return this.devTypeInfo;
    }

    /**
     * set the device type information.
     * 
     * @param devTypeInfo
     *            device type information
     */
    public void setDeviceTypeInfo(VmDeviceTypeInfo devTypeInfo) {
        this.devTypeInfo = devTypeInfo;
    }

    /**
     * Codes outside 0..13 become SCSI_UNKNOWN_DEV_TYPE. 10 and 11 are kept, though no constant
     * names them.
     */
    public void setScsiType(int type) {
        if ((type < 0) || (type > 13)) {
            scsiType = SCSI_UNKNOWN_DEV_TYPE;
        } else {
            scsiType = type;
        }
    }

    public int getScsiType() {
        return scsiType;
    }

    /**
     * Stores the caller's array by reference in every row whose path equals hwPath exactly.
     * Unknown paths and null input change nothing.
     */
    private void setDeviceFiles(String[] dsfs, String hwPath, String[][] map) {
        // ignore nulls
        if (null == dsfs || null == hwPath)
            return;
        if (map == null)
            return;
        // find the matching hwPath
        for (int i = 0; i < hwPaths.length; i++) {
            if (hwPaths[i].equals(hwPath))
                map[i] = dsfs;
        }
    }

    /**
     * Exact match, and the first matching path wins. Returns null for an unknown path.
     */
    private String[] getDeviceFilesForHwPath(String hwPath, String[][] map) {
        for (int i = 0; i < hwPaths.length; i++) {
            if (hwPaths[i].equals(hwPath))
                return map[i];
        }
        return null;
    }

    /**
     * Prefix match, so an adapter's path finds the first disk path that starts with it.
     */
    private String[] getDeviceFilesForAdapter(String hwPath, String[][] map) {
        for (int i = 0; i < hwPaths.length; i++) {
            if (hwPaths[i].startsWith(hwPath))
                return map[i];
        }
        return null;
    }

    public void setCharDeviceFiles(String[] cdsfs, String hwPath) {
        setDeviceFiles(cdsfs, hwPath, charDeviceFiles);
    }

    /**
     * Store the given agile dsf as the 'agile' character device file.
     * 
     * @param agileDsf
     *            The device file to save; may be null if no agile device files
     *            exist for this disk.
     */
    public void setAgileCharDeviceFile(String agileDsf) {
        // "-" means no agile file, the same as null.
        if (null == agileDsf || DASH.equals(agileDsf))
            agileCharDeviceFile = null;
        else
            agileCharDeviceFile = agileDsf;
    }

    public void setAgilePartitionCharDeviceFiles(String[] agileDsfs) {
        this.agilePartitionCharDeviceFiles = agileDsfs;
    }

    public String[] getAgilePartitionCharDeviceFiles() {
        return this.agilePartitionCharDeviceFiles;
    }

    /**
     * An empty agile partition array counts as no agile files.
     */
    public boolean containsAgileDeviceFiles() {
        return null != agileCharDeviceFile || null != agilePtDeviceFile
                || (null != agilePartitionCharDeviceFiles && agilePartitionCharDeviceFiles.length > 0);
    }

    public void setAgilePassthroughDeviceFile(String agileDsf) {
        this.agilePtDeviceFile = agileDsf;
    }

    public String[][] getCharDeviceFiles() {
        // The clone is shallow, so the rows are shared with this object.
        return (charDeviceFiles == null) ? null : charDeviceFiles
                .clone();
    }

    public String getAgileCharDeviceFile() {
        return this.agileCharDeviceFile;
    }

    public String[] getCharDeviceFilesForHwPath(String hwPath) {
        return getDeviceFilesForHwPath(hwPath, charDeviceFiles);
    }

    public String[] getCharDeviceFilesForAdapter(String hwPath) {
        return getDeviceFilesForAdapter(hwPath, charDeviceFiles);
    }

    public void setPartitionCharDeviceFiles(String[] pcdsfs, String hwPath) {
        setDeviceFiles(pcdsfs, hwPath, partitionCharDeviceFiles);
    }

    public String[] getPartitionCharDeviceFilesForHwPath(String hwPath) {
        return getDeviceFilesForHwPath(hwPath, partitionCharDeviceFiles);
    }

    public String[][] getPartitionCharDeviceFiles() {
        // Returns the internal array itself, not a copy.
        return partitionCharDeviceFiles;
    }

    public void setPassThroughDeviceFiles(String[] ptDsfs, String hwPath) {
        setDeviceFiles(ptDsfs, hwPath, ptDeviceFiles);
    }

    public String[][] getPassThroughDeviceFiles() {
        // Shallow clone, so the rows are shared.
        return (ptDeviceFiles == null) ? null : ptDeviceFiles.clone();
    }

    public String getAgilePassthroughDeviceFile() {
        return this.agilePtDeviceFile;
    }

    public String[] getPassThroughDeviceFilesForHwPath(String hwPath) {
        return getDeviceFilesForHwPath(hwPath, this.ptDeviceFiles);
    }

    public void addAdaptor(final VsPciStorageDevice adaptor) {
        if (null != adaptor) {
            adaptors.add(adaptor);
        }
    }

    public List<VsPciStorageDevice> getAdaptors() {
        // Returns the live list, so changes to it are seen by this disk.
        return adaptors;
    }

    private void setDescription(String desc) {
        if (null != desc) {
            description = desc;
        }
    }

    public void setUse(String u) {
        if (null != u) {
            use = u;
        }
    }

    public void setUseDetail(String det) {
        if (null != det) {
            this.useDetail = det;
        }
    }

    private void setSize(String sz) {
        // Starts at INVALID_SIZE, so null or unparsable input leaves -1. For example, "1024" gives
        // 1024.0 and "n/a" gives -1.
        size = INVALID_SIZE;

        if (null != sz) {
            try {
                size = Float.parseFloat(sz);
            } catch (NumberFormatException e) {
                // Ignore
            }
        }
    }

    private void setHwPaths(String[] paths) {
        if (null != paths) {
            hwPaths = paths;
            charDeviceFiles = new String[hwPaths.length][];
            partitionCharDeviceFiles = new String[hwPaths.length][];
            ptDeviceFiles = new String[hwPaths.length][];
            dsfs = new String[hwPaths.length];
            for (int i = 0; i < paths.length; i++) {
                // Each row starts as one empty string, so lookups and scans never meet a null row.
                charDeviceFiles[i] = new String[] { "" };
                partitionCharDeviceFiles[i] = new String[] { "" };
                ptDeviceFiles[i] = new String[] { "" };
            }
        }
    }

    public void setLunHwPath(String lunHwPath) {
        this.lunHwPath = lunHwPath;
    }

    public void setDsfs(String[] d) {
        // Arrays whose length differs from the path count are ignored, which keeps dsfs parallel
        // to hwPaths.
        if (null == d || (hwPaths != null && d.length != hwPaths.length)) {
            return;
        }
        if (dsfs == null) {
            dsfs = d;
        } else {
            // Copies into the existing array, so later changes to the caller's array are not seen
            // here.
            System.arraycopy(d, 0, dsfs, 0, d.length);
        }
    }

    /**
     * Sets the DSF for a particular HW Path. It won't allow the program to
     * modify the DSF for a disk's HW Path that is not already associated with
     * that disk.
     * 
     * If multiple paths map to the same hardware path, then you can pick any of
     * the paths for setting the DSF.
     * 
     * @param hwPath
     * @param dsf
     */
    public void setDsfForHwPath(String hwPath, String dsf) {
        if (null == hwPath || null == dsf) {
            return;
        } else {
            // Every index whose path matches is updated, not only the first.
            for (int i = 0; i < hwPaths.length; i++) {
                if (hwPath.equals(hwPaths[i]) && i < dsfs.length) {
                    dsfs[i] = dsf;
                }
            }
        }
    }

    public String getDescription() {
        return description;
    }

    public String getUse() {
        return use;
    }

    public boolean isUnused() {
        // HPVM use is reported as unused, as the note on USE_HPVM explains.
        return USE_UNUSED.equals(use) || USE_HPVM.equals(use);
    }

    public String getUseDetail() {
        return useDetail;
    }

    public float getSize() {
        return size;
    }

    public String[] getHwPaths() {
        return (hwPaths == null) ? null : hwPaths.clone();
    }

    public String getLunHwPath() {
        return lunHwPath;
    }

    public boolean containsHwPath(String path) {
        if (path != null) {
            for (int i = 0; i < hwPaths.length; i++) {
                if (hwPaths[i].equals(path)) {
                    return true;
                }
            }
        }

        // Also true for the LUN path set by setLunHwPath. A null path never matches.
        return lunHwPath != null && lunHwPath.equals(path);
    }

    private boolean containsDeviceFile(String hwPath, String deviceFile,
            String[][] deviceFileMap) {
        if (null != hwPath) {
            // Looked up by prefix, so hwPath may be the adapter's path. Only the first matching
            // row is searched.
            String[] deviceFiles = getDeviceFilesForAdapter(hwPath,
                    deviceFileMap);
            if (deviceFiles != null) {
                for (int i = 0; i < deviceFiles.length; i++) {
                    if (deviceFiles[i].equals(deviceFile)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean containsDeviceFile(String deviceFile,
            String[][] deviceFileMap) {

        // Scans every row of every path and relies on the rows being non-null, which setHwPaths
        // sets up.
        for (int i = 0; i < deviceFileMap.length; ++i) {
            String[] devfiles = deviceFileMap[i];
            for (int j = 0; j < devfiles.length; ++j)
                if (devfiles[j].equals(deviceFile)) {
                    return true;
                }
        }
        return false;
    }

    private int getDeviceFileCount(String[][] deviceFileMap) {
        int count = 0;
        for (int i = 0; i < deviceFileMap.length; i++) {
            // A row that still holds only the empty placeholder counts as one.
            count += deviceFileMap[i].length;
        }

        return count;
    }

    public int getCharDeviceFileCount() {
        int count = getDeviceFileCount(this.charDeviceFiles);
        // The agile file, when set, adds one.
        return count + (agileCharDeviceFile == null ? 0 : 1);
    }

    public int getPassthroughDeviceFileCount() {
        int count = getDeviceFileCount(this.ptDeviceFiles);
        return count + (agilePtDeviceFile == null ? 0 : 1);
    }

    public int getTotalDeviceFileCount() {
        return getCharDeviceFileCount() + getPassthroughDeviceFileCount();
    }

    public boolean containsCdsf(String hwPath, String cdsf) {
        return containsDeviceFile(hwPath, cdsf, charDeviceFiles)
                || containsDeviceFile(hwPath, cdsf, partitionCharDeviceFiles);
    }

    public boolean containsPtsf(String hwPath, String ptsf) {
        return containsDeviceFile(hwPath, ptsf, ptDeviceFiles);
    }

    public boolean containsCdsf(String disk_cdsf) {
        return containsDeviceFile(disk_cdsf, charDeviceFiles) ||
        containsDeviceFile(disk_cdsf, partitionCharDeviceFiles);
    }

    public boolean containsPtsf(String ptsf) {
        return containsDeviceFile(ptsf, ptDeviceFiles);
    }

    public String[] getDsfs() {
        return (dsfs == null) ? null : dsfs.clone();
    }

    /**
     * Checks if the supplied DSF exists in this VSDiskDevice. Only the legacy
     * dsfs array is searched.
     * 
     * @param dsf
     * @return True if this DSF exists in this VSDiskDevice.
     */
    public boolean containsDsf(String dsf) {
        // dsf must not be null, since equals is called on it.
        for (int i = 0; i < dsfs.length; i++) {
            if (dsf.equals(dsfs[i])) {
                return true;
            }
        }
        return false;
    }

    public String getDsf(String cardHwPath) {
        for (int i = 0; i < hwPaths.length; i++) {
            // The first path that starts with the card's path wins.
            if (hwPaths[i].startsWith(cardHwPath)) {
                return dsfs[i];
            }
        }
        return null;
    }

    public VsPciStorageDevice getAdaptor(String dsf) {
        for (int i = 0; i < dsfs.length; i++) {
            // dsf must not be null. The matching index links the dsf to its hardware path.
            if (dsf.equals(dsfs[i])) {
                // Now we need to find the VsPciStorageDevice(HBA/CNA) for this
                // dsf
                String diskHwPath = hwPaths[i]; // We use the HwPath to find the
                // card
                for (Iterator<VsPciStorageDevice> iter = adaptors.iterator(); iter
                        .hasNext();) {
                    VsPciStorageDevice card = iter.next();
                    // The owning adapter is the first one whose path is a prefix of the disk path.
                    // If none matches, later dsfs are still tried.
                    if (diskHwPath.startsWith(card.getHwPath())) {
                        return card;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns this VsDiskDevice's char devices, its passthrough char devices,
     * and some of its attributes.
     * 
     * @return String
     */
    public String toString() {
        StringBuffer str = new StringBuffer();
        str.append("[");
        if (null != hwPaths && null != dsfs && null != charDeviceFiles) {
            for (int i = 0; i < hwPaths.length; i++) {
                // dsfs may be shorter than hwPaths, so missing entries print as "<unset>".
                str.append("\nHwPath: " + hwPaths[i] + "  dsf: "
                        + ((i < dsfs.length) ? dsfs[i] : "<unset>")
                        + "  cdsfs: ");
                if (i < charDeviceFiles.length) {
                    for (int j = 0; j < charDeviceFiles[i].length; j++) {
                        str.append("\n" + charDeviceFiles[i][j]);
                    }
                }
            }
        }

        str.append("\nDescription: ");
        str.append(getDescription());
        str.append("\nUse: ");
        str.append(getUse());
        str.append("\nUseDetail: ");
        str.append(getUseDetail());
        str.append("\nSize: ");
        str.append(getSize());
        str.append("\nType: ");
        str.append(getScsiType());

        for (final Iterator<VsPciStorageDevice> i = adaptors.iterator(); i
                .hasNext();) {
            str.append("\n");
            str.append(i.next().toString());
        }

        str.append("\n]");

        return str.toString();
    }

    public boolean isBurner() {
        return _isBurner;
    }

    public void setIsBurner(boolean isBurner) {
        _isBurner = isBurner;
    }

    /**
     * Get the prefix for an agile passthrough device
     * 
     * @return
     */
    public static String getAgilePassthroughDsfPrefix() {
        return "/dev/pt/pt_";
    }

    /**
     * get the prefix for a legacy passthrough device
     * 
     * @return
     */
    public static String getLegacyPassthroughDsfPrefix() {
        return "/dev/rscsi/";
    }

    /**
     * Check if the given DSF is an agile passthrough device file.
     * 
     * @param dev
     * @return
     */
    public static boolean isAgilePassthroughDsf(String dev) {
        return dev != null && dev.startsWith(getAgilePassthroughDsfPrefix());
    }

    /**
     * Check if the given DSF is a legacy passthrough device file.
     * 
     * @param dev
     * @return
     */
    public static boolean isLegacyPassthroughDsf(String dev) {
        return dev != null && dev.startsWith(getLegacyPassthroughDsfPrefix());
    }

    /**
     * Check if the given DSF is a passthrough device file.
     * 
     * @param dev
     * @return
     */
    public static boolean isPassthroughDsf(String dev) {
        return isAgilePassthroughDsf(dev) || isLegacyPassthroughDsf(dev);
    }

    /**
     * Check if the given device file is an agile device file.
     * 
     * @param dev
     * @return
     */
    public boolean isAgileDsf(String dev) {
        return ((!isEmpty(dev)) && (dev.equals(getAgileCharDeviceFile()) || dev
                .equals(getAgilePassthroughDeviceFile())));
    }

    /**
     * Return the first legacy DSF for the given DSF - char or passthrough.
     * 
     * @param dev
     *            The given DSF
     * @return
     */
    public String getFirstLegacyDsf(String dev) {
        // The map is chosen by the prefix of dev; any name that is not passthrough selects the
        // character map. The result may be the empty placeholder string.
        String[][] map = isPassthroughDsf(dev) ? this.ptDeviceFiles
                : this.charDeviceFiles;

        String dsf = getFirstDsf(map);

        return dsf;
    }

    public String getFirstCharDsf() {
        // The agile file is preferred over any legacy one.
        return this.agileCharDeviceFile != null ? this.agileCharDeviceFile
                : getFirstDsf(this.charDeviceFiles);
    }

    /**
     * Get the 'first' hw path in the collection of hw paths managed by this
     * object - LUN first, if set, or the first non-LUN.
     * 
     * @return
     */
    public String getFirstHwPath() {
        // The LUN path takes precedence over the list of paths.
        return (lunHwPath != null) ? lunHwPath : ((hwPaths != null)
                && (hwPaths.length > 0) ? hwPaths[0] : null);
    }

    protected static boolean isEmpty(final Object[] a) {
        return (null == a || a.length == 0);
    }

    protected static boolean isEmpty(final String s) {
        return (null == s || s.length() == 0);
    }

    /**
     * Return the first DSF in the given 2D array of DSFs.
     * 
     * @param deviceFileMap
     * @return The DSF
     */
    private String getFirstDsf(String[][] deviceFileMap) {

        // Skips null or empty rows and returns the first entry of the first non-empty row.
        if (!isEmpty(deviceFileMap)) {
            for (int i = 0; i < deviceFileMap.length; ++i) {
                if (!isEmpty(deviceFileMap[i])) {
                    return deviceFileMap[i][0];
                }
            }
        }

        return null;
    }

    /**
     * Check if this a valid LUN HwPath.
     * 
     * @param hwPath
     * @return
     */
    public static boolean isLunHwPath(String hwPath) {
        // LUN hardware paths start with "64000/".
        return (hwPath != null && hwPath.startsWith("64000/"));
    }

    public static boolean isLunpathHwPath(String hwPath) {
        // Lunpath hardware paths carry hex fields such as ".0x5".
        return (hwPath != null && hwPath.contains(".0x"));
    }

    // Converts a lunpath hardware path with hex fields, e.g. 256.9.0.0x5.0x0,
    // to the legacy dotted form: each "0x" field is split into byte pairs
    // and each byte is written as a decimal field.
    public static String convertLunpathToLegacy(String lunHwPath) {
        // Null is returned as null.
        if (null == lunHwPath) {
            return lunHwPath;
        }

        String nativeLunHwPath = lunHwPath;
        // A path with no period splits into one field and is returned unchanged.
        String[] LunIDArray = lunHwPath.split(periodRegex);

        if (LunIDArray.length > 1) {
            StringBuffer LunIDConvert = new StringBuffer(lunHwPath.length());

            // The first field is copied as it is, even if it starts with "0x".
            LunIDConvert.append(LunIDArray[0]);

            for (int i = 1; i < LunIDArray.length; i++) {
                String newLunIDf = LunIDArray[i];

                if (newLunIDf.startsWith("0x")) {
                    newLunIDf = newLunIDf.substring(2);

                    // Value after 0x must have even length, pad zero before if
                    // odd.
                    if ((newLunIDf.length() % 2) == 1) {
                        newLunIDf = "0" + newLunIDf;
                    }

                    for (int j = 0; j < newLunIDf.length(); j = j + 2) {
                        String anum = newLunIDf.substring(j, j + 2);

                        // Non-hex digits make parseInt throw NumberFormatException, which is not
                        // caught here.
                        int LunOctet = Integer.parseInt(anum, 16);

                        LunIDConvert.append(period);
                        LunIDConvert.append(Integer.toString(LunOctet));
                    }
                } else {
                    LunIDConvert.append(period);
                    LunIDConvert.append(newLunIDf);
                }
            }

            nativeLunHwPath = LunIDConvert.toString();
        }
        return nativeLunHwPath;
    }
}
