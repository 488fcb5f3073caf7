/*
 * Composite key made of a request id and an access point id, embeddable in an entity so that the
 * request_id and ap_id columns together identify a row. Equality and hashing both use the two
 * fields, so two keys match only when both values are equal.
 */
package com.elranix.interlock.dbo.pk;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class InterlockRequestAccessPointPK implements Serializable {
    /**
     * A primitive int, so a key built with the no-argument constructor holds 0 here, not null.
     */
    @Basic(optional = false)
    @Column(name = "request_id")
    
    private int requestId;
	
    @Basic(optional = false)
    @Column(name = "ap_id")    
    private String apId;

    public InterlockRequestAccessPointPK() {
    }

    public InterlockRequestAccessPointPK(int requestId, String apId) {
        this.requestId = requestId;
        this.apId = apId;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public String getApId() {
        return apId;
    }

    public void setApId(String apId) {
        this.apId = apId;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The hash is the sum of requestId and the apId hash; for example, requestId 3 with apId
        // "A" (hash 65) gives 68, and a null apId adds 0.
        hash += requestId;
        hash += (apId != null ? apId.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof InterlockRequestAccessPointPK)) {
            return false;
        }
        InterlockRequestAccessPointPK other = (InterlockRequestAccessPointPK) object;
        // Compared with == because requestId is a primitive; apId is compared next only when the
        // request ids match.
        if (this.requestId != other.requestId) {
            return false;
        }
        if ((this.apId == null && other.apId != null) || (this.apId != null && !this.apId.equals(other.apId))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.elranix.interlock.dbo.InterlockRequestAccessPointPK[ requestId=" + requestId + ", apId=" + apId + " ]";
    }
    
}
