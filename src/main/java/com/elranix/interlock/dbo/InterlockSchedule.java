/*
 * JPA entity for a schedule row tied to a ticket, identified by a composite key of access point
 * id, transaction id and OhId, and carrying a job card number. The ticket id is written through
 * the plain ticketId column, while the ticket reference maps the same column read-only for loading
 * the ticket.
 */
package com.elranix.interlock.dbo;

import com.elranix.interlock.dbo.pk.InterlockSchedulePK;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "interlock_schedule")
@XmlRootElement
@NamedQueries({
		@NamedQuery(name = "InterlockSchedule.findAll", query = "SELECT i FROM InterlockSchedule i"), })
public class InterlockSchedule implements Serializable {

	
	private static final long serialVersionUID = 1L;
	@EmbeddedId
        protected InterlockSchedulePK schedulePK;
	
	// Validation caps this at 32 characters, while the request schedule's job card allows 64.
	@Size(max = 32)
	@Column(name = "sched_job_card_no")
	private String schedJobCardNo;

        @Column(name = "ticket_id")
	private Integer ticketId;
	
	// Changing this reference does not change ticket_id, because setTicketId is what updates the
	// row. optional = false expects every row to point at an existing ticket.
	@JoinColumn(name = "ticket_id", referencedColumnName = "ticket_id", insertable = false, updatable = false)
        @ManyToOne(optional = false)
        private InterlockTicket ticket;

        
	public InterlockSchedule() {
	}

	public InterlockSchedule(InterlockSchedulePK schedulePK) {
            this.schedulePK = schedulePK;
	}

	public String getSchedJobCardNo() {
		return schedJobCardNo;
	}

	public void setSchedJobCardNo(String aSchedJobCardNo) {
		schedJobCardNo = aSchedJobCardNo;
	}

	public InterlockTicket getTicket() {
		return ticket;
	}

	public void setTicket(InterlockTicket ticket) {
		this.ticket = ticket;
	}

        public Integer getTicketId() {
            return ticketId;
        }

        public void setTicketId(Integer ticketId) {
            this.ticketId = ticketId;
        }

        public InterlockSchedulePK getSchedulePK() {
            return schedulePK;
        }

        public void setSchedulePK(InterlockSchedulePK schedulePK) {
            this.schedulePK = schedulePK;
        }
}
