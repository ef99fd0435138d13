// Stand-in for the missing framework class MockRepositoryManager: an in-memory workload repository with a cache-loading hook.
package com.hp.vse.datamgr.containermgr;

import com.hp.vse.datamgr.repository.VSERepositoryException;
import com.hp.vse.datamgr.repository.VSERepositoryManager;
import com.hp.vse.util.log.VsLog;

/**
 * An in-memory workload repository. After {@link #getInitializationDelay()} milliseconds
 * (at once when 0, else on a background thread) it calls {@link #initializeCache()}.
 */
public class MockRepositoryManager extends VSERepositoryManager {

    private static final VsLog LOG = VsLog.getInstance(MockRepositoryManager.class);

    /**
     * Creates the repository and starts its cache initialization.
     *
     * @throws VSERepositoryException when an immediate cache initialization fails
     */
    public MockRepositoryManager() throws VSERepositoryException {
        final int delay = getInitializationDelay();
        if (delay <= 0) {
            initializeCache();
            return;
        }
        Thread t = new Thread("repository-init") {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                    initializeCache();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (VSERepositoryException e) {
                    LOG.error("Repository cache initialization failed.", e);
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** @return milliseconds to wait before the cache is initialized; 0 here */
    protected int getInitializationDelay() {
        return 0;
    }

    /**
     * Loads the cache; the repository starts empty here.
     *
     * @throws VSERepositoryException when the cache cannot be loaded
     */
    protected void initializeCache() throws VSERepositoryException {
    }
}
