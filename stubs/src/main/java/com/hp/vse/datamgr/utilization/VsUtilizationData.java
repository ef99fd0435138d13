// Stand-in for the missing framework class VsUtilizationData: the utilization values of a container or workload.
package com.hp.vse.datamgr.utilization;

import com.hp.vse.model.VsAttribute;
import com.hp.vse.model.VsAttributeSet;
import com.hp.vse.model.VsAttribute_t;
import com.hp.vse.model.VsContainer;
import com.hp.vse.model.VsObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The utilization of a container or workload: the values its container holds, each read once and
 * then kept, so one refresh cycle sees consistent values.
 */
public class VsUtilizationData {

    private final VsObject object;
    private final VsContainer container;
    private final int generation;
    private final Map<VsAttribute_t, VsAttribute> values = new HashMap<VsAttribute_t, VsAttribute>();

    /**
     * @param object the container or workload
     * @param container the container whose values are read
     * @param generation the workload data generation the values belong to
     */
    VsUtilizationData(VsObject object, VsContainer container, int generation) {
        this.object = object;
        this.container = container;
        this.generation = generation;
    }

    /** @return the container or workload */
    public VsObject getObject() {
        return object;
    }

    /** @return the container the values come from */
    public VsContainer getContainer() {
        return container;
    }

    int getGeneration() {
        return generation;
    }

    /**
     * @param type an attribute type
     * @return the container's attribute of that type, or null
     */
    public synchronized VsAttribute getAttribute(VsAttribute_t type) {
        if (!values.containsKey(type)) {
            VsAttributeSet set = container.getAttributeSet();
            values.put(type, set == null ? null : set.getAttribute(type));
        }
        return values.get(type);
    }
}
