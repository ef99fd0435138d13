/*
 * Base for command executors that report outcomes two ways: to in-process listeners registered for
 * completion events, and to JMS topics through VmTaskJMSEventPropagator. Calls to
 * fireTaskCompletionEvent run every listener synchronously on the calling thread.
 */
package com.hp.vse.vm.ui.tasks.event;

import com.hp.vse.commands.VsLoggedCommandExecutor;
import com.hp.vse.vm.ui.tasks.VmTaskJMSEventPropagator;
import com.hp.vse.vm.ui.tasks.event.jms.VmEvent;

import javax.swing.event.EventListenerList;

public abstract class VmTaskEventsDispatcher extends VsLoggedCommandExecutor {

    EventListenerList listenerList = new EventListenerList();
    
    public void addTaskCompletionEventListener(VmTaskCompletionEventListener listener) {
        listenerList.add(VmTaskCompletionEventListener.class, listener);
    }

    public void removeTaskCompletionEventListener(VmTaskCompletionEventListener listener) {
        listenerList.remove(VmTaskCompletionEventListener.class, listener);
    }
    
    protected void fireTaskCompletionEvent(VmTaskCompletionEvent event) {
        // getListeners returns a fresh array, so a listener that adds or removes listeners while
        // being notified does not disturb this loop.
        VmTaskCompletionEventListener[] listeners = listenerList.getListeners(VmTaskCompletionEventListener.class);
        for (VmTaskCompletionEventListener l : listeners) {
            l.taskExecutionCompleted(event);
        }
    }
    
    public void fireJMSEvent(VmEvent event, String topicName) {
        VmTaskJMSEventPropagator.propagateEvent(event, topicName);
    }
}
