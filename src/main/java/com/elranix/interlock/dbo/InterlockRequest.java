/*
 * JPA entity for one access request: a row in interlock_request with a database-generated id, the
 * requesting user, a time window, a processing state, a request method and the access points it
 * covers. The user link and the creation time are read-only in the mapping, so the user is stored
 * through requestUserId and the creation time comes from the database default. The access points
 * are held in a collection owned by the other side and cascaded with the request. Equality and
 * hashing use only the id.
 */
package com.elranix.interlock.dbo;

import com.elranix.interlock.api.ISharedEnums;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "interlock_request")
@XmlRootElement
@NamedQueries({
		@NamedQuery(name = "InterlockRequest.findAll", query = "SELECT i FROM InterlockRequest i")})
public class InterlockRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	// The database assigns the id on insert, so it is null on a new instance until the insert
	// happens.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Basic(optional = false)
	@Column(name = "request_id")
	private Integer requestId;
	@Size(max = 36)
	@Column(name = "request_key_box")
	private String requestKeyBox;
	@Size(max = 36)
	@Column(name = "request_key_id")
	private String requestKeyId;
	// This column is also the join column of interlockUser, and that mapping is read-only, so this
	// string is the only field that writes the user id.
	@Column(name = "request_user_id")
	private String requestUserId;
	@Size(max = 64)
	@Column(name = "request_ticket")
	private String requestTicket;
	@Column(name = "request_start_date")
	@Temporal(TemporalType.TIMESTAMP)
	private Date requestStartDate;
	@Column(name = "request_end_date")
	@Temporal(TemporalType.TIMESTAMP)
	private Date requestEndDate;
	// Stored as the enum constant's name, so renaming a constant stops existing rows from mapping
	// back to it.
	@Column(name = "request_processed")
	@Enumerated(EnumType.STRING)
	private ISharedEnums.eProcessState requestProcessed;
	// Read-only join: setting this object does not change request_user_id, so setRequestUserId
	// must also be called when the user changes. With optional = false, the provider expects a
	// matching user for every row.
	@JoinColumn(name = "request_user_id", referencedColumnName = "user_id", insertable = false, updatable = false)
	@ManyToOne(optional = false)
	private InterlockUser interlockUser;

	// The access point's interlockRequest field owns the link, and cascade ALL carries persist,
	// merge and remove from the request to every access point in this collection.
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "interlockRequest")
	// bi-directional with FK (reverse)
	private Collection<InterlockRequestAccessPoint> accessPoints;
	// Stored by constant name, like the process state.
	@Column(name = "request_method")
	@Enumerated(EnumType.STRING)
	private ISharedEnums.eRequestMethod requestMethod;
	// This field is never inserted or updated; the database fills the column with the current
	// time, so a value passed to the setter is not saved.
	@Column(name = "request_created_on", insertable = false, updatable = false, columnDefinition = "timestamp default current_timestamp")
	@Temporal(TemporalType.TIMESTAMP)
	private Date requestCreatedOn;
	// Package-private, so classes in this package can read or write it directly and bypass the
	// 63-character truncation in the setter.
	@Column(name = "request_customer_name")
	String requestCustomerName;
	@Column(name = "request_access_type")
	String requestAccessType;

	public String getRequestUserId() {
		return requestUserId;
	}

	public void setRequestUserId(String requestUserId) {
		this.requestUserId = requestUserId;
	}

	public InterlockRequest() {
	}

	public String getRequestKeyBox() {
		return requestKeyBox;
	}

	public void setRequestKeyBox(String aRequestKeyBox) {
		requestKeyBox = aRequestKeyBox;
	}

	public String getRequestTicket() {
		return requestTicket;
	}

	public void setRequestTicket(String aRequestTicket) {
		requestTicket = aRequestTicket;
	}

	public Date getRequestStartDate() {
		return requestStartDate;
	}

	public void setRequestStartDate(Date aRequestStartDate) {
		requestStartDate = aRequestStartDate;
	}

	public Date getRequestEndDate() {
		return requestEndDate;
	}

	public void setRequestEndDate(Date aRequestEndDate) {
		requestEndDate = aRequestEndDate;
	}

	public ISharedEnums.eProcessState getRequestProcessed() {
		return requestProcessed;
	}

	public void setRequestProcessed(ISharedEnums.eProcessState aRequestProcessed) {
		requestProcessed = aRequestProcessed;
	}

	public InterlockUser getInterlockUser() {
		return interlockUser;
	}

	public void setInterlockUser(InterlockUser aInterlockUser) {
		interlockUser = aInterlockUser;
	}

	public InterlockRequest(Integer requestId) {
		this.requestId = requestId;
	}

	public Integer getRequestId() {
		return requestId;
	}

	public void setRequestId(Integer requestId) {
		this.requestId = requestId;
	}

	public Collection<InterlockRequestAccessPoint> getAccessPoints() {
		return accessPoints;
	}

	public void setAccessPoints(Collection<InterlockRequestAccessPoint> aAccessPoints) {
		accessPoints = aAccessPoints;
	}

	public String getRequestKeyId() {
		return requestKeyId;
	}

	public void setRequestKeyId(String aRequestKeyId) {
		requestKeyId = aRequestKeyId;
	}

	public ISharedEnums.eRequestMethod getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(ISharedEnums.eRequestMethod aRequestMethod) {
		requestMethod = aRequestMethod;
	}

	public Date getRequestCreatedOn() {
		return requestCreatedOn;
	}

	public void setRequestCreatedOn(Date aRequestCreatedOn) {
		requestCreatedOn = aRequestCreatedOn;
	}

	public String getRequestCustomerName() {
		return requestCustomerName;
	}

	public void setRequestCustomerName(String aRequestCustomerName) {
		// Values over 63 characters are cut to their first 63, so a 100-character name is stored
		// as 63 characters. Null passes through.
		if (aRequestCustomerName != null && aRequestCustomerName.length() > 63) {
			aRequestCustomerName = aRequestCustomerName.substring(0, 63);
		}
		requestCustomerName = aRequestCustomerName;
	}

	public String getRequestAccessType() {
		return requestAccessType;
	}

	public void setRequestAccessType(String aRequestAccessType) {
		// Same truncation as the customer name: above 63 characters, only the first 63 are kept.
		if (aRequestAccessType != null && aRequestAccessType.length() > 63) {
			aRequestAccessType = aRequestAccessType.substring(0, 63);
		}
		requestAccessType = aRequestAccessType;
	}

	@Override
	public int hashCode() {
		// The hash is 0 until the id is set and the id's hash afterwards, so an unsaved instance
		// changes its hash once it is persisted.
		int hash = 0;
		hash += (requestId != null ? requestId.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		// TODO: Warning - this method won't work in the case the id fields are
		// not set
		if (!(object instanceof InterlockRequest)) {
			return false;
		}
		InterlockRequest other = (InterlockRequest) object;
		// When both ids are null the checks fall through to true, so all unsaved requests compare
		// equal to each other.
		if ((this.requestId == null && other.requestId != null)
				|| (this.requestId != null && !this.requestId.equals(other.requestId))) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "com.elranix.interlock.dbo.InterlockRequest[ requestId=" + requestId + " ]";
	}

}
