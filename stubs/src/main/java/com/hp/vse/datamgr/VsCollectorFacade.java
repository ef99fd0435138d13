// Stand-in for the missing framework class VsCollectorFacade: a session's entry to the data layer.
package com.hp.vse.datamgr;

import com.hp.vse.datamgr.containermgr.VsHpsimDataImportFacade;
import com.hp.vse.datamgr.criterion.VsCriterion;
import com.hp.vse.datamgr.datacollector.VsAttributeCollectorMap;
import com.hp.vse.datamgr.datacollector.VsCollector_t;
import com.hp.vse.datamgr.datacollector.VsDataImportFacade;
import com.hp.vse.datamgr.datacollector.VsNodeDataCollector;
import com.hp.vse.event.VsCollectionEvent;
import com.hp.vse.event.VsCollectionEventListener;
import com.hp.vse.event.VsEventStatus;
import com.hp.vse.exception.VsAuthorizationCheckException;
import com.hp.vse.exception.VsRepositoryException;
import com.hp.vse.model.VsAssociation;
import com.hp.vse.model.VsAttribute_t;
import com.hp.vse.model.VsContainer;
import com.hp.vse.model.VsRelationship;
import com.hp.vse.model.VsRelationshipType;
import com.hp.vse.model.VsRelationshipTypeMap;
import com.hp.vse.util.log.VsLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A session's entry to the data layer. Containers come from the model; in SIM mode associations
 * and relationships come from the central management server stand-in (and are kept until
 * {@link #clearCaches()}). Attributes are collected on background threads by the collectors that
 * {@link VsAttributeCollectorMap} names, created by class name.
 */
public class VsCollectorFacade implements VsCollectorFacadeable {

    private static final VsLog LOG = VsLog.getInstance(VsCollectorFacade.class);

    private static final AtomicInteger THREADS = new AtomicInteger();

    /** Runs the collections; one task per association and request. */
    private static final ExecutorService COLLECTORS = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "collector-" + THREADS.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private final VsSessionObjFactory objs;

    /** SIM mode: associations by managed node name. */
    private final Map<String, VsAssociation> associations = new HashMap<String, VsAssociation>();

    /**
     * Creates a session's facade.
     *
     * @param user the session's user (whose tool authorizations are checked)
     */
    public VsCollectorFacade(String user) {
        objs = new VsSessionObjFactory(this, user);
    }

    /** @return the session's data-layer objects */
    public VsSessionObjFactory getSessionObjs() {
        return objs;
    }

    /** Routes to the model. */
    public Map<String, VsContainer> getContainers(VsCriterion criterion) {
        return objs.getModel().getContainers(criterion);
    }

    /** The SIM importer, or null in SMH mode. */
    private VsHpsimDataImportFacade sim() {
        VsDataImportFacade importer = objs.getDataImporter();
        return importer instanceof VsHpsimDataImportFacade ? (VsHpsimDataImportFacade) importer : null;
    }

    /** SMH mode: the container the model knows by host or association name, or null. */
    private VsContainer findContainer(String name) {
        VsCriterion criterion = new VsCriterion();
        criterion.addNodeKey(name);
        return objs.getModel().getContainers(criterion).get(name);
    }

    /**
     * @param name a node name (SIM: a managed node's name or address)
     * @return its association, or null when unknown
     */
    public VsAssociation getAssociation(String name) {
        try {
            return find(name);
        } catch (VsRepositoryException e) {
            LOG.exception(e);
            return null;
        }
    }

    private VsAssociation find(String name) throws VsRepositoryException {
        VsHpsimDataImportFacade sim = sim();
        if (sim == null) {
            VsContainer container = findContainer(name);
            if (container == null) {
                return null;
            }
            return new VsAssociation(container, objs.getWorkloadManager().determineDefaultWorkload(container));
        }
        String node = sim.findNode(name);
        if (node == null) {
            return null;
        }
        synchronized (associations) {
            VsAssociation association = associations.get(node);
            if (association == null) {
                Collection<VsAssociation> found =
                    sim.getNodeObjectsForName(objs.getAuth(), Collections.singletonList(node));
                if (found.isEmpty()) {
                    return null;
                }
                association = found.iterator().next();
                associations.put(node, association);
            }
            return association;
        }
    }

    /**
     * @param names node names
     * @return the associations of the known ones
     * @throws VsRepositoryException when an association cannot be built
     */
    public Collection<VsAssociation> getAssociations(List<String> names) throws VsRepositoryException {
        List<VsAssociation> result = new ArrayList<VsAssociation>();
        for (String name : names) {
            VsAssociation association = find(name);
            if (association != null) {
                result.add(association);
            }
        }
        return result;
    }

    /**
     * SIM mode: a VM host's "HPVMGuestToHPVMHost" relationships to its guests, or a guest's to its
     * host. SMH mode: the model's relationships of the container.
     */
    public Collection<VsRelationship> getRelationships(VsCriterion criterion, VsContainer container) {
        List<VsRelationship> result = new ArrayList<VsRelationship>();
        VsHpsimDataImportFacade sim = sim();
        if (sim == null) {
            for (VsRelationship relationship : objs.getModel().getRelationships(container)) {
                if (relationship != null) {
                    result.add(relationship);
                }
            }
            return result;
        }
        String node = sim.findNode(container.getName());
        if (node == null) {
            return result;
        }
        VsRelationshipType type = VsRelationshipTypeMap.getInstance().get("HPVMGuestToHPVMHost");
        for (String guest : sim.getGuestsOf(node)) {
            VsAssociation association = getAssociation(guest);
            if (association != null) {
                result.add(new VsRelationship(association.getContainer(), container, type));
            }
        }
        String host = sim.getHostOf(node);
        VsAssociation hostAssociation = host == null ? null : getAssociation(host);
        if (hostAssociation != null) {
            result.add(new VsRelationship(container, hostAssociation.getContainer(), type));
        }
        return result;
    }

    /** Same as the three-argument update with no listener. */
    public void update(List<VsAssociation> associationList, Collection<VsAttribute_t> attributes) {
        update(associationList, attributes, null);
    }

    /**
     * Groups the attributes by collector, then for each association runs on a background thread
     * every collector its attributes need, one after another. The listener (may be null) then gets
     * exactly one event for the association: success when every collector reported success and
     * none threw. Attributes without a registered collector are skipped.
     */
    public void update(List<VsAssociation> associationList, Collection<VsAttribute_t> attributes,
        final VsCollectionEventListener listener) {
        final Map<VsCollector_t, List<VsAttribute_t>> groups = new LinkedHashMap<VsCollector_t, List<VsAttribute_t>>();
        for (VsAttribute_t attr : attributes) {
            VsCollector_t collector = VsAttributeCollectorMap.getCollector(attr);
            if (collector == null) {
                LOG.debug("No collector for attribute " + attr);
                continue;
            }
            List<VsAttribute_t> group = groups.get(collector);
            if (group == null) {
                group = new ArrayList<VsAttribute_t>();
                groups.put(collector, group);
            }
            group.add(attr);
        }
        final VsDataImportFacade importer = objs.getDataImporter();
        for (final VsAssociation association : new ArrayList<VsAssociation>(associationList)) {
            COLLECTORS.execute(new Runnable() {
                public void run() {
                    boolean success = true;
                    for (Map.Entry<VsCollector_t, List<VsAttribute_t>> group : groups.entrySet()) {
                        success &= runCollector(group.getKey(), association, importer, group.getValue());
                    }
                    if (listener != null) {
                        listener.dataCollected(new VsCollectionEvent(association,
                            success ? VsEventStatus.SUCCESS : VsEventStatus.FAILURE));
                    }
                }
            });
        }
    }

    /** Runs one collector; true when it reported only success and did not throw. */
    private static boolean runCollector(VsCollector_t id, VsAssociation association, VsDataImportFacade importer,
        List<VsAttribute_t> attributes) {
        final boolean[] outcome = {false, true}; // an event seen, all events successful
        try {
            Class<?> cls = Class.forName(id.getCollectorClassName(), true, VsCollectorFacade.class.getClassLoader());
            VsNodeDataCollector collector = (VsNodeDataCollector) cls.newInstance();
            collector.init(association, importer, attributes);
            collector.addListener(new VsCollectionEventListener() {
                public void dataCollected(VsCollectionEvent e) {
                    outcome[0] = true;
                    outcome[1] &= e.isSuccess();
                }
            });
            collector.collect();
            return outcome[0] && outcome[1];
        } catch (Throwable t) {
            LOG.error("Collector " + id + " failed for " + association.getName(), t);
            return false;
        }
    }

    /** SIM mode: gives each known association its current default workload. */
    public void updateWorkloadCache() {
        synchronized (associations) {
            for (VsAssociation association : associations.values()) {
                try {
                    association.setWorkload(
                        objs.getWorkloadManager().determineDefaultWorkload(association.getContainer()));
                } catch (VsRepositoryException e) {
                    LOG.exception(e);
                }
            }
        }
    }

    /** Forgets the known associations (SIM mode), so they are read from the server again. */
    public void clearCaches() {
        synchronized (associations) {
            associations.clear();
        }
    }

    /**
     * @param name a node name
     * @return true when the node is managed (SIM: listed by the server; SMH: known to the model)
     * @throws VsAuthorizationCheckException when the data layer cannot be reached
     */
    public boolean isManagedNode(String name) throws VsAuthorizationCheckException {
        try {
            VsHpsimDataImportFacade sim = sim();
            return sim != null ? sim.findNode(name) != null : findContainer(name) != null;
        } catch (RuntimeException e) {
            LOG.exception(e);
            throw new VsAuthorizationCheckException(name);
        }
    }

    /**
     * @param tool a tool name
     * @param nodes node names
     * @return true when the session's user may run the tool on every node
     * @throws VsAuthorizationCheckException when the data layer cannot be reached
     */
    public boolean isAuthorizedForTool(String tool, Collection<String> nodes) throws VsAuthorizationCheckException {
        try {
            return objs.getDataImporter().isAuthorizedForTool(objs.getAuth(), tool, nodes);
        } catch (RuntimeException e) {
            LOG.exception(e);
            throw new VsAuthorizationCheckException(String.valueOf(nodes));
        }
    }
}
