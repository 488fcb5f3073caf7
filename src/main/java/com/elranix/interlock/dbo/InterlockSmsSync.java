/*
 * Maps interlock_sms_sync, whose rows pair a generated key with a BigInteger stored in
 * sync_last_id. The named queries find all rows, find by syncId and find by syncLastId, each
 * taking the parameter named in its WHERE clause. Only syncId takes part in equals and hashCode.
 */
package com.elranix.interlock.dbo;

import java.io.Serializable;
import java.math.BigInteger;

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
@Table(name = "interlock_sms_sync")
@XmlRootElement
@NamedQueries({ @NamedQuery(name = "InterlockSmsSync.findAll", query = "SELECT i FROM InterlockSmsSync i"),
        @NamedQuery(name = "InterlockSmsSync.findBySyncId", query = "SELECT i FROM InterlockSmsSync i WHERE i.syncId = :syncId"),
        @NamedQuery(name = "InterlockSmsSync.findBySyncLastId", query = "SELECT i FROM InterlockSmsSync i WHERE i.syncLastId = :syncLastId") })
public class InterlockSmsSync implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "sync_id")
    private Integer syncId;
    // BigInteger has no fixed range, so values past Long.MAX_VALUE fit on the Java side; the
    // column type decides what can be stored.
    @Column(name = "sync_last_id")
    private BigInteger syncLastId;

    public InterlockSmsSync() {
    }

    public InterlockSmsSync(Integer syncId) {
        this.syncId = syncId;
    }

    public Integer getSyncId() {
        return syncId;
    }

    public void setSyncId(Integer syncId) {
        this.syncId = syncId;
    }

    public BigInteger getSyncLastId() {
        return syncLastId;
    }

    public void setSyncLastId(BigInteger syncLastId) {
        this.syncLastId = syncLastId;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // For syncId 3 the hash is 3; while syncId is null it is 0.
        hash += (syncId != null ? syncId.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof InterlockSmsSync)) {
            return false;
        }
        InterlockSmsSync other = (InterlockSmsSync) object;
        if ((this.syncId == null && other.syncId != null) || (this.syncId != null && !this.syncId.equals(other.syncId))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.elranix.interlock.dbo.InterlockSmsSync[ syncId=" + syncId + " ]";
    }
    
}
