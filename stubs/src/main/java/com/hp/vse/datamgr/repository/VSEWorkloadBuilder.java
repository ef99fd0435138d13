// Stand-in for the missing framework interface VSEWorkloadBuilder: builds repository workloads.
package com.hp.vse.datamgr.repository;

/**
 * Builds repository workloads; the project only implements the type.
 */
public interface VSEWorkloadBuilder {
}
