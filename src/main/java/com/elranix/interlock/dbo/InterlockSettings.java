/*
 * Maps one row of the interlock_settings table to a JPA entity that holds an SMS on/off flag and
 * an integer limit, keyed by a database-generated id. The class can also be marshalled by JAXB as
 * a root XML element, and the findAll named query loads every row. Identity rests only on the key,
 * so equals and hashCode ignore the two settings values.
 */
package com.elranix.interlock.dbo;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "interlock_settings")
@XmlRootElement
@NamedQueries({ @NamedQuery(name = "InterlockSettings.findAll", query = "SELECT i FROM InterlockSettings i") })
public class InterlockSettings implements Serializable {
    private static final long serialVersionUID = 1L;
    // The database assigns this value on insert (IDENTITY), so it stays null on a new instance
    // until the row is written.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "set_id")
    private Integer setId;
    // Both settings use wrapper types, so each can hold null when its column is empty; callers
    // must check for null before unboxing.
    @Column(name = "set_sms_enabled")
    private Boolean setSmsEnabled;
    @Column(name = "set_sms_max_send_pm")
    private Integer setSmsMaxSendPm;

    public InterlockSettings() {
    }

    public InterlockSettings(Integer setId) {
        this.setId = setId;
    }

    public Integer getSetId() {
        return setId;
    }

    public void setSetId(Integer setId) {
        this.setId = setId;
    }

    public Boolean getSetSmsEnabled() {
        return setSmsEnabled;
    }

    public void setSetSmsEnabled(Boolean setSmsEnabled) {
        this.setSmsEnabled = setSmsEnabled;
    }

    public Integer getSetSmsMaxSendPm() {
        return setSmsMaxSendPm;
    }

    public void setSetSmsMaxSendPm(Integer setSmsMaxSendPm) {
        this.setSmsMaxSendPm = setSmsMaxSendPm;
    }

    @Override
    public int hashCode() {
        // The hash is the id's own hash, or 0 while the id is unset; for setId 7 the result is 7,
        // because an Integer hashes to its value.
        int hash = 0;
        hash += (setId != null ? setId.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof InterlockSettings)) {
            return false;
        }
        InterlockSettings other = (InterlockSettings) object;
        if ((this.setId == null && other.setId != null) || (this.setId != null && !this.setId.equals(other.setId))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.elranix.interlock.dbo.InterlockSettings[ setId=" + setId + " ]";
    }
    
}
