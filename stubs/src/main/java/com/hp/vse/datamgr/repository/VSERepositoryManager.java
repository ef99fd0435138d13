// Stand-in for the missing framework class VSERepositoryManager: the workload repository.
package com.hp.vse.datamgr.repository;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The workload repository: workloads by name, in memory.
 */
public abstract class VSERepositoryManager {

    private final Map<String, VSEWorkload> workloads = new LinkedHashMap<String, VSEWorkload>();

    /**
     * Stores a workload, replacing one of the same name.
     *
     * @param workload the workload
     */
    public synchronized void addWorkload(VSEWorkload workload) {
        workloads.put(workload.getName(), workload);
    }

    /**
     * @param name a workload name
     * @return the stored workload, or null
     */
    public synchronized VSEWorkload getWorkload(String name) {
        return workloads.get(name);
    }
}
