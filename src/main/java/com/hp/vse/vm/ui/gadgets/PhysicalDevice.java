package com.hp.vse.vm.ui.gadgets;

import com.hp.vse.model.VsWorkload;
import com.hp.vse.vcm.ui.VcMeterData;
import com.hp.vse.vm.datamgr.datacollector.VsDiskDevice;
import com.hp.vse.vm.datamgr.datacollector.VsPciStorageDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stores information about a physical device
 */
public class PhysicalDevice {
    /**
     * Three kinds of device exist: an adapter has non-null children and hwpath, a disk has a path
     * id and meter workloads, and a standard device has only an id, labels, icon and color.
     */
    private String id;

    private String hwpath;

    private String[] labels;

    private VmIconG.Type icon;

    private String altText = null;

    private int colorId;

    private VcMeterData meter;

    private List<PhysicalDevice> children;


    private HashMap<String, PhysicalDevice> childMap;

    private List<VmDeviceBoxG> incomingConnections = new ArrayList<VmDeviceBoxG>();

    private List<PhysicalDevice> mirrors;

    private boolean visible = false;
    
    private VsWorkload utilizationWorkload;
    private String utilizationHwpath;
    private VsWorkload altUtilizationWorkload;
    private String altUtilizationHwpath;
    private boolean meterEnabled = true;

    /**
     * Constructor for PhyiscalDevice. This is called to create a storage
     * adapter device.
     * 
     * @param hba
     *            the object to build the physical device from
     */
    public PhysicalDevice(VsPciStorageDevice hba) {
        // Adapters are the only kind given a hwpath and a child list; isAdapter and addChild
        // depend on this.
        id = hba.getDeviceID();
        hwpath = hba.getHwPath();

        labels = new String[] { hba.getHwPath(), hba.getDescription() };
        icon = VmIconG.Type.ADAPTER;

        children = new ArrayList<PhysicalDevice>();
        childMap = new HashMap<String, PhysicalDevice>();
    }

    /**
     * Constructor for PhyiscalDevice. This is called to create a disk device.
     * 
     * @param device
     *            the object to build the physical device from
     * @param path
     *            the path for the disk
     * @param colorId
     *            the meter color
     * @param utilizationWorkload
     *            the workload containing the disk utilization info
     * @param utilizationHwpath
     *            the hwpath of the disk
     *            
     * @param meterEnabled
     *            meter enablement
     */
    public PhysicalDevice(VsDiskDevice device, String path, int colorId,
            VsWorkload utilizationWorkload, String utilizationHwpath, boolean meterEnabled) {
        // The disk id is its path; hwpath and children stay null, so a disk is never an adapter.
        id = path;

        labels = new String[] { device.getDescription(), path };
        icon = VmIconG.Type.DISK;

        this.colorId = colorId;
        this.utilizationWorkload = utilizationWorkload;
        this.utilizationHwpath = utilizationHwpath;
        this.meterEnabled = meterEnabled;
    }

    /**
     * Constructor for PhyiscalDevice. This is called to create a standard
     * device.
     * 
     * @param id
     *            the device ID
     * @param labels
     *            the labels for the device
     * @param icon
     *            the icon for the device
     * @param colorId
     *            the meter color for the device
     */
    public PhysicalDevice(String id, String[] labels, VmIconG.Type icon, int colorId) {
        // No children list is created, so isAdapter is false and addChild must not be called.
        this.id = id;
        this.labels = labels;
        this.icon = icon;
        this.colorId = colorId;
    }

    /**
     * Add a child to the adapter.
     * 
     * @param disk
     *            the disk info
     * @param path
     *            the path for the disk
     * @param icon
     *            the icon for the child
     * @param colorId
     *            the meter color for the child
     * @param childWorkload
     *            the workload for the child
     * @param childUtilHwpath
     *            the hardware path of the child
     * @param childAltWorkload
     *            the workload have the alternate chile
     * @param childAltUtilHwpath
     *            the hardware path of the alternate child
     * @param forceVisible
     *            is this device forced to be visible?
     * @param meterEnabled
     *            meter enablement
     * @return the device
     */
    public PhysicalDevice addChild(VsDiskDevice disk, String path, VmIconG.Type icon,
            int colorId, VsWorkload childWorkload, String childUtilHwpath,
            VsWorkload childAltWorkload, String childAltUtilHwpath,
            boolean forceVisible, boolean meterEnabled) {
        assert children != null : "device isn't an adapter";
        assert hwpath != null : "device isn't an adapter";

        PhysicalDevice device = null;

        // Get the disk device
        String dsf = disk.getDsf(hwpath);
        // A null, empty or "-" device file adds nothing, and the method returns null.
        if (dsf != null && dsf.length() > 0 && !dsf.equals("-")) {
            // Handle cISS case.
            if (VsDiskDevice.isPassthroughDsf(path)) {
                dsf = "rscsi/" + dsf;
            }

            // See if the device is already found
            device = childMap.get(dsf);
            if (device == null) {
                // Without a path, use the disk's own device file.
                if (path == null) {
                    // Uses the disk's first character device file for this adapter, falling back
                    // to "/dev/rdsk/" plus dsf.
                    String[] paths = disk.getCharDeviceFilesForAdapter(hwpath);
                    if (paths != null && paths.length > 0) {
                        path = paths[0];
                    } else {
                        // Fall back to the raw disk device file name.
                        path = "/dev/rdsk/" + dsf;
                    }
                }
                // A new child's meter takes the meterEnabled argument.
                device = new PhysicalDevice(disk, path, colorId, childWorkload,
                        childUtilHwpath, meterEnabled);
                device.setAltUtilizationWorkload(childAltWorkload);
                device.setAltUtilizationHwpath(childAltUtilHwpath);
                // A null icon keeps the DISK icon set by the disk constructor.
                if (icon != null) {
                    device.icon = icon;
                }
                children.add(device);
                childMap.put(dsf, device);
            }

            device.forceVisible(forceVisible);
        }

        return device;
    }

    /**
     * Add a connection from the given device.
     * 
     * @param source
     *            the connected device
     */
    public void addConnection(VmDeviceBoxG source) {
        // Duplicates are detected by equals, and first-added order is kept.
        if (incomingConnections.contains(source) == false) {
            incomingConnections.add(source);
        }
    }

    /**
     * Get the device ID
     * 
     * @return the device ID
     */
    public String getId() {
        return id;
    }

    /**
     * Get the HW path of the device
     * 
     * @return the HW path
     */
    public String getHwPath() {
        return hwpath;
    }

    /**
     * Get the labels that describe the device
     * 
     * @return the labels
     */
    public String[] getLabels() {
        return labels;
    }

    /**
     * Get the icon for the device
     * 
     * @return the icon
     */
    public VmIconG.Type getIcon() {
        return icon;
    }

    /**
     * Get the meter color ID
     * 
     * @return the color ID
     */
    public int getColorId() {
        return colorId;
    }

    /**
     * Set the meter color ID
     * 
     * @param colorId
     *            the color ID
     */
    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    /**
     * Get the meter data
     * 
     * @return the meter data
     */
    public VcMeterData getMeter() {
        return meter;
    }

    /**
     * Get the physical devices for this adapter.
     * 
     * @return the physical devices for this adapter
     */
    public List<PhysicalDevice> getChildren() {
        // Null for any device that is not an adapter.
        return children;
    }

    /**
     * Did we find this device to be an adapter
     * 
     * @return true if this is an adapter
     */
    public boolean isAdapter() {
        return children != null;
    }

    /**
     * Get the list of adapters that are connected to this device
     * 
     * @return the adapters
     */
    public List<VmDeviceBoxG> getConnections() {
        return incomingConnections;
    }

    /**
     * Get the list of mirrors for this device
     * 
     * @return the mirrors
     */
    public List<PhysicalDevice> getMirrors() {
        // Null until setMirrors is called.
        return mirrors;
    }

    /**
     * Set the list of mirrors for this device
     * 
     * @param mirrors
     *            the mirrors
     */
    public void setMirrors(List<PhysicalDevice> mirrors) {
        this.mirrors = mirrors;
    }

    /**
     * @return the visibility of the device
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * @return the meter enablement
     */
    public boolean isMeterEnabled() {
        return meterEnabled;
    }

    /**
     * Set the meter enablement
     * 
     * @param value
     *            the meter enablement
     */
    public void setMeterEnabled(boolean value) {
        meterEnabled = value;
    }

    /**
     * Set the visibility
     * 
     * @param forceVisible
     *            the visibility
     */
    public void forceVisible(boolean forceVisible) {
        // Visibility only ever turns on; passing false never hides a device that is already
        // visible.
        if (forceVisible) {
            this.visible = true;
        }
    }

    /**
     * @return the hardware path of the utilization disk
     */
    public String getUtilizationHwpath() {
        return utilizationHwpath;
    }

    /**
     * @return the workload containing the utilization data
     */
    public VsWorkload getUtilizationWorkload() {
        return utilizationWorkload;
    }

    /**
     * @return the hardware path of the alternate utilization disk
     */
    public String getAltUtilizationHwpath() {
        return altUtilizationHwpath;
    }

    /**
     * @return the workload containing the alternate utilization data
     */
    public VsWorkload getAltUtilizationWorkload() {
        return altUtilizationWorkload;
    }

    /**
     * @param utilizationHwpath the hardware path of the device
     */
    public void setUtilizationHwpath(String utilizationHwpath) {
        this.utilizationHwpath = utilizationHwpath;
    }

    /**
     * @param utilizationHwpath the hardware path of the alternate device
     */
    public void setAltUtilizationHwpath(String utilizationHwpath) {
        this.altUtilizationHwpath = utilizationHwpath;
    }

    /**
     * @param workload the workload containing the device data
     */
    public void setUtilizationWorkload(VsWorkload workload) {
        utilizationWorkload = workload;
    }

    /**
     * @param workload the workload containing the alternate device data
     */
    public void setAltUtilizationWorkload(VsWorkload workload) {
        altUtilizationWorkload = workload;
    }

    /**
     * @param altText the alternate text for the icon
     */
    public void setIconAltText(String altText) {
        this.altText = altText;
    }

    /**
     * @return the alternate text for the icon
     */
    public String getIconAltText() {
        return altText;
    }

    /**
     * Internal debug method to print the contents of the Phys device object
     * and its children
     */
    @Override
    public String toString() {
        // Recurses into children, so nested adapters print as nested bracketed blocks.
        StringBuffer b = new StringBuffer();
        b.append("[");
        b.append("id=");
        b.append(getId());
        b.append(" hw=");
        b.append(getHwPath());
        List<PhysicalDevice> children = getChildren();
        if (children != null) {
            for (PhysicalDevice child : children) {
                b.append("\n   ");
                b.append(child.toString());
            }
        }
        b.append("]");
        return b.toString();
    }

}
