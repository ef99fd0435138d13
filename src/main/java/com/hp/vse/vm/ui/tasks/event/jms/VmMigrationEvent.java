package com.hp.vse.vm.ui.tasks.event.jms;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Adds the source and target host of a move to the base fields. All seven values are written as
 * attributes on one element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VmMigrationEvent")
public class VmMigrationEvent extends VmEvent {
    /**
     * Each of the four values is set on its own. An unset one is simply omitted, so readers must
     * allow any of them to be absent.
     */
    @XmlAttribute
    protected String sourceHostname;
    
    @XmlAttribute
    protected String sourceUUID;
    
    @XmlAttribute
    protected String targetHostname;
    
    /**
     * Nothing here checks that source and target differ, or that a hostname matches its UUID.
     */
    @XmlAttribute
    protected String targetUUID;

    /**
     * Gets the value of the sourceHostname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSourceHostname() {
        return sourceHostname;
    }

    /**
     * Sets the value of the sourceHostname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSourceHostname(String value) {
        this.sourceHostname = value;
    }

    /**
     * Gets the value of the sourceUUID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSourceUUID() {
        return sourceUUID;
    }

    /**
     * Sets the value of the sourceUUID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSourceUUID(String value) {
        this.sourceUUID = value;
    }

    /**
     * Gets the value of the targetHostname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTargetHostname() {
        return targetHostname;
    }

    /**
     * Sets the value of the targetHostname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTargetHostname(String value) {
        this.targetHostname = value;
    }

    /**
     * Gets the value of the targetUUID property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTargetUUID() {
        return targetUUID;
    }

    /**
     * Sets the value of the targetUUID property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTargetUUID(String value) {
        this.targetUUID = value;
    }

}
