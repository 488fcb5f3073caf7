/*
 * Maps one interlock_user row through JPA and JAXB. Only user_id is required; the other columns
 * are length-bounded strings or nullable flags. In the DAO tests, a generic add replaces any
 * preset id with a 36-character GUID that fits the size limit, while addOrUpdate keeps an id that
 * is already stored.
 */
package com.elranix.interlock.dbo;

import com.elranix.interlock.manager.dbo.IPrimaryKey;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A local Interlock user. The id is a String (the GLAM user id or a generated GUID) set by the
 * caller or through IPrimaryKey.setId; access requests and user roles join on user_id. Identity,
 * hashing and equality rest on userId alone.
 */
@Entity
@Table(name = "interlock_user")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "InterlockUser.findAll", query = "SELECT i FROM InterlockUser i")})
public class InterlockUser implements Serializable, IPrimaryKey {

    private static final long serialVersionUID = 1L;
    // Also the key for equals and hashCode, so changing it after the object is placed in a HashSet
    // or HashMap strands the entry under its old hash.
    @Id
    @Basic(optional = false)
    @Size(min = 1, max = 36)
    @Column(name = "user_id")
    private String userId;
    @Size(max = 64)
    @Column(name = "user_username")
    private String userUsername;
    @Size(max = 64)
    @Column(name = "user_password")
    private String userPassword;
    @Size(max = 64)
    @Column(name = "user_firstname")
    private String userFirstname;
    @Size(max = 64)
    @Column(name = "user_lastname")
    private String userLastname;
    @Size(max = 16)
    @Column(name = "user_contact_home")
    private String userContactHome;
    @Size(max = 16)
    @Column(name = "user_contact_cell")
    private String userContactCell;
    @Size(max = 64)
    @Column(name = "user_contact_email")
    private String userContactEmail;
    // Boxed flags: null is distinct from false and is what a new object holds.
    @Column(name = "user_active")
    private Boolean userActive;
    @Column(name = "user_deleted")
    private Boolean userDeleted;

    public InterlockUser() {
    }

    // In the DAO tests, add without an id overwrites the value set here. An id given here
    // therefore survives only through add with an explicit id or through an update.
    public InterlockUser(String userId) {
        this.userId = userId;
    }

    @Override
    public void setId(String id) {
        this.userId = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserUsername() {
        return userUsername;
    }

    public void setUserUsername(String userUsername) {
        this.userUsername = userUsername;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getUserFirstname() {
        return userFirstname;
    }

    public void setUserFirstname(String userFirstname) {
        this.userFirstname = userFirstname;
    }

    public String getUserLastname() {
        return userLastname;
    }

    public void setUserLastname(String userLastname) {
        this.userLastname = userLastname;
    }

    public String getUserContactHome() {
        return userContactHome;
    }

    public void setUserContactHome(String userContactHome) {
        this.userContactHome = userContactHome;
    }

    public String getUserContactCell() {
        return userContactCell;
    }

    public void setUserContactCell(String userContactCell) {
        this.userContactCell = userContactCell;
    }

    public String getUserContactEmail() {
        return userContactEmail;
    }

    public void setUserContactEmail(String userContactEmail) {
        this.userContactEmail = userContactEmail;
    }

    public Boolean getUserActive() {
        return userActive;
    }

    public void setUserActive(Boolean userActive) {
        this.userActive = userActive;
    }

    public Boolean getUserDeleted() {
        return userDeleted;
    }

    public void setUserDeleted(Boolean userDeleted) {
        this.userDeleted = userDeleted;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which matches equals treating two null ids as equal.
        return (userId != null ? userId.hashCode() : 0);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof InterlockUser)) {
            return false;
        }
        InterlockUser other = (InterlockUser) object;
        // Returns false when exactly one side is null or the strings differ. Two unsaved users
        // with null ids therefore compare equal, and a subclass instance passes instanceof and is
        // compared by id too.
        if ((this.userId == null && other.userId != null) || (this.userId != null && !this.userId.equals(other.userId))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.elranix.interlock.dbo.InterlockUser[ userId=" + userId + " ]";
    }

}
