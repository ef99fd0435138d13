// Stand-in for the missing framework interface VSEWorkloadBuilder: builds repository workloads.
package com.hp.vse.datamgr.repository;

/**
 * Builds a repository workload step by step; {@link #create()} hands it over.
 */
public interface VSEWorkloadBuilder {

    /**
     * @param name the workload name
     * @return this builder
     */
    VSEWorkloadBuilder setName(String name);

    /**
     * @param desc the description
     * @return this builder
     */
    VSEWorkloadBuilder setDescription(String desc);

    /**
     * @param host the host name
     * @return this builder
     */
    VSEWorkloadBuilder setHostname(String host);

    /**
     * @param user a user
     * @return this builder
     */
    VSEWorkloadBuilder addUser(String user);

    /**
     * @param path an application path
     * @return this builder
     * @throws VSERepositoryException when the application is not valid
     */
    VSEWorkloadBuilder addApplication(String path) throws VSERepositoryException;

    /**
     * @param path an application path
     * @param alts alternate names
     * @return this builder
     * @throws VSERepositoryException when the application is not valid
     */
    VSEWorkloadBuilder addApplication(String path, String[] alts) throws VSERepositoryException;

    /**
     * @return the built workload
     * @throws VSERepositoryException when it cannot be built
     */
    VSEWorkload create() throws VSERepositoryException;

    /**
     * @param clusterMember a cluster member
     * @return this builder
     */
    VSEWorkloadBuilder addClusterMember(String clusterMember);

    /**
     * @param cluster the cluster name
     * @return this builder
     */
    VSEWorkloadBuilder setClusterName(String cluster);

    /**
     * @param packageName the package name
     * @return this builder
     */
    VSEWorkloadBuilder setPackageName(String packageName);

    /**
     * @param script a process map script
     * @return this builder
     */
    VSEWorkloadBuilder addProcMapScript(String script);

    /**
     * @param mapName an application map name
     * @return this builder
     */
    VSEWorkloadBuilder addApplicationMap(String mapName);
}
