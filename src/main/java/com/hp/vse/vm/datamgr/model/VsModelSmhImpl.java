package com.hp.vse.vm.datamgr.model;

import com.hp.vse.datamgr.VsSessionObjFactory;
import com.hp.vse.datamgr.containermgr.VsAuthInfo;
import com.hp.vse.datamgr.criterion.VsCriterion;
import com.hp.vse.datamgr.criterion.VsCriterionForVmmgr;
import com.hp.vse.datamgr.datacollector.VsDataImportFacade;
import com.hp.vse.datamgr.model.VsModel;
import com.hp.vse.datamgr.model.VsWaitTime;
import com.hp.vse.datamgr.utilization.VsUtilizationData;
import com.hp.vse.datamgr.utilization.VsUtilizationManager;
import com.hp.vse.event.VsModelEventListener;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.exception.VsRepositoryException;
import com.hp.vse.model.VsAssociation;
import com.hp.vse.model.VsContainer;
import com.hp.vse.model.VsObject;
import com.hp.vse.model.VsRelationship;
import com.hp.vse.model.VsRelationshipTypeMap;
import com.hp.vse.model.VsWorkload;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is the implementation of the VsModel interface for SMH-PAR.
 */
public class VsModelSmhImpl implements VsModel {
    // Data field related to vmmanager:
     private Map<String, VsContainer> containerMap;  // Using association name as key
     private Map<String, VsContainer> hostnameContainerMap;  // Using hostname as key
     private Map<String, VsWorkload> workloadMap;    // Using association name as key
     private Map<String, VsRelationship> containerRelationshipMap;  // Using container name as key.
     private Map<String, VsRelationship> workloadRelationshipMap;   // Using workload name as key.

    /**
     * The name for the full SMH node group.
     */
    public static String SMH_HPVM_FULL = "SMH:FULL";
    private VsSessionObjFactory objectFactory;

    /**
     * Constructor.
     */
    public VsModelSmhImpl() {
        // All five maps are ConcurrentHashMaps, so a null key or value reaching putData throws
        // NullPointerException instead of being stored.
        containerMap = new ConcurrentHashMap<String, VsContainer>();
        hostnameContainerMap = new ConcurrentHashMap<String, VsContainer>();
        workloadMap = new ConcurrentHashMap<String, VsWorkload>();
        containerRelationshipMap = new ConcurrentHashMap<String, VsRelationship>();
        workloadRelationshipMap = new ConcurrentHashMap<String, VsRelationship>();
    }

    /**
     * Set session object factory used in the class.
     * Note: this method is similar to a "prop" set method, but here it is supposed to be called
     * manually after creating session object.
     *
     * @param objectFactory
     */
    public void setSessionObjFactory(VsSessionObjFactory objectFactory) {
        // Must be called before getContainers with a VsCriterionForVmmgr or getUtilization, since
        // both use objectFactory, which stays null until then.
        this.objectFactory = objectFactory;
    }

    @Override
    public void addListener(VsModelEventListener listener) {
        throw new UnsupportedOperationException("The method VsModelSmhImpl.addListener(VsModelEventListener) is not implemented");
    }


    @Override
    public Collection<VsWorkload> getAllWorkloads(String toolName) throws VsRepositoryException {
        throw new UnsupportedOperationException("The method VsModelSmhImpl.getAllWorkloads(String) is not implemented");
    }


    @Override
    public String getCMSName() {
        throw new UnsupportedOperationException("The method VsModelSmhImpl.getCMSName() is not implemented");
    }

    @Override
    public Map<String, VsContainer> getContainers(String criterionName, String toolName) {
        throw new UnsupportedOperationException("The method VsModelSmhImpl.getContainers(String,String) is not implemented");
    }

     /**
      * All five maps are cleared together so that they always describe the same set of
      * associations.
      */
     private void clearMaps() {
         containerMap.clear();
         hostnameContainerMap.clear();
         workloadMap.clear();
         containerRelationshipMap.clear();
         workloadRelationshipMap.clear();
     }

     /**
      * For a <code>VsCriterionForVmmgr</code> the data is reloaded and all containers
      * are returned; otherwise the already known containers for the criterion's node keys.
      *
      * @param criterion criterion to find containers for
      * @return collected containers
      */
     @Override
     public Map<String, VsContainer> getContainers(VsCriterion criterion) {
         Map<String, VsContainer> containers;
         // Only a vmmgr criterion reloads from the importer. Any other criterion is answered from
         // whatever the last reload stored, which is nothing before the first reload.
         if (criterion instanceof VsCriterionForVmmgr) {
             String pmanName = criterion.getCollectionName();
             updateMaps(pmanName);
             // The unmodifiable wrapper is a live view of containerMap, so callers see later
             // reloads through it but cannot change the map themselves.
             containers = Collections.unmodifiableMap(containerMap);
         } else {
             containers = getExistingContainers(criterion);
         }
         return containers;
     }

     @SuppressWarnings("boxing")
     private synchronized Map<String, VsContainer> getExistingContainers(VsCriterion criterion) {
         // Result keys are the node keys as given, not association names. An empty key set gives
         // an empty map.
         Set<String> nodes = criterion.getNodeKeys();
         Map<String, VsContainer> result = new HashMap<String, VsContainer>(nodes.size());
         VsContainer container = null;

         // Loop all nodes fetching the container for each and storing it in the result.
         for (String node : nodes) {
             // A hostname match takes precedence over an association-name match. A node found in
             // neither map is left out, so the result can be smaller than the key set.
             container = hostnameContainerMap.get(node);
             if (container != null) {
                 result.put(node, container);
             } else {
                 container = containerMap.get(node);
                 if (container != null) {
                     result.put(node, container);
                 }
             }
         }

         return result;
     }

     /**
      * Fetches the node objects for the input node group and rebuilds the maps.
      *
      * @throws RuntimeException wrapping a VsRepositoryException from the data importer
      */
     private void updateMaps(String pmanName) {
         VsDataImportFacade importFacade = objectFactory.getDataImporter();
         VsAuthInfo auth = objectFactory.getAuth();
         Collection<String> nodeNames = importFacade.getNodeNamesForNodeGroup(auth, pmanName);

         try {
             // Associations are fetched before the maps are cleared, so a failing fetch leaves the
             // previous contents in place.
             Collection<VsAssociation> associations =
                 importFacade.getNodeObjectsForName(auth, nodeNames);

             // Since the maps are concurrent hash maps, clearing them and then adding the
             // new values in is supported.
             synchronized (this) {
             clearMaps();

             // Store the data of each association.
             for (VsAssociation association: associations) {
                 putData(association);
             }
             }
        } catch (VsRepositoryException e) {
            // getContainers declares no checked exception, so the repository error is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
     }

     /**
      * put the data into the containerMap, workloadMap, containerRelationShipMap and
      * WorkloadRelationShipMap.
      * @param association
      */
     private void putData(VsAssociation association) {
         // One relationship object is built per association and stored in both relationship maps,
         // so a container and its workload share the same instance.
         VsRelationship relationship = buildDefaultWorkloadRelationship(
                 association.getContainer(), association.getWorkload());

         String hostname = association.getHostname();
         String name = association.getName();
         VsContainer container = association.getContainer();
         // Each map uses a different key: hostname, association name, then the container's and the
         // workload's own getName(). A later association with an equal key overwrites the earlier
         // entry, so duplicates keep the last one.
         hostnameContainerMap.put(hostname, container);
         containerMap.put(name, container);
         workloadMap.put(name, association.getWorkload());
         containerRelationshipMap.put(association.getContainer().getName(), relationship);
         workloadRelationshipMap.put(association.getWorkload().getName(), relationship);
     }

     /**
      * Create a default relationship between a workload and a container.
      *
      * @param container
      * @param workload
      * @return
      */
     private VsRelationship buildDefaultWorkloadRelationship(
                                VsContainer container, VsWorkload workload) {

         // The relationship type is looked up by the key "defaultWorkloadInHost" in the shared
         // type map.
         VsRelationship relationship = new VsRelationship(workload,
                 container,
                 VsRelationshipTypeMap.getInstance().get("defaultWorkloadInHost"));

         return relationship;
     }

    @Override
    public Map<String, VsContainer> getContainers(VsCriterion criterion, VsWaitTime waitTime) {
        throw new UnsupportedOperationException("The method VsModelSmhImpl.getContainers(VsCriterion,VsWaitTime) is not implemented");
    }

    @Override
    public Collection<VsRelationship> getRelationships(
                                   VsCriterion criterion, VsObject modelObject) {
        throw new UnsupportedOperationException("The method VsModelSmhImpl.getRelationships(VsCriterion,VsObject) is not implemented");
    }

    @Override
    public Collection<VsRelationship> getRelationships(
                                   String toolName, VsObject modelObject) {
        throw new UnsupportedOperationException("The method VsModelSmhImpl.getRelationships(String,VsObject) is not implemented");
    }

    /**
     * Returns the default relationship stored for the container or workload.
     */
    @Override
    public synchronized Collection<VsRelationship> getRelationships(VsObject modelObject) {
        // The capacity is 1 because at most one entry is added.
        ArrayList<VsRelationship> list = new ArrayList<VsRelationship>(1);

        VsRelationship object;
        if (modelObject instanceof VsContainer) {
            // Any object that is not a VsContainer is looked up as a workload by its name.
            object = containerRelationshipMap.get(modelObject.getName());
        } else {
            object = workloadRelationshipMap.get(modelObject.getName());
        }

        if (object != null) {
            list.add(object);
        }

        return list;
    }
    
    @Override
    public VsUtilizationData getUtilization(VsObject modelObject)
                                                    throws VsCollectionException {
        throw new UnsupportedOperationException("The method VsModelSmhImpl.getUtilization(VsObject) is not implemented");
    }

    /**
     * Collects the utilization data.
     *
     * @see com.hp.vse.datamgr.model.VsModel#getUtilization
     *     (com.hp.vse.model.VsObject, boolean)
     * @throws VsCollectionException error collecting data
     */
    @Override
    public VsUtilizationData getUtilization(VsObject modelObject,
                                            boolean skipFind)
                                                    throws VsCollectionException {

        VsUtilizationManager manager = VsUtilizationManager.getInstance();
        // This model and the session factory are passed to the shared utilization manager, and
        // skipFind is forwarded unchanged.
        return manager.getUtilization(this, objectFactory, modelObject, skipFind);
    }

    @Override
    public VsUtilizationData getUtilizationNow(VsObject modelObject) throws VsCollectionException {
        throw new UnsupportedOperationException("The method VsModelSmhImpl.getUtilizationNow(VsObject) is not implemented");
    }

    @Override
    public VsRelationship getWorkloadRelationship(VsCriterion criterion, Object key) {
        throw new UnsupportedOperationException("The method VsModelSmhImpl.getWorkloadRelationship(VsCriterion,Object) is not implemented");
    }

    @Override
    public Collection<VsWorkload> getWorkloads(VsCriterion criterion) {
        throw new UnsupportedOperationException("The method VsModelSmhImpl.getWorkloads(VsCriterion) is not implemented");
    }

    @Override
    public void keepAlive(VsCriterion criterion) {
        throw new UnsupportedOperationException("The method VsModelSmhImpl.keepAlive(VsCriterion) is not implemented");
    }

    @Override
    public void refresh() {
        throw new UnsupportedOperationException("The method VsModelSmhImpl.refresh() is not implemented");
    }

    @Override
    public void removeListener(VsModelEventListener listener) {
        throw new UnsupportedOperationException("The method VsModelSmhImpl.removeListener(VsModelEventListener) is not implemented");
    }

    @Override
    public void close() {
        // Do nothing
    }

}
