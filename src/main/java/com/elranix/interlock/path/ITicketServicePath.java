/*
 * Ticket path constants; braced segments mark ticket or system id values.
 */
package com.elranix.interlock.path;

public interface ITicketServicePath {
    String ROOT = "/ticket";

    String ALL = "/";

    String TICKET_BY_ID = "/{ticketId}";

    String FIND_BY_SYSTEM_ID = "/system/id/{systemId}";
}
