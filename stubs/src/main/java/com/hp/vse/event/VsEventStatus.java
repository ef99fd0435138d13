// Stand-in for the missing framework class VsEventStatus: the outcome carried by a collection event.
package com.hp.vse.event;

/** Outcome of a data collection. */
public enum VsEventStatus {
    /** The data was collected. */
    SUCCESS,
    /** The collection failed. */
    FAILURE
}
