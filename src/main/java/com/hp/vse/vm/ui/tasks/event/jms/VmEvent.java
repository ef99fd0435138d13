package com.hp.vse.vm.ui.tasks.event.jms;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Base of the events sent to topics. With FIELD access, JAXB binds these fields rather than the
 * getters, so renaming a field renames its XML attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VmEvent")
public class VmEvent {
    /**
     * All three values are written as attributes of one element. A null value is left out of the
     * XML.
     */
    @XmlAttribute
    protected XMLGregorianCalendar timestamp;
    
    @XmlAttribute
    protected String vmName;
    
    /**
     * Kept as a plain string; no format is checked here.
     */
    @XmlAttribute
    protected String vmUUID;

    /**
     * Gets the value of the timestamp property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the value of the timestamp property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setTimestamp(XMLGregorianCalendar value) {
        this.timestamp = value;
    }

    /**
     * Gets the value of the vmName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVmName() {
        return vmName;
    }

    /**
     * Sets the value of the vmName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVmName(String value) {
        this.vmName = value;
    }

    /**
     * Gets the value of the vmUUID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVmUUID() {
        return vmUUID;
    }

    /**
     * Sets the value of the vmUUID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVmUUID(String value) {
        this.vmUUID = value;
    }

}
