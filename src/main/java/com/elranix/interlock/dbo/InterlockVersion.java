/*
 * Maps one row of the interlock_version table to a JPA entity that is also marked for JAXB XML
 * binding. The database fills versionId from an identity column on insert, so a new instance
 * normally carries a null id until it is persisted. The named query InterlockVersion.findAll loads
 * every row. Hashing and equality look only at versionId, so the name, description, version string
 * and timestamp play no part in identity.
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
@Table(name = "interlock_version")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "InterlockVersion.findAll", query = "SELECT i FROM InterlockVersion i")})

public class InterlockVersion implements Serializable {
    // Explicit serial version that Java serialization checks against a stream before reading it
    // into this class.
    private static final long serialVersionUID = 1L;
    // Generated by an identity column, so callers leave it unset when creating a row; the database
    // assigns it when the row is inserted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "version_id")

    private Integer versionId;
	
    // Bean Validation rejects names longer than 32 characters when a validator runs; a null name
    // passes, since @Size ignores null.
    @Size(max = 32)
    @Column(name = "version_name")
    
    private String versionName;
	
    @Size(max = 128)
    @Column(name = "version_description")
   
    private String versionDescription;
	
    // Limited to 8 characters by the same validation rule; null is allowed.
    @Size(max = 8)
    @Column(name = "version_string")
   
    private String versionString;
	
    // Stored as a full timestamp, date and time together, not only the date.
    @Column(name = "version_updated")
    @Temporal(TemporalType.TIMESTAMP)
    private Date versionUpdated;

    public InterlockVersion() {
    }

    // Sets only the id; every other field stays null.
    public InterlockVersion(Integer versionId) {
        this.versionId = versionId;
    }

    public Integer getVersionId() {
        return versionId;
    }

    public void setVersionId(Integer versionId) {
        this.versionId = versionId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionDescription() {
        return versionDescription;
    }

    public void setVersionDescription(String versionDescription) {
        this.versionDescription = versionDescription;
    }

    public String getVersionString() {
        return versionString;
    }

    public void setVersionString(String versionString) {
        this.versionString = versionString;
    }

    public Date getVersionUpdated() {
        return versionUpdated;
    }

    public void setVersionUpdated(Date versionUpdated) {
        this.versionUpdated = versionUpdated;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The hash is the id's own hash, or 0 when the id is null; for example, versionId 7 gives
        // 7, because Integer hashes to its int value.
        hash += (versionId != null ? versionId.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof InterlockVersion)) {
            return false;
        }
        InterlockVersion other = (InterlockVersion) object;
        // Returns false when exactly one id is null or the two ids differ; when both ids are null
        // the check falls through to true.
        if ((this.versionId == null && other.versionId != null) || (this.versionId != null && !this.versionId.equals(other.versionId))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.elranix.interlock.dbo.InterlockVersion[ versionId=" + versionId + " ]";
    }
    
}
