package com.elranix.interlock.ticket.core;

import java.util.List;

public interface ITicketService {
    public ITroubleTicket findTicket(String ticketId);
    public ITroubleTicket linkTickets(ITroubleTicket parent, ITroubleTicket child);
    public ITroubleTicket createTicket(ITroubleTicket troubleTicket);
    public ITroubleTicket updateTicket(String ticketId, ITroubleTicket troubleTicket);
    /**
     * Overloads: one locates the ticket by its ID, the other acts on a ticket object already
     * held.
     */
    public ITroubleTicket updateTicketHistory(String ticketId, String description);
    public ITroubleTicket updateTicketHistory(ITroubleTicket troubleTicket, String description);
    public boolean deleteTicket(String ticketId);
    public List<ITroubleTicket> findTickets(Object[] vectors);
}
