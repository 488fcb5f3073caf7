/*
 * JPA entity linking one request to one access point, keyed by an embedded key of request id and
 * access point id, with a read-only reference back to the owning request and an optional
 * description. The key accessors create an empty key on first use, so a no-arg instance can have
 * its request id and access point id set one at a time before it is persisted.
 */
package com.elranix.interlock.dbo;

import com.elranix.interlock.dbo.pk.InterlockRequestAccessPointPK;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "interlock_request_access_point")
@XmlRootElement
@NamedQueries({
		@NamedQuery(name = "InterlockRequestAccessPoint.findAll", query = "SELECT i FROM InterlockRequestAccessPoint i"),
})

public class InterlockRequestAccessPoint implements Serializable {

    

	private static final long serialVersionUID = 1L;
	@EmbeddedId
    protected InterlockRequestAccessPointPK interlockRequestAccessPointPK;
    // Read-only join on request_id: the stored value comes from the key's request id. setRequestId
    // must therefore match the request set here, which for a new request means waiting until its
    // generated id is known.
    @JoinColumn(name = "request_id", referencedColumnName = "request_id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private InterlockRequest interlockRequest;
	
	
	@Column(name="ap_description")
	private String apDescription;


	public String getApDescription() {
		return apDescription;
	}

	public void setApDescription(String aApDescription) {
		apDescription = aApDescription;
	}
	
	public int getRequestId() {
		if (interlockRequestAccessPointPK == null)
			interlockRequestAccessPointPK = new InterlockRequestAccessPointPK();
		return interlockRequestAccessPointPK.getRequestId();
	}

	public void setRequestId(int aRequestId) {
		if (interlockRequestAccessPointPK == null)
			interlockRequestAccessPointPK = new InterlockRequestAccessPointPK();
		interlockRequestAccessPointPK.setRequestId(aRequestId);
	}

	public String getApId() {
		if (interlockRequestAccessPointPK == null)
			interlockRequestAccessPointPK = new InterlockRequestAccessPointPK();
		return interlockRequestAccessPointPK.getApId();
	}

	public void setApId(String aApId) {
		if (interlockRequestAccessPointPK == null)
			interlockRequestAccessPointPK = new InterlockRequestAccessPointPK();
		interlockRequestAccessPointPK.setApId(aApId);
	}
	

	public InterlockRequestAccessPoint() {
	}

	public InterlockRequestAccessPoint(InterlockRequestAccessPointPK interlockRequestAccessPointPK) {
		this.interlockRequestAccessPointPK = interlockRequestAccessPointPK;
	}


	public InterlockRequest getInterlockRequest() {
		return interlockRequest;
	}

	// Sets only the object link and leaves the key's request id unchanged.
	public void setInterlockRequest(InterlockRequest aInterlockRequest) {
		interlockRequest = aInterlockRequest;
	}
}
