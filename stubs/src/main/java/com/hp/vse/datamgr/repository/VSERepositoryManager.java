// Stand-in for the missing framework class VSERepositoryManager: the workload repository.
package com.hp.vse.datamgr.repository;

/**
 * The workload repository; the project only names the type.
 */
public abstract class VSERepositoryManager {
}
