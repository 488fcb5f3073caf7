/*
 * Holds one help desk ticket as a JAXB-bound XML record. Each field is bound directly to a named
 * element, and most fields have a plain getter and setter. The boolean flags are read through
 * null-tolerant accessors, while the other values come back exactly as stored, including nulls and
 * mutable objects.
 */
package com.elranix.interlock.ticket.footprints;

import java.util.Date;
import java.util.HashMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the annotated fields directly, so the snake_case element names below set the wire
 * format. The getters and setters play no part in binding.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "helpdesk_ticket" )
public class HelpDeskTicket {
    
    @XmlElement(name = "description")
    private String description;
    
    @XmlElement(name = "subject")
    private String subject;
    
    @XmlElement(name = "email")
    private String email;
    
    /**
     * Priority and status are boxed, so they stay null when the element is absent. Unboxing them
     * into an int would then throw NullPointerException.
     */
    @XmlElement(name = "priority")
    private Integer priority;
    
    @XmlElement(name = "status")
    private Integer status;
    
    /**
     * There is no setter, so a value arrives only through field binding.
     */
    @XmlElement(name = "created_at")
    private Date createAt;
    
    @XmlElement(name = "updated_at")
    private Date updatedAt;
        
    @XmlElement( name = "deleted")
    private Boolean deleted = null;
    
    @XmlElement(name = "delta")
    private Boolean delta = null;
    
    /**
     * The explicit null is the same as the field default. getDueBy and setDueBy read and write
     * this field despite its snake_case name.
     */
    @XmlElement(name = "due_by")
    private Date due_by = null;
    
    /**
     * id and displayId are two independent values, and nothing here keeps them related.
     */
    @XmlElement(name = "id")
    private Integer id;
    
    @XmlElement(name = "display_id")
    private Integer displayId;
    
    /**
     * The name fields are stored separately from the numeric status and priority. Setting one does
     * not update the other.
     */
    @XmlElement(name = "status_name")
    private String status_name;
    
    @XmlElement(name = "priority_name")
    private String priority_name;
    
    /**
     * The getter returns this same map, not a copy, so changes made through it change the ticket.
     */
    @XmlElement(name = "custom_field")
    private HashMap<String, String> customField;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public HashMap<String, String> getCustomField() {
        return customField;
    }

    /**
     * Stores the caller's map itself, not a copy, so later changes the caller makes to that map
     * also change this ticket.
     */
    public void setCustomField(HashMap<String, String> custom_field) {
        this.customField = custom_field;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    /**
     * Returns the stored mutable Date itself. Calling setTime on it changes the ticket's creation
     * time, and getUpdatedAt and getDueBy behave the same way.
     */
    public Date getCreateAt() {
        return createAt;
    }

    /**
     * False when no deleted value was bound.
     */
    public boolean isDeleted() {
        return Boolean.TRUE.equals(deleted);
    }

    /**
     * Same as isDeleted: false if delta was never bound.
     */
    public boolean isDelta() {
        return Boolean.TRUE.equals(delta);
    }

    public Date getDueBy() {
        return due_by;
    }

    public void setDueBy(Date due_by) {
        this.due_by = due_by;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getStatusName() {
        return status_name;
    }

    public void setStatusName(String status_name) {
        this.status_name = status_name;
    }

    public String getPriorityName() {
        return priority_name;
    }

    public void setPriorityName(String priority_name) {
        this.priority_name = priority_name;
    }

    public Integer getDisplayId() {
        return displayId;
    }

    public void setDisplayId(Integer displayId) {
        this.displayId = displayId;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * This setter keeps only the reference passed in, so the caller's Date and the ticket share
     * one object.
     */
    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}
