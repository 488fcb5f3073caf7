/*
 * Holds one trouble ticket as a plain mutable object in which every ITroubleTicket accessor reads
 * or writes a field directly, with no validation, copying or timestamp upkeep. A new ticket has
 * null text, dates and assignee details, priority LOW, state UNKNOWN, and an empty custom-field
 * map and empty lists. Getters hand back the live map, lists and Date objects, so a caller that
 * changes them changes the ticket itself.
 */
package com.elranix.interlock.ticket.core;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TroubleTicket implements ITroubleTicket {

    protected String ticketId;                                  // Holds ticket id
    protected String subject;                                   // Holds ticket title
    protected String description;                               // Holds ticket description

    protected String type;                                      // Holds ticket type

    /**
     * This class never sets either date, so both stay null until a caller sets them, and no other
     * setter touches lastUpdated.
     */
    protected Date creationDate;                                // Holds ticket assigned creation time / date
    protected Date lastUpdated;                                 // Holds ticket assigned last updated time / date

    protected eTicketPriority priority = eTicketPriority.LOW;   // Holds ticket priority

    protected eTicketState state = eTicketState.UNKNOWN;        // Holds ticket status

    /**
     * Keys map to values of any type, and putting a repeated key overwrites the earlier value.
     */
    protected HashMap<String, Object> customFields = new HashMap<>();    // Holds custom fields

    protected String assigneeId;                                // Holds id of user assigned to resolve this ticket
    protected String assigneeFirstname;                         // Holds firstname assigned to this ticket
    protected String assigneeLastname;                          // Holds lastname assigned to this ticket
    protected String assigneeCell;                              // Holds cellular of user assigned to resolve ticket
    protected String assigneeEmail;                             // Holds email of user assigned to resolve ticket

    /**
     * Starts empty and may hold the same address more than once, since addTicketCCEmail does not
     * check for duplicates.
     */
    protected List<String> ccEmails = new ArrayList<>();          // Holds CC email addresses

    /**
     * Kept apart from assigneeId and the other assignee fields, so changing one does not update
     * the other.
     */
    protected List<String> assignees = new ArrayList<>( );

    public TroubleTicket() {
    }

    @Override
    public String getTicketId() {
        return this.ticketId;
    }

    @Override
    public void setTicketId(String id) {
        this.ticketId = id;
    }

    @Override
    public String getTicketSubject() {
        return this.subject;
    }

    @Override
    public void setTicketSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public String getTicketDescription() {
        return this.description;
    }

    @Override
    public void setTicketDescription(String description) {
        this.description = description;
    }

    @Override
    public Date getTicketCreated() {
        return this.creationDate;
    }

    @Override
    public void setTicketCreated(Date created) {
        this.creationDate = created;
    }

    @Override
    public Date getTicketLastUpdated() {
        return this.lastUpdated;
    }

    @Override
    public void setTicketLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    @Override
    public eTicketState getTicketState() {
        return this.state;
    }

    @Override
    public void setTicketState(eTicketState state) {
        this.state = state;
    }

    /**
     * Returns the map itself, not a copy, so callers can add or remove fields without going
     * through addCustomField.
     */
    @Override
    public HashMap<String, Object> getCustomFields() {
        return this.customFields;
    }

    @Override
    public void addCustomField(String field, Object value) {
        this.customFields.put(field, value);
    }

    /**
     * A field that is not present leaves the map unchanged and raises no error.
     */
    @Override
    public void delCustomField(String field) {
        if (this.customFields.containsKey(field))
            this.customFields.remove(field);
    }

    @Override
    public String getTicketAssigneeId() {
        return this.assigneeId;
    }

    @Override
    public void setTicketAssigneeId(String assignedTo) {
        this.assigneeId = assignedTo;
    }

    @Override
    public String getTicketAssigneeFirstName() {
        return this.assigneeFirstname;
    }

    @Override
    public void setTicketAssigneeFirstName(String assignedToFirstname) {
        this.assigneeFirstname = assignedToFirstname;
    }

    @Override
    public String getTicketAssigneeLastName() {
        return this.assigneeLastname;
    }

    @Override
    public void setTicketAssigneeLastName(String assignedToLastName) {
        this.assigneeLastname = assignedToLastName;
    }

    @Override
    public String getTicketAssigneeCell() {
        return this.assigneeCell;
    }

    @Override
    public void setTicketAssigneeCell(String assignedToCell) {
        this.assigneeCell = assignedToCell;
    }

    @Override
    public String getTicketAssigneeEmail() {
        return this.assigneeEmail;
    }

    @Override
    public void setTicketAssigneeEmail(String assignedToEmail) {
        this.assigneeEmail = assignedToEmail;
    }

    @Override
    public eTicketPriority getTicketPriority() {
        return this.priority;
    }

    @Override
    public void setTicketPriority(eTicketPriority priority) {
        this.priority = priority;
    }

    @Override
    public List<String> getTicketCCEmails() {
        return ccEmails;
    }

    @Override
    public void addTicketCCEmail(String email) {
        this.ccEmails.add(email);
    }

    /**
     * List.remove drops only the first matching entry, so with a duplicated address such as [a, b,
     * a], removing a leaves [b, a].
     */
    @Override
    public void delTicketCCEmail(String email) {
        this.ccEmails.remove(email);
    }

    /**
     * Stores the caller's list itself, so later adds and removes act on that list and the caller
     * sees them. A null list makes the next add or remove throw NullPointerException, and an
     * unmodifiable one makes them throw UnsupportedOperationException.
     */
    @Override
    public void setTicketCCEmails(List<String> CCEmail) {
        this.ccEmails = CCEmail;
    }

    @Override
    public String getTicketType() {
        return this.type;
    }

    @Override
    public void setTicketType(String type) {
        this.type = type;
    }

    @Override
    public List<String> getAssignees() {
        return this.assignees;
    }

    @Override
    public void addAssignee(String assignee) {
        this.assignees.add( assignee );
    }

    /**
     * Removes the first equal entry only, and an absent name leaves the list unchanged.
     */
    @Override
    public void delAssignee(String assignee) {
        this.assignees.remove( assignee );
    }

    /**
     * Shares the list the same way as setTicketCCEmails: the given list is kept as is and edited
     * in place by addAssignee and delAssignee.
     */
    @Override
    public void setAssignees(List<String> assignees) {
        this.assignees = assignees;
    }
}
