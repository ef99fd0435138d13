// Stand-in for the missing framework class VsCollector_t: identifies a data collector by its class name.
package com.hp.vse.datamgr.datacollector;

import java.io.Serializable;

/**
 * Identifies a data collector. The id is the name of the {@link VsNodeDataCollector} subclass that
 * the collector facade creates for it.
 */
public class VsCollector_t implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The collector of the utilization attributes (CPU, memory, disk and LAN of a VM host or guest). */
    public static final VsCollector_t UTILIZATION =
        new VsCollector_t("com.hp.vse.datamgr.utilization.VsUtilizationDataCollector");

    private final String collectorClassName;

    /**
     * @param collectorClassName the fully qualified name of the collector class
     */
    protected VsCollector_t(String collectorClassName) {
        this.collectorClassName = collectorClassName;
    }

    /** @return the fully qualified name of the collector class */
    public String getCollectorClassName() {
        return collectorClassName;
    }

    /** Two ids are equal when they name the same collector class. */
    @Override
    public boolean equals(Object o) {
        return o instanceof VsCollector_t
            && collectorClassName.equals(((VsCollector_t) o).collectorClassName);
    }

    @Override
    public int hashCode() {
        return collectorClassName.hashCode();
    }

    @Override
    public String toString() {
        return collectorClassName;
    }
}
