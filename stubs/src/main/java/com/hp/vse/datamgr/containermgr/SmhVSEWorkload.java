// Stand-in for the missing framework class SmhVSEWorkload: a repository workload held in memory.
package com.hp.vse.datamgr.containermgr;

import com.hp.vse.datamgr.repository.VSERepositoryException;
import com.hp.vse.datamgr.repository.VSEWorkload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A repository workload held in memory: name, description, host, users, applications (with their
 * alternate names), cluster members, cluster and package.
 */
public class SmhVSEWorkload implements VSEWorkload {

    private String name;
    private String description;
    private String hostname;
    private String cluster;
    private String pkg;
    private final List<String> users = new ArrayList<String>();
    private final Map<String, List<String>> applications = new LinkedHashMap<String, List<String>>();
    private final List<String> clusterMembers = new ArrayList<String>();

    /** @param name the workload name */
    public void setName(String name) {
        this.name = name;
    }


    /** @param description the description */
    public void setDescription(String description) {
        this.description = description;
    }


    /** @param hostname the host name */
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    /** @param user a user whose processes belong to the workload */
    public void addUser(String user) {
        users.add(user);
    }


    /**
     * @param path an application path (must not be empty)
     * @param alternates its alternate names
     * @throws VSERepositoryException when the path is empty
     */
    public void addApplication(String path, String[] alternates) throws VSERepositoryException {
        if (path == null || path.length() == 0) {
            throw new VSERepositoryException("Empty application path.");
        }
        applications.put(path, alternates == null ? new ArrayList<String>()
            : new ArrayList<String>(Arrays.asList(alternates)));
    }


    /**
     * @param cluster the cluster name, or null
     * @param pkg the package name, or null
     */
    public void setClusterPackage(String cluster, String pkg) {
        this.cluster = cluster;
        this.pkg = pkg;
    }



    /** @param member a cluster member node */
    public void addClusterMember(String member) {
        clusterMembers.add(member);
    }

}
