/*
 * Wraps one HelpDeskTicket under an element named ticket, whereas Ticket names the same nested
 * object helpdesk_ticket.
 */
package com.elranix.interlock.ticket.footprints;

import javax.xml.bind.annotation.XmlElement;

public class UpdateTicket {
    
    @XmlElement(name = "ticket")
    private HelpDeskTicket helpDeskTicket;

    public HelpDeskTicket getHelpDeskTicket() {
        return helpDeskTicket;
    }

    public void setHelpDeskTicket(HelpDeskTicket helpdesk_ticket) {
        this.helpDeskTicket = helpdesk_ticket;
    }
}
