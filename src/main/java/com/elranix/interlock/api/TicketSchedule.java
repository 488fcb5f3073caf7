package com.elranix.interlock.api;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The XML type name differs from the class name, while the root element name still defaults from
 * the class. Field names become element names, so renaming one changes the XML.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InterlockTicketSchedule")
public class TicketSchedule {
    
    /**
     * Only ticketId is numeric and null when absent. The other identifiers are kept as plain
     * strings exactly as received.
     */
    protected Integer ticketId;
    protected String apId;
    protected String transactionId;
    protected String ohId;
    protected String jobCard;

    /**
     * @return the ticketId
     */
    public Integer getTicketId() {
        return ticketId;
    }

    /**
     * @param ticketId the ticketId to set
     */
    public void setTicketId(Integer ticketId) {
        this.ticketId = ticketId;
    }

    /**
     * @return the apId
     */
    public String getApId() {
        return apId;
    }

    /**
     * @param apId the apId to set
     */
    public void setApId(String apId) {
        this.apId = apId;
    }

    /**
     * @return the transactionId
     */
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * @param transactionId the transactionId to set
     */
    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * @return the ohId
     */
    public String getOhId() {
        return ohId;
    }

    /**
     * @param ohId the ohId to set
     */
    public void setOhId(String ohId) {
        this.ohId = ohId;
    }

    /**
     * @return the jobCard
     */
    public String getJobCard() {
        return jobCard;
    }

    /**
     * @param jobCard the jobCard to set
     */
    public void setJobCard(String jobCard) {
        this.jobCard = jobCard;
    }

}
