// Stand-in for the missing framework class DynamicUtilizationMeterSource: reads meter data from the session's model.
package com.hp.vse.vcm.ui.gadgets;

import com.hp.vse.datamgr.VsCollectorFacadeable;
import com.hp.vse.exception.VsCollectionException;
import com.hp.vse.model.VsAssociation;
import com.hp.vse.model.VsAttribute;
import com.hp.vse.model.VsAttribute_t;
import com.hp.vse.model.VsContainer;
import com.hp.vse.session.VsSession;

/**
 * Reads the attributes the meters show from the session's model: the workload's association is
 * found by name through the collector facade, and its container's attribute set holds the
 * collected values (the utilization attributes are collected with the container's other data).
 */
public final class DynamicUtilizationMeterSource {

    private DynamicUtilizationMeterSource() {
    }

    /**
     * The attribute of a workload.
     *
     * @param session the user's session
     * @param workload the full name of the workload (its container's name)
     * @param attr the attribute type
     * @return the attribute, or null when it was not collected
     * @throws VsCollectionException when the workload is unknown
     */
    public static VsAttribute getWorkloadAttributeObject(VsSession session, String workload, VsAttribute_t attr)
        throws VsCollectionException {
        VsContainer container = findContainer(session, workload);
        if (container.getAttributeSet() == null) {
            return null;
        }
        return container.getAttributeSet().getAttribute(attr);
    }

    /**
     * An attribute of the workload's container, as an int.
     *
     * @param session the user's session
     * @param workload the full name of the workload
     * @param attr the attribute type
     * @return the value
     * @throws VsCollectionException when the workload is unknown or the attribute has no value
     */
    public static int getContainerAttribute(VsSession session, String workload, VsAttribute_t attr)
        throws VsCollectionException {
        VsContainer container = findContainer(session, workload);
        VsAttribute a = container.getAttributeSet() == null ? null : container.getAttributeSet().getAttribute(attr);
        return toInt(a, workload);
    }

    /** The int value of an attribute; no attribute or no numeric value is a collection failure. */
    static int toInt(VsAttribute a, String workload) throws VsCollectionException {
        if (a == null || a.getAsObj() == null) {
            throw new VsCollectionException("No data for " + workload);
        }
        int v = a.getAsInt(Integer.MIN_VALUE);
        if (v == Integer.MIN_VALUE) {
            throw new VsCollectionException("No numeric data for " + workload);
        }
        return v;
    }

    /** The container of the workload's association. */
    private static VsContainer findContainer(VsSession session, String workload) throws VsCollectionException {
        if (session == null || workload == null) {
            throw new VsCollectionException("No workload");
        }
        VsCollectorFacadeable facade = session.getCollectorFacade();
        VsAssociation assoc = facade == null ? null : facade.getAssociation(workload);
        if (assoc == null || assoc.getContainer() == null) {
            throw new VsCollectionException("Unknown workload " + workload);
        }
        return assoc.getContainer();
    }
}
