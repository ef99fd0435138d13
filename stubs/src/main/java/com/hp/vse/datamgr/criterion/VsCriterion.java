// Stand-in for the missing framework class VsCriterion: what a model query asks for.
package com.hp.vse.datamgr.criterion;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A model query: a collection (node group) name and/or a set of node keys (host or association
 * names).
 */
public class VsCriterion {

    private String collectionName;
    private final Set<String> nodeKeys = new LinkedHashSet<String>();

    /** @return the collection (node group) name, or null */
    public String getCollectionName() {
        return collectionName;
    }

    /** @param collectionName the collection (node group) name */
    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    /** @return the live set of node keys asked for */
    public Set<String> getNodeKeys() {
        return nodeKeys;
    }

    /** @param key a node key (host name or association name) to ask for */
    public void addNodeKey(String key) {
        nodeKeys.add(key);
    }
}
