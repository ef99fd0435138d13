package com.hp.vse.vm.datamgr.cli;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.model.VsInet;
import com.hp.vse.vm.datamgr.datacollector.VsDiskDevice;
import com.hp.vse.vm.datamgr.datacollector.VsPciStorageDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Abstract base class for VsInternalDataCommands that return
 * lists of storage devices.
 * @param <Device> the type of the storage device
 */
public abstract class VsStorageDeviceCommand<Device extends VsDiskDevice> 
extends VsInternalDataCommand<List<Device>> {

    protected List<VsPciStorageDevice> adaptors;
    /**
     * Starts as an empty map so parse can call size() without a null check. A null argument keeps
     * this default.
     */
    protected Map<String, String> legacyLunHwpathMap = Collections.emptyMap();

    VsStorageDeviceCommand(VsInet inet, VsWbemUserPassword creds, 
            List<VsPciStorageDevice> adaptors, Map<String, String> legacyLunHwpathMap) {
        super(inet, creds);
        this.adaptors = adaptors;
        if (legacyLunHwpathMap != null)
            this.legacyLunHwpathMap = legacyLunHwpathMap;
    }

    /**
     * Parse a sublist of the lines array for information about a storage device.
     * @param lines the array of output lines
     * @param start the first line to parse
     * @param end one beyond the last line to parse
     * @return the new storage device or null if there was a parse error
     */
    protected abstract Device parseEntry(String[] lines, int start, int end);
    
    /**
     * Find the end of the output describing a storage device. By default we assume
     * each device takes one line - a subclass will override this method if there 
     * are devices that take multiple lines.
     * @param lines the array of output lines
     * @param start the first line to parse
     * @return the first line after start that is not part of the specified device.
     * If the method returns i then the current device takes lines start, start+1, ... i-1.
     */
    protected int findEnd(String[] lines, int start) {
        return start + 1;
    }

    @Override   
    protected List<Device> parse(String[] lines) {
        ArrayList<Device> devices = new ArrayList<Device>(lines.length);
        TreeMap<String, Device> pathMap = new TreeMap<String, Device>();
        int start = 0;
        // findEnd must return a value greater than start, or this loop never advances.
        while (start < lines.length) {
            int end = findEnd(lines, start);
            Device device = parseEntry(lines, start, end);
            if (device != null) {
                devices.add(device);
                String[] hwpaths = device.getHwPaths();
                if (hwpaths != null) {
                    // The LUN hwpath is looked up by the first hwpath only. If there is no entry,
                    // null is set.
                    if (legacyLunHwpathMap.size() > 0) {
                        String lunHwPath = legacyLunHwpathMap.get(hwpaths[0]);
                        device.setLunHwPath(lunHwPath);
                    }
                    
                    // Every path of a multi-path device points at the same device. When two
                    // devices share a path, the later one wins.
                    for (int i = 0; i < hwpaths.length; i++) {
                        pathMap.put(hwpaths[i], device);
                    }
                }
            }
            start = end;
        }
        addAdapters(devices, pathMap);
        return devices;
    }
    
    /**
     * Iterate over all the HBAs computing all the disks that are managed by the HBA.
     * We do this by finding all the devices with hwpaths that are between the HBA hwpath
     * and the next hwpath and prefixed by the HBA hwpath.
     */
    private void addAdapters(ArrayList<Device> devices, TreeMap<String, Device> devMap) {
        // With no adapters, devices are returned without any adaptor attached.
        if (adaptors == null || adaptors.size() == 0)
            return;
        
        VsPciStorageDevice[] hba = adaptors.toArray(new VsPciStorageDevice[adaptors.size()]);
        // Sorting lets each HBA own the key range up to the next HBA's path. For duplicate paths
        // that range is empty, so only the last duplicate in sorted order gets the devices.
        Arrays.sort(hba, new ByPath());
        int last = hba.length - 1;
        String currPath = convertPath(hba[0].getHwPath());
        for (int i = 0; i < last; i++) {
            String nextPath = convertPath(hba[i + 1].getHwPath());
            SortedMap<String, Device> submap = devMap.subMap(currPath, nextPath);
            String hwpath;
            Device device;
            for (Map.Entry<String, Device> entry : submap.entrySet()) {
                hwpath = entry.getKey();
                device = entry.getValue();
                if (hwpath.startsWith(currPath)) {
                    device.addAdaptor(hba[i]);
                }
            }
            currPath = nextPath;
        }
        // The last HBA has no upper bound, so it takes every following key with its prefix.
        SortedMap<String, Device> submap = devMap.tailMap(currPath);
        for (Map.Entry<String, Device> entry : submap.entrySet()) {
            if (entry.getKey().startsWith(currPath)) {
                entry.getValue().addAdaptor(hba[last]);
            }
        }
    }

    /**
     * Append a separator to an adapter path so that it only prefixes
     * the paths of devices beneath that adapter.
     * @param path the adapter hwpath
     * @return the path followed by a dot
     */
    private String convertPath(String path) {
        // The dot stops sibling paths from matching, e.g. "0/4/1/1." prefixes "0/4/1/1.5.0" but
        // not "0/4/1/10.5.0".
        return path + '.';
    }

    private class ByPath implements Comparator<VsPciStorageDevice> {
        public int compare(VsPciStorageDevice a, VsPciStorageDevice b) {
            String apath = a.getHwPath();
            String bpath = b.getHwPath();
            return apath.compareTo(bpath);
        }
    }

}
