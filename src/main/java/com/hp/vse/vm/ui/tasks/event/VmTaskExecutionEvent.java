/*
 * Abstract root of the task events; it keeps only the source object, via EventObject.
 */
package com.hp.vse.vm.ui.tasks.event;

import java.util.EventObject;

public abstract class VmTaskExecutionEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    public VmTaskExecutionEvent(Object eventSrc) {
        super(eventSrc);
    }
}
