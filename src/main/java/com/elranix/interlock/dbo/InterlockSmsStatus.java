/*
 * Maps the interlock_sms_status lookup table, pairing an integer status id with a message of up to
 * 64 characters. Besides findAll, it defines named queries that select by statusId and by
 * statusMessage, each taking a parameter of the same name. The incoming and outgoing SMS entities
 * store a status_id integer under the same column name, but no JPA relation links them to this
 * table.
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
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "interlock_sms_status")
@XmlRootElement
@NamedQueries({ @NamedQuery(name = "InterlockSmsStatus.findAll", query = "SELECT i FROM InterlockSmsStatus i"),
        @NamedQuery(name = "InterlockSmsStatus.findByStatusId", query = "SELECT i FROM InterlockSmsStatus i WHERE i.statusId = :statusId"),
        @NamedQuery(name = "InterlockSmsStatus.findByStatusMessage", query = "SELECT i FROM InterlockSmsStatus i WHERE i.statusMessage = :statusMessage") })
public class InterlockSmsStatus implements Serializable {
    private static final long serialVersionUID = 1L;
    // Generated by the database on insert; the one-argument constructor lets code build an
    // instance for an id that already exists.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "status_id")
    private Integer statusId;
    @Size(max = 64)
    @Column(name = "status_message")
    private String statusMessage;

    public InterlockSmsStatus() {
    }

    public InterlockSmsStatus(Integer statusId) {
        this.statusId = statusId;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (statusId != null ? statusId.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof InterlockSmsStatus)) {
            return false;
        }
        InterlockSmsStatus other = (InterlockSmsStatus) object;
        if ((this.statusId == null && other.statusId != null) || (this.statusId != null && !this.statusId.equals(other.statusId))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.elranix.interlock.dbo.InterlockSmsStatus[ statusId=" + statusId + " ]";
    }
    
}
