/*
 * Defines the data contract of a trouble ticket. It covers identity and text, a free-form type
 * string, creation and update dates, and a state and a priority drawn from the nested enums. It
 * also holds a map of custom fields, the contact details of one assignee, and two string lists (CC
 * emails and assignee names), each edited one entry at a time or replaced whole.
 */
package com.elranix.interlock.ticket.core;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public interface ITroubleTicket {
    String getTicketId();

    void setTicketId(String id);

    String getTicketSubject();

    void setTicketSubject(String subject);

    String getTicketDescription();

    void setTicketDescription(String description);

    String getTicketType();

    void setTicketType(String type);

    Date getTicketCreated();

    void setTicketCreated(Date created);

    Date getTicketLastUpdated();

    void setTicketLastUpdated(Date lastUpdated);

    eTicketState getTicketState();

    void setTicketState(eTicketState status);

    eTicketPriority getTicketPriority();

    void setTicketPriority(eTicketPriority priority);

    HashMap<String, Object> getCustomFields();

    void addCustomField(String field, Object value);

    void delCustomField(String field);

    String getTicketAssigneeId();

    void setTicketAssigneeId(String assignedTo);

    String getTicketAssigneeFirstName();

    void setTicketAssigneeFirstName(String assignedToFirstname);

    String getTicketAssigneeLastName();

    void setTicketAssigneeLastName(String assignedToLastName);

    String getTicketAssigneeCell();

    void setTicketAssigneeCell(String assignedToCell);

    String getTicketAssigneeEmail();

    void setTicketAssigneeEmail(String assignedToEmail);

    List<String> getTicketCCEmails();

    void addTicketCCEmail(String email);

    void delTicketCCEmail(String email);

    /**
     * Replaces the whole CC list, unlike addTicketCCEmail and delTicketCCEmail, which change
     * single entries of the current one.
     */
    void setTicketCCEmails(List<String> CCEmail);

    List<String> getAssignees();

    void addAssignee(String assignee);

    void delAssignee(String assignee);

    void setAssignees(List<String> assignees);

    /**
     * TroubleTicket starts every new ticket in UNKNOWN.
     */
    enum eTicketState {
        UNKNOWN,
        PENDING,
        OPEN,
        CLOSED,
        BUSY,
        RESOLVED,
        CLEARED,
        CANCELLED
    }

    enum eTicketPriority {
        UNKNOWN,
        LOW,
        MEDIUM,
        HIGH,
        MINOR,
        MAJOR,
        URGENT,
        CRITICAL
    }

}
