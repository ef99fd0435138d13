// Stand-in for the missing framework utilization collector: derives CPU, memory, disk and LAN utilization from the hosts' WBEM data.
package com.hp.vse.datamgr.utilization;

import com.hp.vse.datamgr.containermgr.VsWbemUserPassword;
import com.hp.vse.datamgr.datacollector.VsNodeDataCollector;
import com.hp.vse.datamgr.wbem.VsDeviceUtilization;
import com.hp.vse.datamgr.wbem.util.VsWbemConnection;
import com.hp.vse.datamgr.wbem.util.VsWbemResult;
import com.hp.vse.event.VsCollectionEvent;
import com.hp.vse.event.VsEventStatus;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.exception.VsException;
import com.hp.vse.exception.VsInvalidAttributeException;
import com.hp.vse.exception.VsWbemException;
import com.hp.vse.model.VsAttribute;
import com.hp.vse.model.VsAttributeSet;
import com.hp.vse.model.VsAttribute_t;
import com.hp.vse.model.VsContainer;
import com.hp.vse.model.VsContainerAttribute_t;
import com.hp.vse.model.VsContainer_t;
import com.hp.vse.model.VsMutableAttribute;
import com.hp.vse.model.VsMutableAttributeSet;
import com.hp.vse.model.VsWorkloadAttribute_t;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the utilization attributes of a VM host or guest from the HPVM classes of the VM host
 * (the container's {@code HPVM_HOST}), with the association's WBEM credentials:
 * <ul>
 * <li>guest: CPU = {@code HPVM_Guest.VcpuPercentUsage}; memory = comfortable size in percent of the
 * current size; memory size = {@code MemorySize} in MB;</li>
 * <li>host: CPU = the physical processors the started guests use ({@code VcpuPercentUsage} times
 * their vCPU count) in percent of {@code HPVM_Host.ProcessorCount}; memory = the memory not
 * available in percent of {@code TotalMemory}; memory size = {@code TotalMemory} (MB);</li>
 * <li>host or guest: DISK_LIST and LAN_LIST = one device utilization per hardware path of each
 * {@code DeviceUtilization} instance (Type {@code disk} or {@code lan}) of the node's own WBEM
 * server (the container's address; none without an address), with the instance's Id,
 * ReadWriteRate and MaxReadWriteRate (bytes per second).</li>
 * </ul>
 */
public class VsUtilizationDataCollector extends VsNodeDataCollector {

    private static final String HPVM_NAMESPACE = "root/cimv2/hpvm";

    /** Creates the collector (the collector facade creates it by class name). */
    public VsUtilizationDataCollector() {
    }

    /** Collects CPU, memory, memory size and the disk and LAN lists into the association's container. */
    @Override
    public void collect() throws VsInvalidAttributeException, VsCollectionException {
        VsEventStatus status = VsEventStatus.FAILURE;
        try {
            if (!getAttributes().contains(VsWorkloadAttribute_t.CPU)
                && !getAttributes().contains(VsWorkloadAttribute_t.MEM)
                && !getAttributes().contains(VsWorkloadAttribute_t.DISK_LIST)
                && !getAttributes().contains(VsWorkloadAttribute_t.LAN_LIST)) {
                throw new VsInvalidAttributeException();
            }
            VsContainer container = myAssociation.getContainer();
            VsWbemConnection c = connect(container);
            try {
                long[] values = container.isA(VsContainer_t.HPVMGUEST) ? guestValues(c, container) : hostValues(c);
                VsMutableAttributeSet set = new VsMutableAttributeSet(container.getAttributeSet());
                if (getAttributes().contains(VsWorkloadAttribute_t.CPU)) {
                    set.putAttribute(new VsMutableAttribute(VsWorkloadAttribute_t.CPU, Integer.valueOf((int) values[0])));
                }
                if (getAttributes().contains(VsWorkloadAttribute_t.MEM)) {
                    set.putAttribute(new VsMutableAttribute(VsWorkloadAttribute_t.MEM, Integer.valueOf((int) values[1])));
                    set.putAttribute(new VsMutableAttribute(VsContainerAttribute_t.MEM_SIZE, Long.valueOf(values[2])));
                }
                if (container.getAddress() != null) {
                    putDeviceLists(container, set);
                }
                status = VsEventStatus.SUCCESS;
            } catch (VsWbemException e) {
                throw new VsCollectionException(e);
            } finally {
                c.close();
            }
        } finally {
            notifyListeners(new VsCollectionEvent(myAssociation, status));
        }
    }

    /** Opens a connection to the container's VM host. */
    private VsWbemConnection connect(VsContainer container) throws VsCollectionException {
        String host = string(container.getAttributeSet(), VsContainerAttribute_t.HPVM_HOST);
        if (host == null || host.length() == 0) {
            host = container.getHostname();
        }
        VsWbemUserPassword creds = myDataImporter == null ? null : myDataImporter.getWbemCredentials(myAssociation);
        try {
            return new VsWbemConnection(InetAddress.getByName(host), creds);
        } catch (UnknownHostException e) {
            throw new VsCollectionException(e);
        } catch (VsWbemException e) {
            throw new VsCollectionException(e);
        }
    }

    /** Puts the asked DISK_LIST and LAN_LIST, read from the container's own WBEM server. */
    private void putDeviceLists(VsContainer container, VsMutableAttributeSet set) throws VsCollectionException {
        List<VsDeviceUtilization> disks = new ArrayList<VsDeviceUtilization>();
        List<VsDeviceUtilization> lans = new ArrayList<VsDeviceUtilization>();
        try {
            VsWbemConnection c = new VsWbemConnection(container.getAddress(),
                myDataImporter == null ? null : myDataImporter.getWbemCredentials(myAssociation));
            try {
                for (VsWbemResult d : c.enumerateInstances("DeviceUtilization", "root/cimv2")) {
                    for (String hwPath : d.getStringArray("HwPath")) {
                        ("lan".equals(d.getString("Type")) ? lans : disks).add(new VsDeviceUtilization(d.getString("Id"),
                            hwPath, d.getInt("ReadWriteRate"), d.getInt("MaxReadWriteRate")));
                    }
                }
            } finally {
                c.close();
            }
        } catch (VsException e) {
            throw new VsCollectionException(e);
        }
        if (getAttributes().contains(VsWorkloadAttribute_t.DISK_LIST)) {
            set.putAttribute(new VsMutableAttribute(VsWorkloadAttribute_t.DISK_LIST, disks));
        }
        if (getAttributes().contains(VsWorkloadAttribute_t.LAN_LIST)) {
            set.putAttribute(new VsMutableAttribute(VsWorkloadAttribute_t.LAN_LIST, lans));
        }
    }

    /** CPU percent, memory percent and memory size (MB) of a guest. */
    private static long[] guestValues(VsWbemConnection c, VsContainer container)
        throws VsWbemException, VsCollectionException {
        String uuid = string(container.getAttributeSet(), VsContainerAttribute_t.HPVM_UUID);
        if (uuid == null) {
            throw new VsCollectionException("No UUID for " + container.getName());
        }
        VsWbemResult guest = c.getInstance("HPVM_Guest", HPVM_NAMESPACE, "Name", uuid);
        if (guest == null) {
            throw new VsCollectionException("No HPVM_Guest " + uuid);
        }
        long cpu = Math.round(real(guest, "VcpuPercentUsage"));
        long current = guest.getLong("MemoryCurrentSize", 0);
        long comfy = guest.getLong("MemoryComfySize", 0);
        long mem = current > 0 ? Math.min(100, Math.round(comfy * 100.0 / current)) : 0;
        long sizeMb = guest.getLong("MemorySize", 0) * unitBytes(guest.getInt("MemorySizeUnits", 4)) / (1024L * 1024L);
        return new long[] {cpu, mem, sizeMb};
    }

    /** CPU percent, memory percent and memory size (MB) of the VM host. */
    private static long[] hostValues(VsWbemConnection c) throws VsWbemException, VsCollectionException {
        VsWbemResult[] hosts = c.enumerateInstances("HPVM_Host", HPVM_NAMESPACE);
        if (hosts.length == 0) {
            throw new VsCollectionException("No HPVM_Host");
        }
        VsWbemResult host = hosts[0];
        double used = 0;
        for (VsWbemResult guest : c.enumerateInstances("HPVM_Guest", HPVM_NAMESPACE)) {
            if (guest.getBoolean("IsOn", false)) {
                used += real(guest, "VcpuPercentUsage") * guest.getInt("ProcessorCount", 0) / 100.0;
            }
        }
        int processors = host.getInt("ProcessorCount", 0);
        long cpu = processors > 0 ? Math.min(100, Math.round(used * 100.0 / processors)) : 0;
        long total = host.getLong("TotalMemory", 0);
        long available = host.getLong("AvailableMemory", 0);
        long mem = total > 0 ? Math.round((total - available) * 100.0 / total) : 0;
        return new long[] {cpu, mem, total};
    }

    /** A real-valued property, 0 when it is missing. */
    private static double real(VsWbemResult r, String name) {
        try {
            return r.getDouble(name);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Bytes per memory size unit (2 bytes, 3 KiB, 4 MiB, 5 GiB). */
    private static long unitBytes(int units) {
        switch (units) {
            case 3:
                return 1024L;
            case 4:
                return 1024L * 1024L;
            case 5:
                return 1024L * 1024L * 1024L;
            default:
                return 1L;
        }
    }

    private static String string(VsAttributeSet set, VsAttribute_t type) {
        VsAttribute a = set == null ? null : set.getAttribute(type);
        return a == null ? null : a.getAsString();
    }
}
