// Stand-in for the missing framework class VsAssociation: a container paired with its workload.
package com.hp.vse.model;

/** A container together with its (default) workload; named after the container. */
public class VsAssociation {

    private volatile VsContainer container;
    private volatile VsWorkload workload;

    /** Creates an empty association. */
    public VsAssociation() {
    }

    /** Creates an association of a container and a workload. */
    public VsAssociation(VsContainer container, VsWorkload workload) {
        this.container = container;
        this.workload = workload;
    }

    /** Returns the container. */
    public VsContainer getContainer() {
        return container;
    }

    /** Sets the container. */
    public void setContainer(VsContainer container) {
        this.container = container;
    }

    /** Returns the workload. */
    public VsWorkload getWorkload() {
        return workload;
    }

    /** Sets the workload. */
    public void setWorkload(VsWorkload workload) {
        this.workload = workload;
    }

    /** Returns the container's name (null without a container). */
    public String getName() {
        VsContainer c = container;
        return c != null ? c.getName() : null;
    }

    /** Returns the container's host name (null without a container). */
    public String getHostname() {
        VsContainer c = container;
        return c != null ? c.getHostname() : null;
    }

    /** Two associations are equal when they name the same container. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VsAssociation)) {
            return false;
        }
        String n = getName();
        return n != null && n.equals(((VsAssociation) o).getName());
    }

    @Override
    public int hashCode() {
        String n = getName();
        return n == null ? 0 : n.hashCode();
    }

    @Override
    public String toString() {
        return "VsAssociation[" + getName() + "]";
    }
}
