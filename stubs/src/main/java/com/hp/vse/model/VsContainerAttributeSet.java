// Stand-in for the missing framework class VsContainerAttributeSet: the attribute set of a container.
package com.hp.vse.model;

/** The attribute set of a container. */
public class VsContainerAttributeSet extends VsAttributeSet {

    /** Creates an empty set. */
    public VsContainerAttributeSet() {
        super();
    }
}
