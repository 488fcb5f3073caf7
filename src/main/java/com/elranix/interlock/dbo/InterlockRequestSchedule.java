/*
 * JPA entity for a schedule attached to a request in interlock_request_schedule, keyed by the
 * request id rather than a generated id, so there is at most one row per request id. It holds
 * integer start and end values, a description, a job card, user and access point ids, and declined
 * and notified flags. RequestScheduleConverter maps it to and from the API form. Equality and
 * hashing use only the id.
 */
package com.elranix.interlock.dbo;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "interlock_request_schedule")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "InterlockRequestSchedule.findAll", query = "SELECT i FROM InterlockRequestSchedule i")})
public class InterlockRequestSchedule implements Serializable {

    private static final long serialVersionUID = 1L;
    // The id is not generated, so the caller must set the request id before persisting, and
    // @NotNull rejects a null when validation runs.
    @Id
    @Basic(optional = false)
    @NotNull
    @Column(name = "req_sched_request_id")
    private Integer reqSchedRequestId;
    // RequestScheduleConverter never fills this field, so rows written through it have no
    // operation value.
    @Size(max = 17)
    @Column(name = "req_sched_operation")
    private String reqSchedOperation;
    // Start and end are plain integers that the converter passes through unchanged; nothing here
    // checks that start precedes end.
    @Column(name = "req_sched_date_start")
    private Integer reqSchedDateStart;
    @Column(name = "req_sched_date_end")
    private Integer reqSchedDateEnd;
    // Bean validation, when it runs, rejects a longer value instead of cutting it as
    // InterlockRequest's setters do.
    @Size(max = 200)
    @Column(name = "req_sched_description")
    private String reqSchedDescription;
    // Each flag is a Boolean object, so it can be null as well as true or false, and the converter
    // copies nulls as they are.
    @Column(name = "req_sched_is_declined")
    private Boolean reqSchedIsDeclined;
    @Size(max = 64)
    @Column(name = "req_sched_job_card")
    private String reqSchedJobCard;
    @Size(max = 36)
    @Column(name = "req_sched_user_id")
    private String reqSchedUserId;
    @Size(max = 36)
    @Column(name = "req_sched_ap_id")
    private String reqSchedApId;
    // Holds the API's handled flag.
    @Column(name = "req_sched_notified")
    private Boolean reqSchedNotified;

    public InterlockRequestSchedule() {
    }

    // Sets only the key, and every other field stays null.
    public InterlockRequestSchedule(Integer reqSchedRequestId) {
        this.reqSchedRequestId = reqSchedRequestId;
    }

    public Integer getReqSchedRequestId() {
        return reqSchedRequestId;
    }

    public void setReqSchedRequestId(Integer reqSchedRequestId) {
        this.reqSchedRequestId = reqSchedRequestId;
    }

    public String getReqSchedOperation() {
        return reqSchedOperation;
    }

    public void setReqSchedOperation(String reqSchedOperation) {
        this.reqSchedOperation = reqSchedOperation;
    }

    public Integer getReqSchedDateStart() {
        return reqSchedDateStart;
    }

    public void setReqSchedDateStart(Integer reqSchedDateStart) {
        this.reqSchedDateStart = reqSchedDateStart;
    }

    public Integer getReqSchedDateEnd() {
        return reqSchedDateEnd;
    }

    public void setReqSchedDateEnd(Integer reqSchedDateEnd) {
        this.reqSchedDateEnd = reqSchedDateEnd;
    }

    public String getReqSchedDescription() {
        return reqSchedDescription;
    }

    public void setReqSchedDescription(String reqSchedDescription) {
        this.reqSchedDescription = reqSchedDescription;
    }

    public Boolean getReqSchedIsDeclined() {
        return reqSchedIsDeclined;
    }

    public void setReqSchedIsDeclined(Boolean reqSchedIsDeclined) {
        this.reqSchedIsDeclined = reqSchedIsDeclined;
    }

    public String getReqSchedJobCard() {
        return reqSchedJobCard;
    }

    public void setReqSchedJobCard(String reqSchedJobCard) {
        this.reqSchedJobCard = reqSchedJobCard;
    }

    public String getReqSchedUserId() {
        return reqSchedUserId;
    }

    public void setReqSchedUserId(String reqSchedUserId) {
        this.reqSchedUserId = reqSchedUserId;
    }

    public String getReqSchedApId() {
        return reqSchedApId;
    }

    public void setReqSchedApId(String reqSchedApId) {
        this.reqSchedApId = reqSchedApId;
    }

    public Boolean getReqSchedNotified() {
        return reqSchedNotified;
    }

    public void setReqSchedNotified(Boolean reqSchedNotified) {
        this.reqSchedNotified = reqSchedNotified;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // The hash is 0 when no id is set, otherwise the id's hash.
        hash += (reqSchedRequestId != null ? reqSchedRequestId.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof InterlockRequestSchedule)) {
            return false;
        }
        InterlockRequestSchedule other = (InterlockRequestSchedule) object;
        // Two null ids count as equal, a non-null id must equal the other's id, and a null or
        // different-type object already failed the instanceof test.
        if ((this.reqSchedRequestId == null && other.reqSchedRequestId != null) || (this.reqSchedRequestId != null && !this.reqSchedRequestId.equals(other.reqSchedRequestId))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "com.elranix.interlock.dao.InterlockRequestSchedule[ reqSchedRequestId=" + reqSchedRequestId + " ]";
    }

}
