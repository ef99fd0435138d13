/*
 * JAXB registry with one no-argument factory method per event class in this package. Each method
 * returns a new empty instance for the binding runtime to fill.
 */
package com.hp.vse.vm.ui.tasks.event.jms;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public VmModifyEvent createVmModifyEvent() {
        return new VmModifyEvent();
    }

    public VmMigrationEvent createVmMigrationEvent() {
        return new VmMigrationEvent();
    }

    public VmStopEvent createVmStopEvent() {
        return new VmStopEvent();
    }

    public VmEvent createVmEvent() {
        return new VmEvent();
    }

    public VmAddEvent createVmAddEvent() {
        return new VmAddEvent();
    }

    public VmStartEvent createVmStartEvent() {
        return new VmStartEvent();
    }

    public VmRemoveEvent createVmRemoveEvent() {
        return new VmRemoveEvent();
    }
}
