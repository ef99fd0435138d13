// Stand-in for the missing framework interface VSEWorkload: a workload as the repository stores it.
package com.hp.vse.datamgr.repository;

/**
 * A workload as the repository stores it.
 */
public interface VSEWorkload {

    /** @param name the workload name */
    void setName(String name);

    /** @param description the description */
    void setDescription(String description);

    /** @param hostname the host the workload runs on */
    void setHostname(String hostname);

    /** @param user a user whose processes belong to the workload */
    void addUser(String user);

    /**
     * @param path an application whose processes belong to the workload
     * @param alternates alternate names of the application
     * @throws VSERepositoryException when the application is not valid
     */
    void addApplication(String path, String[] alternates) throws VSERepositoryException;

    /**
     * @param cluster the cluster name, or null
     * @param pkg the package name, or null
     */
    void setClusterPackage(String cluster, String pkg);
}
