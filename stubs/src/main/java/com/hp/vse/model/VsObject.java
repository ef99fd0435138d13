// Stand-in for the missing framework class VsObject: the common base of the model's named objects.
package com.hp.vse.model;

/** A named object of the in-memory model (a container or a workload). */
public abstract class VsObject {

    private final String name;

    /** Creates an object with the given name. */
    protected VsObject(String name) {
        this.name = name;
    }

    /** Returns the object's name. */
    public String getName() {
        return name;
    }

    /** Two objects are equal when they are of the same class and have the same name. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        String other = ((VsObject) o).name;
        return name == null ? other == null : name.equals(other);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}
