// Stand-in for the missing framework interface VsModelEventListener: a listener registered with a model.
package com.hp.vse.event;

import java.util.EventListener;

/** A listener registered with a model (the project only passes it through). */
public interface VsModelEventListener extends EventListener {
}
