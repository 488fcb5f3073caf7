/*
 * Maps one row of interlock_sms_outgoing, holding the message text, the destination number, the
 * send timestamp and an integer status code. The key comes from the database identity column, and
 * the findAll named query loads every row. As in the other entities here, equals and hashCode look
 * only at soId.
 */
package com.elranix.interlock.dbo;

import java.io.Serializable;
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
@Table(name = "interlock_sms_outgoing")
@XmlRootElement
@NamedQueries({ @NamedQuery(name = "InterlockSmsOutgoing.findAll", query = "SELECT i FROM InterlockSmsOutgoing i") })
public class InterlockSmsOutgoing implements Serializable {
    private static final long serialVersionUID = 1L;
    // Null on a new instance until the insert runs, because IDENTITY lets the database choose the
    // value; the hashCode of such an instance is 0.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "so_id")
    private Integer soId;
    // Outgoing text is capped at 256 characters, a quarter of the 1024 allowed for incoming
    // messages; validation rejects longer text, not the setter.
    @Size(max = 256)
    @Column(name = "so_message")
    private String soMessage;
    @Size(max = 16)
    @Column(name = "so_message_to")
    private String soMessageTo;
    // Holds the date plus the time of day.
    @Column(name = "so_date_sent")
    @Temporal(TemporalType.TIMESTAMP)
    private Date soDateSent;
    // A plain integer, not a relation; nothing in this class checks that it names an existing
    // status row.
    @Column(name = "status_id")
    private Integer statusId;

    public InterlockSmsOutgoing() {
    }

    public InterlockSmsOutgoing(Integer soId) {
        this.soId = soId;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public Integer getSoId() {
        return soId;
    }

    public void setSoId(Integer soId) {
        this.soId = soId;
    }

    public String getSoMessage() {
        return soMessage;
    }

    public void setSoMessage(String soMessage) {
        this.soMessage = soMessage;
    }

    public String getSoMessageTo() {
        return soMessageTo;
    }

    public void setSoMessageTo(String soMessageTo) {
        this.soMessageTo = soMessageTo;
    }

    public Date getSoDateSent() {
        return soDateSent;
    }

    public void setSoDateSent(Date soDateSent) {
        this.soDateSent = soDateSent;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // For soId 42 the hash is 42; for an unsaved instance it is 0.
        hash += (soId != null ? soId.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof InterlockSmsOutgoing)) {
            return false;
        }
        InterlockSmsOutgoing other = (InterlockSmsOutgoing) object;
        if ((this.soId == null && other.soId != null) || (this.soId != null && !this.soId.equals(other.soId))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.elranix.interlock.dbo.InterlockSmsOutgoing[ soId=" + soId + " ]";
    }
    
}
