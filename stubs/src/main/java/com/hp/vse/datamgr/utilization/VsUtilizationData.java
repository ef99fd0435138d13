// Stand-in for the missing framework class VsUtilizationData: the utilization values of a container or workload.
package com.hp.vse.datamgr.utilization;

/**
 * The utilization of a container or workload, kept until the workload data generation it belongs to
 * changes.
 */
public class VsUtilizationData {

    private final int generation;

    /**
     * @param generation the workload data generation the values belong to
     */
    VsUtilizationData(int generation) {
        this.generation = generation;
    }

    int getGeneration() {
        return generation;
    }
}
