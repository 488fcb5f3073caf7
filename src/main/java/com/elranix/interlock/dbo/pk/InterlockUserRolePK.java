/*
 * Pairs one role id with one user id as the embedded key of a user-role link. Equality, hashing
 * and toString all read both parts, so only the pair, not either part alone, identifies a row.
 */
package com.elranix.interlock.dbo.pk;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Composite key of ur_role_id and ur_user_id, embedded in InterlockUserRole. Both columns are
 * required.
 */
@Embeddable
public class InterlockUserRolePK implements Serializable {
    private static final long serialVersionUID = 1L;

    @Basic(optional = false)
    @Column(name = "ur_role_id")
    private Integer urRoleId;

    @Basic(optional = false)
    @Column(name = "ur_user_id")
    private String urUserId;

    /**
     * JPA needs this no-arg constructor to instantiate the embeddable.
     */
    public InterlockUserRolePK() {
    }

    /**
     * Fills both key parts at once; no null check is made here.
     */
    public InterlockUserRolePK(Integer urRoleId, String urUserId) {
        this.urRoleId = urRoleId;
        this.urUserId = urUserId;
    }

    public Integer getUrRoleId() {
        return urRoleId;
    }

    public void setUrRoleId(Integer urRoleId) {
        this.urRoleId = urRoleId;
    }

    public String getUrUserId() {
        return urUserId;
    }

    public void setUrUserId(String urUserId) {
        this.urUserId = urUserId;
    }

    @Override
    public int hashCode() {
        // Adds the two part hashes, with a null part counting as 0. For role 3 and user id u the
        // result is 3 + "u".hashCode(), since an Integer hashes to its own value.
        int hash = 0;
        hash += (urRoleId != null ? urRoleId.hashCode() : 0);
        hash += (urUserId != null ? urUserId.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof InterlockUserRolePK)) {
            return false;
        }
        InterlockUserRolePK other = (InterlockUserRolePK) object;
        // Each part must match, with null equal only to null; a role mismatch returns false before
        // the user id is compared.
        if ((this.urRoleId == null && other.urRoleId != null) || (this.urRoleId != null && !this.urRoleId.equals(other.urRoleId))) {
            return false;
        }
        if ((this.urUserId == null && other.urUserId != null) || (this.urUserId != null && !this.urUserId.equals(other.urUserId))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.elranix.interlock.dbo.pk.InterlockUserRolePK[ urRoleId=" + urRoleId + ", urUserId=" + urUserId + " ]";
    }

}
