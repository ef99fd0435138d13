/*
 * Carries the same timestamp, name and UUID attributes as VmEvent, under the XML type
 * VmRemoveEvent.
 */
package com.hp.vse.vm.ui.tasks.event.jms;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VmRemoveEvent")
public class VmRemoveEvent extends VmEvent {
}
