// Stand-in for the missing framework class VsCollectionEvent: reports that collection for one association ended.
package com.hp.vse.event;

import com.hp.vse.model.VsAssociation;

import java.util.EventObject;

/** Sent once per association when its data collection ends; the source is the association. */
public class VsCollectionEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final VsEventStatus status;

    /** Creates an event for the association with the given outcome. */
    public VsCollectionEvent(VsAssociation source, VsEventStatus status) {
        super(source);
        this.status = status;
    }

    /** True when the collection succeeded. */
    public boolean isSuccess() {
        return status == VsEventStatus.SUCCESS;
    }

    @Override
    public String toString() {
        return "VsCollectionEvent[" + getSource() + ", " + status + "]";
    }
}
