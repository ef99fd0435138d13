// Stand-in for the missing framework class VsWorkloadAttribute_t: attribute types of workloads.
package com.hp.vse.model;

import com.hp.vse.datamgr.datacollector.VsAttributeCollectorMap;
import com.hp.vse.datamgr.datacollector.VsCollector_t;

import java.util.List;

/** Attribute types describing a workload's utilization. */
public class VsWorkloadAttribute_t extends VsAttribute_t {

    private static final long serialVersionUID = 1L;

    /** Per-disk utilization ({@code List} of device utilization objects). */
    public static final VsWorkloadAttribute_t DISK_LIST =
        new VsWorkloadAttribute_t("Disk_List", null, List.class);
    /** Per-LAN-interface utilization ({@code List} of device utilization objects). */
    public static final VsWorkloadAttribute_t LAN_LIST =
        new VsWorkloadAttribute_t("Lan_List", null, List.class);
    /** Processor utilization in percent (Integer). */
    public static final VsWorkloadAttribute_t CPU =
        new VsWorkloadAttribute_t("Cpu", null, Integer.class);
    /** Memory utilization in percent (Integer). */
    public static final VsWorkloadAttribute_t MEM =
        new VsWorkloadAttribute_t("Mem", null, Integer.class);

    static {
        VsAttributeCollectorMap.setCollector(CPU, "", VsCollector_t.UTILIZATION);
        VsAttributeCollectorMap.setCollector(MEM, "", VsCollector_t.UTILIZATION);
        VsAttributeCollectorMap.setCollector(DISK_LIST, "", VsCollector_t.UTILIZATION);
        VsAttributeCollectorMap.setCollector(LAN_LIST, "", VsCollector_t.UTILIZATION);
    }

    /** Creates a workload attribute type. */
    protected VsWorkloadAttribute_t(String name, Class strategy, Class valueType) {
        super(name, strategy, valueType);
    }
}
