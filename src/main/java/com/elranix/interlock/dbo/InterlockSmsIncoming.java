/*
 * Maps one received SMS row of interlock_sms_incoming: the message text, the sender number, the
 * receive timestamp, a provider-side id held as BigInteger and an integer status code. Each row
 * gets its key from the database identity column, and the findAll named query returns every row.
 * Equality and hashing use only siId, so two instances with the same id are equal whatever their
 * message contents.
 */
package com.elranix.interlock.dbo;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "interlock_sms_incoming")
@XmlRootElement
@NamedQueries({ @NamedQuery(name = "InterlockSmsIncoming.findAll", query = "SELECT i FROM InterlockSmsIncoming i") })
public class InterlockSmsIncoming implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "si_id")
    private Integer siId;
    // Bean Validation limits the text to 1024 characters and the sender to 16 when the entity is
    // validated; the setters do not enforce these limits.
    @Size(max = 1024)
    @Column(name = "si_message")
    private String siMessage;
    @Size(max = 16)
    @Column(name = "si_message_from")
    private String siMessageFrom;
    // TIMESTAMP keeps both the date and the time of day in the column.
    @Column(name = "si_date_received")
    @Temporal(TemporalType.TIMESTAMP)
    private Date siDateReceived;
    // Held as BigInteger, which has no fixed range in Java; the column type decides what can
    // actually be stored.
    @Column(name = "si_provider_id")
    private BigInteger siProviderId;
    // Stored as a plain integer rather than a mapped relation, so JPA performs no join or
    // foreign-key check; its column name matches the key of InterlockSmsStatus.
    @Column(name = "status_id")
    private Integer statusId;

    public InterlockSmsIncoming() {
    }

    public Integer getStatusId() {
        return statusId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public InterlockSmsIncoming(Integer siId) {
        this.siId = siId;
    }

    public Integer getSiId() {
        return siId;
    }

    public void setSiId(Integer siId) {
        this.siId = siId;
    }

    public String getSiMessage() {
        return siMessage;
    }

    public void setSiMessage(String siMessage) {
        this.siMessage = siMessage;
    }

    public String getSiMessageFrom() {
        return siMessageFrom;
    }

    public void setSiMessageFrom(String siMessageFrom) {
        this.siMessageFrom = siMessageFrom;
    }

    public Date getSiDateReceived() {
        return siDateReceived;
    }

    public void setSiDateReceived(Date siDateReceived) {
        this.siDateReceived = siDateReceived;
    }

    public BigInteger getSiProviderId() {
        return siProviderId;
    }

    public void setSiProviderId(BigInteger siProviderId) {
        this.siProviderId = siProviderId;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (siId != null ? siId.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof InterlockSmsIncoming)) {
            return false;
        }
        InterlockSmsIncoming other = (InterlockSmsIncoming) object;
        // Returns false when exactly one id is null or when the two ids differ; the message,
        // sender and status never affect the result.
        if ((this.siId == null && other.siId != null) || (this.siId != null && !this.siId.equals(other.siId))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.elranix.interlock.dbo.InterlockSmsIncoming[ siId=" + siId + " ]";
    }
    
}
