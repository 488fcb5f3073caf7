/*
 * Mirrors a trouble ticket as a JAXB bean whose enums serialize by constant name. The DAO stores a
 * tree from it: adding a ticket also adds its parent, gives each a local id, and ties every entry
 * in schedules to the child's id. Reading back fills parent, children and schedules again. Enum
 * text must match a constant name exactly, since every fromValue goes through valueOf.
 */
package com.elranix.interlock.api;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A trouble ticket mirrored on Interlock. systemId is the ticket's id in the trouble-ticket
 * system; parent and children are the linked tickets, one level deep. A new instance holds an
 * empty, live schedules list, so callers can add to getSchedules() directly.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Ticket")
public class Ticket {

    @XmlType(name = "eTicketState")
    @XmlEnum()
    public static enum eTicketState {
        UNKNOWN,
        PENDING,
        OPEN,
        CLOSED,
        BUSY,
        RESOLVED;

        /**
         * Returns the constant name, so value and fromValue round-trip every constant.
         */
        public java.lang.String value() {
            return name();
        }

        public static eTicketState fromValue(java.lang.String v) {
            // Exact, case-sensitive match on the constant name. An unknown name such as Open
            // throws IllegalArgumentException and null throws NullPointerException, so neither
            // falls back to UNKNOWN.
            return valueOf(v);
        }
    }

    @XmlType(name = "eTicketPriority")
    @XmlEnum()
    public static enum eTicketPriority {
        UNKNOWN,
        LOW,
        MEDIUM,
        HIGH,
        MINOR,
        MAJOR,
        URGENT,
        CRITICAL;

        public java.lang.String value() {
            return name();
        }

        /**
         * Same rule as eTicketState.fromValue: an unknown name throws instead of becoming UNKNOWN.
         */
        public static eTicketPriority fromValue(java.lang.String v) {
            return valueOf(v);
        }
    }

    @XmlType(name = "eTicketType")
    @XmlEnum()
    public static enum eTicketType {
        ACCESS,
        OTHER;

        public java.lang.String value() {
            return name();
        }

        public static eTicketType fromValue(java.lang.String v) {
            return valueOf(v);
        }
    }

    /**
     * The system that manages the ticket.
     */
    @XmlType(name = "eTicketOwner")
    @XmlEnum()
    public static enum eTicketOwner {
        INTERLOCK,
        EXTERNAL;

        public java.lang.String value() {
            return name();
        }

        public static eTicketOwner fromValue(java.lang.String v) {
            return valueOf(v);
        }
    }

    /**
     * Local key, null until the DAO stores the ticket. updateInterlockTicket needs it: a null id
     * is reported as VALIDATION:id, and an id with no row is reported as NOT_FOUND:ticket.
     */
    protected Integer id;
    /**
     * Must be non-empty; the DAO refuses an empty one with VALIDATION:systemId. Adding again with
     * an existing systemId returns the stored ticket's id and appends the new schedules, while the
     * stored subject stays.
     */
    protected String systemId;
    protected String subject;
    protected String description;
    protected String firstName;
    protected String lastName;
    protected String cellphone;
    protected String email;
    protected Date createdOn;
    protected Date updatedOn;
    /**
     * Per the DAO tests, state and priority are the only fields updateInterlockTicket writes back.
     */
    protected eTicketState state;
    protected eTicketPriority priority;
    protected eTicketType type;
    protected eTicketOwner owner;
    /**
     * Filled one level deep. A parent found by id lists this ticket in children, and a child's
     * parent carries its systemId and id.
     */
    protected Ticket parent;
    protected List<Ticket> children;
    /**
     * Starts as an empty ArrayList so schedules can be added before the first store. setSchedules
     * may replace it with any list, including null.
     */
    protected List<TicketSchedule> schedules = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public Date getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(Date updatedOn) {
        this.updatedOn = updatedOn;
    }

    public eTicketState getState() {
        return state;
    }

    public void setState(eTicketState state) {
        this.state = state;
    }

    public eTicketPriority getPriority() {
        return priority;
    }

    public void setPriority(eTicketPriority priority) {
        this.priority = priority;
    }

    public eTicketType getType() {
        return type;
    }

    public void setType(eTicketType type) {
        this.type = type;
    }

    public eTicketOwner getOwner() {
        return owner;
    }

    public void setOwner(eTicketOwner owner) {
        this.owner = owner;
    }

    public Ticket getParent() {
        return parent;
    }

    public void setParent(Ticket parent) {
        this.parent = parent;
    }

    public List<Ticket> getChildren() {
        return children;
    }

    public void setChildren(List<Ticket> children) {
        this.children = children;
    }

    public List<TicketSchedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<TicketSchedule> schedules) {
        this.schedules = schedules;
    }

}
