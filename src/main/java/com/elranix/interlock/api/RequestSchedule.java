/*
 * Carries one schedule request between the REST layer and the request-schedule DAO as a JAXB bean
 * with field access. It has no logic of its own; the DAO tests show storage keeping id, times,
 * access point and user while setting its own declined and notified flags.
 */
package com.elranix.interlock.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A schedule request placed on GLAM for a keyholder, kept on Interlock until GLAM approves or
 * declines it. id is the GLAM request id; start and end are epoch seconds. handled is set once a
 * declined request has been reported to its user.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RequestSchedule")
public class RequestSchedule {

    /**
     * Required: addScheduleRequest drops an entry whose id is null, reports VALIDATION:id, and
     * still stores the others.
     */
    protected Integer id;
    protected Integer start;
    protected Integer end;
    protected String description;
    protected String jobcard;
    protected String apId;
    protected String userId;
    /**
     * Boxed, so it can be null. addScheduleRequest stores false for both flags whatever the caller
     * set, and updateHandled later changes only the handled flag.
     */
    protected Boolean declined;
    protected Boolean handled;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getEnd() {
        return end;
    }

    public void setEnd(Integer end) {
        this.end = end;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getJobcard() {
        return jobcard;
    }

    public void setJobcard(String jobcard) {
        this.jobcard = jobcard;
    }

    public String getApId() {
        return apId;
    }

    public void setApId(String apId) {
        this.apId = apId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Boolean getDeclined() {
        return declined;
    }

    public void setDeclined(Boolean declined) {
        this.declined = declined;
    }

    public Boolean getHandled() {
        return handled;
    }

    public void setHandled(Boolean handled) {
        this.handled = handled;
    }

}
