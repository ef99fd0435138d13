// Stand-in for the missing framework class VSERepositoryException: a workload repository failure.
package com.hp.vse.datamgr.repository;

/**
 * A workload repository operation failed.
 */
public class VSERepositoryException extends Exception {

    private static final long serialVersionUID = 1L;

    /** @param message what failed */
    public VSERepositoryException(String message) {
        super(message);
    }
}
