package com.elranix.interlock.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SystemSettings")
public class SystemSettings {

    protected Integer id;
    /**
     * Wrappers are null when the element is absent, and unboxing to boolean or int then throws
     * NullPointerException.
     */
    protected Boolean smsEnabled;
    protected Integer smsMaxSendPm;

    /**
     * @return the id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return the smsEnabled
     */
    public Boolean getSmsEnabled() {
        return smsEnabled;
    }

    /**
     * @param smsEnabled the smsEnabled to set
     */
    public void setSmsEnabled(Boolean smsEnabled) {
        this.smsEnabled = smsEnabled;
    }

    /**
     * @return the smsMaxSendPm
     */
    public Integer getSmsMaxSendPm() {
        return smsMaxSendPm;
    }

    /**
     * @param smsMaxSendPm the smsMaxSendPm to set
     */
    public void setSmsMaxSendPm(Integer smsMaxSendPm) {
        this.smsMaxSendPm = smsMaxSendPm;
    }

}
