/*
 * A JAXB-bound holder for a lock request. Field access means the two private strings, not the
 * getters, are read and written when the object is marshalled to or from XML.
 */
package com.elranix.interlock.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccessLock")
public class AccessLock {

    /**
     * The element name is set explicitly, so renaming the Java field alone leaves the XML element
     * name unchanged.
     */
    @XmlElement(name = "reqLockId")
    private String reqLockId;

    @XmlElement(name = "lockDescription")
    private String lockDescription;

    public String getReqLockId() {
        return reqLockId;
    }

    public void setReqLockId(String reqLockId) {
        this.reqLockId = reqLockId;
    }

    public String getLockDescription() {
        return lockDescription;
    }

    public void setLockDescription(String lockDescription) {
        this.lockDescription = lockDescription;
    }

}
