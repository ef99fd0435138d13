package com.hp.vse.vm.ui.tasks.event;

import java.util.EventListener;

/**
 * Base type for listeners of VM task execution events.
 */
public interface VmTaskExecutionEventListener extends EventListener {
}
