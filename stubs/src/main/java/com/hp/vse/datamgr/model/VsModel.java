// Stand-in for the missing framework interface VsModel: the in-memory model of containers and workloads.
package com.hp.vse.datamgr.model;

import com.hp.vse.datamgr.criterion.VsCriterion;
import com.hp.vse.datamgr.utilization.VsUtilizationData;
import com.hp.vse.event.VsModelEventListener;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.exception.VsRepositoryException;
import com.hp.vse.model.VsContainer;
import com.hp.vse.model.VsObject;
import com.hp.vse.model.VsRelationship;
import com.hp.vse.model.VsWorkload;

import java.util.Collection;
import java.util.Map;

/**
 * The model of containers, workloads and their relationships that the collector facade answers
 * from.
 */
public interface VsModel {

    /** @param listener a listener for model changes */
    void addListener(VsModelEventListener listener);

    /**
     * @param toolName a tool name
     * @return every workload the tool may see
     * @throws VsRepositoryException when the workloads cannot be read
     */
    Collection<VsWorkload> getAllWorkloads(String toolName) throws VsRepositoryException;

    /** @return the name of the central management server */
    String getCMSName();

    /**
     * @param criterionName a named criterion
     * @param toolName a tool name
     * @return containers by name
     */
    Map<String, VsContainer> getContainers(String criterionName, String toolName);

    /**
     * @param criterion what to find
     * @return containers by name
     */
    Map<String, VsContainer> getContainers(VsCriterion criterion);

    /**
     * @param criterion what to find
     * @param waitTime how long to wait
     * @return containers by name
     */
    Map<String, VsContainer> getContainers(VsCriterion criterion, VsWaitTime waitTime);

    /**
     * @param criterion what to find
     * @param modelObject a container or workload
     * @return its relationships
     */
    Collection<VsRelationship> getRelationships(VsCriterion criterion, VsObject modelObject);

    /**
     * @param toolName a tool name
     * @param modelObject a container or workload
     * @return its relationships
     */
    Collection<VsRelationship> getRelationships(String toolName, VsObject modelObject);

    /**
     * @param modelObject a container or workload
     * @return its relationships
     */
    Collection<VsRelationship> getRelationships(VsObject modelObject);

    /**
     * @param modelObject a container or workload
     * @return its utilization
     * @throws VsCollectionException when it cannot be collected
     */
    VsUtilizationData getUtilization(VsObject modelObject) throws VsCollectionException;

    /**
     * @param modelObject a container or workload
     * @param skipFind true to skip looking the object up in the model
     * @return its utilization
     * @throws VsCollectionException when it cannot be collected
     */
    VsUtilizationData getUtilization(VsObject modelObject, boolean skipFind) throws VsCollectionException;

    /**
     * @param modelObject a container or workload
     * @return its utilization, collected now
     * @throws VsCollectionException when it cannot be collected
     */
    VsUtilizationData getUtilizationNow(VsObject modelObject) throws VsCollectionException;

    /**
     * @param criterion what to find
     * @param key a workload key
     * @return the workload's relationship
     */
    VsRelationship getWorkloadRelationship(VsCriterion criterion, Object key);

    /**
     * @param criterion what to find
     * @return the matching workloads
     */
    Collection<VsWorkload> getWorkloads(VsCriterion criterion);

    /** @param criterion keeps the data for this criterion alive */
    void keepAlive(VsCriterion criterion);

    /** Reloads the model. */
    void refresh();

    /** @param listener a listener to remove */
    void removeListener(VsModelEventListener listener);

    /** Releases the model. */
    void close();
}
