/*
 * Holds one access request as a JAXB-bound XML document whose fields map straight to child
 * elements. The getters and setters only read or replace those fields, with no checks or
 * conversion.
 */
package com.elranix.interlock.api;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Because access is by field, JAXB reads and writes the private fields directly and ignores the
 * accessors. With no name given, the root element name is derived from the class name.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AccessRequest")
public class AccessRequest {

    /**
     * Boxed types let each field stay null when its element is absent from the XML, so callers
     * must null-check before unboxing.
     */
    @XmlElement(name = "requestId") private Integer requestId;
    @XmlElement(name = "userId") private String userId;
    @XmlElement(name = "reqKeyId") private String reqKeyId;
    @XmlElement(name = "reqKeyBoxNo") private String reqKeyBoxNo; 
    @XmlElement(name = "reqTicketRef") private String reqTicketRef;
    @XmlElement(name = "reqStartDate") private Integer reqStartDate;
    @XmlElement(name = "reqEndDate") private Integer reqEndDate;

    @XmlElement(name = "reqState") private ISharedEnums.eProcessState reqState;
    @XmlElement(name = "reqMethod") private ISharedEnums.eRequestMethod reqMethod; 
    @XmlElement(name = "reqCreatedOn") private Integer reqCreatedOn;

    @XmlElement(name = "user") private User user;

    /**
     * Marshalled as one locks element wrapping a lockItem element per entry. It starts as an empty
     * list, so a request unmarshalled without locks still has a non-null list.
     */
    @XmlElementWrapper(name="locks")
    @XmlElement(name = "lockItem")
    private List<AccessLock> locks = new ArrayList<>();

    public Integer getRequestId() {
        return this.requestId;
    }
    public void setRequestId(Integer requestId) {
        this.requestId = requestId;
    }
    public String getUserId() {
        return this.userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getReqKeyBoxNo() {
        return this.reqKeyBoxNo;
    }
    public void setReqKeyBoxNo(String reqKeyBoxNo) {
        this.reqKeyBoxNo = reqKeyBoxNo;
    }
    public String getReqTicketRef() {
        return this.reqTicketRef;
    }
    public void setReqTicketRef(String reqTicketRef) {
        this.reqTicketRef = reqTicketRef;
    }
    public Integer getReqStartDate() {
        return this.reqStartDate;
    }
    public void setReqStartDate(Integer reqStartDate) {
        this.reqStartDate = reqStartDate;
    }
    public Integer getReqEndDate() {
        return this.reqEndDate;
    }
    public void setReqEndDate(Integer reqEndDate) {
        this.reqEndDate = reqEndDate;
    }
    /**
     * Returns the stored list itself, so adding or removing items through it changes this request.
     */
    public List<AccessLock> getLocks() {
        return this.locks;
    }
    /**
     * Keeps the given reference as is; passing null makes getLocks return null.
     */
    public void setLocks(List<AccessLock> locks) {
        this.locks = locks;
    }
    public ISharedEnums.eProcessState getReqState() {
        return this.reqState;
    }
    public void setReqState(ISharedEnums.eProcessState reqState) {
        this.reqState = reqState;
    }
    public String getReqKeyId() {
        return this.reqKeyId;
    }
    public void setReqKeyId(String reqKeyId) {
        this.reqKeyId = reqKeyId;
    }
    public ISharedEnums.eRequestMethod getReqMethod() {
        return this.reqMethod;
    }
    public void setReqMethod(ISharedEnums.eRequestMethod reqMethod) {
        this.reqMethod = reqMethod;
    }
    public Integer getReqCreatedOn() {
        return this.reqCreatedOn;
    }
    public void setReqCreatedOn(Integer reqCreatedOn) {
        this.reqCreatedOn = reqCreatedOn;
    }
    /**
     * The nested user element is stored apart from userId, and nothing here keeps the two
     * consistent.
     */
    public User getUser() {
        return this.user;
    }
    public void setUser(User user) {
        this.user = user;
    }

}
