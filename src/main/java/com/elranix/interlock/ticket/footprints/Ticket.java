/*
 * Wraps one help-desk ticket and a CC email string so that both JSON and XML binding can map them,
 * with XML element names taken from the annotated fields rather than from the getters.
 */
package com.elranix.interlock.ticket.footprints;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, so extra fields in a
 * payload do not stop the mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "ticket" )
public class Ticket {
    
    @XmlElement(name = "helpdesk_ticket")
    private HelpDeskTicket helpDeskTicket;
    
    @XmlElement(name = "cc_emails")
    private String ccEmails = "";

    public HelpDeskTicket getHelpDeskTicket() {
        return helpDeskTicket;
    }

    public void setHelpDeskTicket(HelpDeskTicket helpdesk_ticket) {
        this.helpDeskTicket = helpdesk_ticket;
    }

    public String getCCEmails() {
        return ccEmails;
    }

    public void setCCEmails(String ccEmails) {
        this.ccEmails = ccEmails;
    }
}
