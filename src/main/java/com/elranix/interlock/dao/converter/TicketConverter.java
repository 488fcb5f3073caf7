/*
 * Maps tickets between the API form and the database entity. toDatabase builds a fresh entity for
 * insertion, and toAPI builds an API object from a loaded entity. update copies only the editable
 * fields onto an entity that already exists, so a stored ticket is changed by loading it, calling
 * update and saving it.
 */
package com.elranix.interlock.dao.converter;

import com.elranix.interlock.api.Ticket;
import com.elranix.interlock.dbo.InterlockTicket;

public class TicketConverter {

    public static InterlockTicket toDatabase(Ticket ticket) {
        // The API id is not copied, so the new entity carries no id, while toAPI does copy the
        // entity's id back.
        InterlockTicket interTicket = new InterlockTicket();
        interTicket.setTicketSystemId(ticket.getSystemId());
        interTicket.setTicketSubject(ticket.getSubject());
        interTicket.setTicketDescription(ticket.getDescription());
        interTicket.setTicketFirstName(ticket.getFirstName());
        interTicket.setTicketLastName(ticket.getLastName());
        interTicket.setTicketContactCell(ticket.getCellphone());
        interTicket.setTicketContactEmail(ticket.getEmail());
        interTicket.setTicketCreatedOn(ticket.getCreatedOn());
        interTicket.setTicketChangedOn(ticket.getUpdatedOn());
        interTicket.setTicketState(ticket.getState());
        interTicket.setTicketPriority(ticket.getPriority());
        interTicket.setTicketType(ticket.getType());
        interTicket.setTicketOwner(ticket.getOwner());
        return interTicket;
    }

    /**
     * Only priority and state change; subject, contact details, owner, type, dates and id on the
     * entity keep their stored values.
     */
    public static void update(InterlockTicket dbo, Ticket api) {
        dbo.setTicketPriority(api.getPriority());
        dbo.setTicketState(api.getState());
    }

    public static Ticket toAPI(InterlockTicket ticket) {
        Ticket api = new Ticket();
        api.setId(ticket.getTicketId());
        api.setSystemId(ticket.getTicketSystemId());
        api.setSubject(ticket.getTicketSubject());
        api.setDescription(ticket.getTicketDescription());
        api.setFirstName(ticket.getTicketFirstName());
        api.setLastName(ticket.getTicketLastName());
        api.setCellphone(ticket.getTicketContactCell());
        api.setEmail(ticket.getTicketContactEmail());
        api.setCreatedOn(ticket.getTicketCreatedOn());
        api.setUpdatedOn(ticket.getTicketChangedOn());
        api.setState(ticket.getTicketState());
        api.setPriority(ticket.getTicketPriority());
        api.setType(ticket.getTicketType());
        api.setOwner(ticket.getTicketOwner());
        return api;
    }
}
