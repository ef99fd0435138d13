/*
 * Adds no fields to VmEvent; only its distinct XML type name VmModifyEvent sets it apart.
 */
package com.hp.vse.vm.ui.tasks.event.jms;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VmModifyEvent")
public class VmModifyEvent extends VmEvent {
}
