// Stand-in for the missing framework class VcContainerViewNode: the view of one container and its workload.
package com.hp.vse.vcm.ui;

import com.hp.vse.model.VsAssociation;
import com.hp.vse.model.VsAttribute_t;
import com.hp.vse.model.VsContainer;
import com.hp.vse.model.VsWorkload;
import com.hp.vse.model.VsWorkloadAttribute_t;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * View-model node of one association (a container and its workload), shown in the user's locale.
 */
public class VcContainerViewNode {

    /** The attributes the utilization meters read, collected for every shown container. */
    private static final List<VsAttribute_t> UTILIZATION_ATTRIBUTES;

    static {
        List<VsAttribute_t> attrs = new ArrayList<VsAttribute_t>();
        attrs.add(VsWorkloadAttribute_t.CPU);
        attrs.add(VsWorkloadAttribute_t.MEM);
        attrs.add(VsWorkloadAttribute_t.LAN_LIST);
        attrs.add(VsWorkloadAttribute_t.DISK_LIST);
        UTILIZATION_ATTRIBUTES = Collections.unmodifiableList(attrs);
    }

    private final VsAssociation association;

    /**
     * Creates the node of an association.
     *
     * @param association the container and its workload
     * @param locale the locale the node is shown in
     */
    public VcContainerViewNode(VsAssociation association, Locale locale) {
        this.association = association;
    }

    /** The association name, which is the container name (used as the selection id). */
    public String getName() {
        return association.getName();
    }

    /** The container of the association. */
    public VsContainer getContainer() {
        return association.getContainer();
    }

    /** The association this node shows. */
    public VsAssociation getAssociation() {
        return association;
    }

    /** The workload of the association (may be null). */
    public VsWorkload getWorkload() {
        return association.getWorkload();
    }

    /** The attribute types the utilization meters read (CPU, memory, LAN and disk utilization). */
    public static Collection<VsAttribute_t> getUtilizationAttributes() {
        return UTILIZATION_ATTRIBUTES;
    }
}
