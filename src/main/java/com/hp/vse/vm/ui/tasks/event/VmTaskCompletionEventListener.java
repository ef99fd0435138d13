package com.hp.vse.vm.ui.tasks.event;

/**
 * A {@code VmTaskCompletionEventListener} is notified when a VM task has
 * completed.
 */
public interface VmTaskCompletionEventListener extends VmTaskExecutionEventListener {
    /**
     * Called synchronously, on the thread that fires the event.
     */
    void taskExecutionCompleted(VmTaskCompletionEvent event);
}
