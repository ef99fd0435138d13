// Stand-in for the missing framework interface VsCollectionEventListener: receives collection events.
package com.hp.vse.event;

import java.util.EventListener;

/** Receives one event per association when its data collection ends. */
public interface VsCollectionEventListener extends EventListener {

    /** Called when collection for one association has ended. */
    void dataCollected(VsCollectionEvent e);
}
