/**
 * Places every JAXB type in this package into the given XML namespace.
 */
@XmlSchema(namespace = "com.hp.vse.vm.vmmgrEvents")
package com.hp.vse.vm.ui.tasks.event.jms;

import javax.xml.bind.annotation.XmlSchema;
