// Stand-in for the missing framework class VsWorkloadManager: keeps the default workload of each container.
package com.hp.vse.datamgr.workloadmgr;

import com.hp.vse.exception.VsRepositoryException;
import com.hp.vse.model.VsContainer;
import com.hp.vse.model.VsWorkload;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one default workload per container (by container name) for the life of the server, and
 * the container each workload runs in.
 */
public class VsWorkloadManager {

    private static final VsWorkloadManager INSTANCE = new VsWorkloadManager();

    /** Default workloads by container name. */
    private final Map<String, VsWorkload> workloads = new HashMap<String, VsWorkload>();

    /** The latest container object by workload name. */
    private final Map<String, VsContainer> containers = new HashMap<String, VsContainer>();

    /** Raised by resetDataFreshAndWbemValid; data read under an older generation is stale. */
    private int generation;

    /** @return the manager */
    public static VsWorkloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the container's default workload (named like the container), creating it the first
     * time.
     *
     * @param container the container
     * @return its default workload
     * @throws VsRepositoryException when container is null
     */
    public synchronized VsWorkload determineDefaultWorkload(VsContainer container) throws VsRepositoryException {
        if (container == null) {
            throw new VsRepositoryException("No container to find a default workload for.");
        }
        String name = container.getName();
        VsWorkload workload = workloads.get(name);
        if (workload == null) {
            workload = new VsWorkload(name);
            workloads.put(name, workload);
        }
        containers.put(workload.getName(), container);
        return workload;
    }

    /**
     * @param workloadName a default workload's name
     * @return the container it runs in, or null
     */
    public synchronized VsContainer getContainer(String workloadName) {
        return containers.get(workloadName);
    }

    /** Marks all workload data read so far as stale, so utilization is read afresh. */
    public synchronized void resetDataFreshAndWbemValid() {
        generation++;
    }

    /** @return the data generation; it changes on every resetDataFreshAndWbemValid */
    public synchronized int getDataGeneration() {
        return generation;
    }
}
