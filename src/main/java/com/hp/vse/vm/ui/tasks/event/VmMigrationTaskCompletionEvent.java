/*
 * Subtype of VmTaskCompletionEvent that adds no state: its constructor hands all six values
 * unchanged to the parent, so only its type differs.
 */
package com.hp.vse.vm.ui.tasks.event;

public class VmMigrationTaskCompletionEvent extends VmTaskCompletionEvent {    
    
    private static final long serialVersionUID = 1L;

    public VmMigrationTaskCompletionEvent(Object eventSrc, String name, 
            int exitCode, String sdtErr, String stdout, boolean deleteFlag) {        
        super(eventSrc, name, exitCode, sdtErr, stdout, deleteFlag);
    }    
}
