// Stand-in for the missing framework interface VsCollectorFacadeable: a session's entry to the data layer.
package com.hp.vse.datamgr;

import com.hp.vse.datamgr.criterion.VsCriterion;
import com.hp.vse.event.VsCollectionEventListener;
import com.hp.vse.exception.VsAuthorizationCheckException;
import com.hp.vse.exception.VsRepositoryException;
import com.hp.vse.model.VsAssociation;
import com.hp.vse.model.VsAttribute_t;
import com.hp.vse.model.VsContainer;
import com.hp.vse.model.VsRelationship;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A session's entry to the data layer: finds containers, associations and relationships, collects
 * attributes and answers authorization questions.
 */
public interface VsCollectorFacadeable {

    /** @return the session's data-layer objects */
    VsSessionObjFactory getSessionObjs();

    /**
     * @param criterion what to find
     * @return containers by association name
     */
    Map<String, VsContainer> getContainers(VsCriterion criterion);

    /**
     * @param name a node name
     * @return its association, or null when unknown
     */
    VsAssociation getAssociation(String name);

    /**
     * @param names node names
     * @return the associations of the known ones
     * @throws VsRepositoryException when an association cannot be built
     */
    Collection<VsAssociation> getAssociations(List<String> names) throws VsRepositoryException;

    /**
     * @param criterion what to find
     * @param container a container
     * @return the relationships the container is part of
     */
    Collection<VsRelationship> getRelationships(VsCriterion criterion, VsContainer container);

    /**
     * Collects attributes of each association in the background.
     *
     * @param associations the associations
     * @param attributes the attribute types
     */
    void update(List<VsAssociation> associations, Collection<VsAttribute_t> attributes);

    /**
     * Collects attributes of each association in the background; the listener gets one event per
     * association.
     *
     * @param associations the associations
     * @param attributes the attribute types
     * @param listener the listener
     */
    void update(List<VsAssociation> associations, Collection<VsAttribute_t> attributes,
        VsCollectionEventListener listener);

    /** Brings the default workloads of the known associations up to date. */
    void updateWorkloadCache();

    /** Forgets the known associations, so they are read again. */
    void clearCaches();

    /**
     * @param name a node name
     * @return true when the node is managed
     * @throws VsAuthorizationCheckException when this cannot be decided
     */
    boolean isManagedNode(String name) throws VsAuthorizationCheckException;

    /**
     * @param tool a tool name
     * @param nodes node names
     * @return true when the session's user may run the tool on every node
     * @throws VsAuthorizationCheckException when this cannot be decided
     */
    boolean isAuthorizedForTool(String tool, Collection<String> nodes) throws VsAuthorizationCheckException;
}
