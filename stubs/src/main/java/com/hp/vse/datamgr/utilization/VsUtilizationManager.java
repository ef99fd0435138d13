// Stand-in for the missing framework class VsUtilizationManager: finds the utilization data of a container or workload.
package com.hp.vse.datamgr.utilization;

import com.hp.vse.datamgr.VsSessionObjFactory;
import com.hp.vse.datamgr.model.VsModel;
import com.hp.vse.datamgr.workloadmgr.VsWorkloadManager;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.model.VsContainer;
import com.hp.vse.model.VsObject;
import com.hp.vse.model.VsRelationship;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the container of a model object and hands out its utilization data, kept per object until
 * the workload manager marks the data stale.
 */
public class VsUtilizationManager {

    private static final VsUtilizationManager INSTANCE = new VsUtilizationManager();

    private final Map<String, VsUtilizationData> cache = new HashMap<String, VsUtilizationData>();

    /** @return the manager */
    public static VsUtilizationManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param model the model to find a workload's container in
     * @param factory the session's objects (gives the workload manager), may be null
     * @param object a container or workload
     * @param skipFind true to take a workload's container from the workload manager instead of
     *        the model
     * @return the utilization data
     * @throws VsCollectionException when the object has no known container
     */
    public synchronized VsUtilizationData getUtilization(VsModel model, VsSessionObjFactory factory,
        VsObject object, boolean skipFind) throws VsCollectionException {
        VsWorkloadManager workloads = factory != null ? factory.getWorkloadManager() : VsWorkloadManager.getInstance();
        int generation = workloads.getDataGeneration();
        String key = (object instanceof VsContainer ? "c:" : "w:") + object.getName();
        VsUtilizationData data = cache.get(key);
        if (data == null || data.getGeneration() != generation) {
            VsContainer container = findContainer(model, workloads, object, skipFind);
            if (container == null) {
                throw new VsCollectionException();
            }
            data = new VsUtilizationData(generation);
            cache.put(key, data);
        }
        return data;
    }

    private static VsContainer findContainer(VsModel model, VsWorkloadManager workloads, VsObject object,
        boolean skipFind) {
        if (object instanceof VsContainer) {
            return (VsContainer) object;
        }
        if (!skipFind && model != null) {
            Collection<VsRelationship> relationships = model.getRelationships(object);
            for (VsRelationship relationship : relationships) {
                if (relationship != null && relationship.getContainerParent() != null) {
                    return relationship.getContainerParent();
                }
            }
        }
        return workloads.getContainer(object.getName());
    }
}
