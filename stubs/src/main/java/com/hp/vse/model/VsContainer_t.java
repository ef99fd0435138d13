// Stand-in for the missing framework class VsContainer_t: the container (system) types of the model.
package com.hp.vse.model;

/** Container types; {@code toString()} gives the type's model name (e.g. "HPVMGUEST"). */
public enum VsContainer_t {
    /** A server (any managed operating system instance). */
    SERVER,
    /** A VM host. */
    HPVMHOST,
    /** A VM guest. */
    HPVMGUEST,
    /** A hardware partition. */
    NPAR,
    /** A generic system. */
    GENERIC,
    /** A member of a shared resource domain. */
    SRDMEMBER,
    /** A shared resource domain container. */
    SRDCONTAINER
}
