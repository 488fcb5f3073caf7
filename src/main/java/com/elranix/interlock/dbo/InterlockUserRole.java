/*
 * Maps interlock_user_role, a join row that links one InterlockUser to one InterlockRole under a
 * composite key held in an InterlockUserRolePK. Both relations are required (optional=false) and
 * are read through the same columns that make up the key.
 */
package com.elranix.interlock.dbo;

import com.elranix.interlock.dbo.pk.InterlockUserRolePK;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "interlock_user_role")
@XmlRootElement
public class InterlockUserRole implements Serializable {
    private static final long serialVersionUID = 1L;
    @EmbeddedId
    protected InterlockUserRolePK userRoleKey;
    /**
     * insertable and updatable are false, so the stored key columns come only from userRoleKey;
     * setting role or user alone changes no column, and the key must be kept consistent with them.
     */
    @JoinColumn(name = "ur_role_id", referencedColumnName = "role_id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private InterlockRole role;
    @JoinColumn(name = "ur_user_id", referencedColumnName = "user_id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private InterlockUser user;

    public InterlockUserRole() {
    }

    public InterlockUserRole(InterlockUserRolePK userRoleKey) {
        this.userRoleKey = userRoleKey;
    }

    public InterlockUserRolePK getUserRoleKey() {
        return userRoleKey;
    }

    public void setUserRoleKey(InterlockUserRolePK userRoleKey) {
        this.userRoleKey = userRoleKey;
    }

    public InterlockRole getRole() {
        return role;
    }

    public void setRole(InterlockRole role) {
        this.role = role;
    }

    public InterlockUser getUser() {
        return user;
    }

    public void setUser(InterlockUser user) {
        this.user = user;
    }
    
}
