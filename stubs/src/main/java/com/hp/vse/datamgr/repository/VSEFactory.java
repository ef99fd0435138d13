// Stand-in for the missing framework class VSEFactory: the installed maker of the workload repository.
package com.hp.vse.datamgr.repository;

/**
 * Makes the workload repository, its license manager and workload builders. One factory is
 * installed for the whole server with {@link #setFactory}.
 */
public abstract class VSEFactory {

    private static VSEFactory factory;

    /** @param f the factory to install */
    public static synchronized void setFactory(VSEFactory f) {
        factory = f;
    }
}
