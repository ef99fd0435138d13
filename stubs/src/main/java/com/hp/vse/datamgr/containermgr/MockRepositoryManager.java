// Stand-in for the missing framework class MockRepositoryManager: a workload repository with a cache-loading hook.
package com.hp.vse.datamgr.containermgr;

import com.hp.vse.datamgr.repository.VSERepositoryException;
import com.hp.vse.datamgr.repository.VSERepositoryManager;

/**
 * A workload repository that calls {@link #initializeCache()} when it is created.
 */
public class MockRepositoryManager extends VSERepositoryManager {

    /**
     * Creates the repository and initializes its cache.
     *
     * @throws VSERepositoryException when the cache initialization fails
     */
    public MockRepositoryManager() throws VSERepositoryException {
        initializeCache();
    }

    /**
     * Loads the cache; the repository starts empty here.
     *
     * @throws VSERepositoryException when the cache cannot be loaded
     */
    protected void initializeCache() throws VSERepositoryException {
    }
}
