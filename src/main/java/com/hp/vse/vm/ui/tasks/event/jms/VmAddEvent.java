/*
 * Marker subtype of VmEvent with no extra fields; its XML type name distinguishes it.
 */
package com.hp.vse.vm.ui.tasks.event.jms;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VmAddEvent")
public class VmAddEvent extends VmEvent {
}
