/*
 * Static helpers that map trouble-ticket and schedule objects from other APIs onto the interlock
 * API types, field by field and enum by enum.
 */
package com.elranix.interlock.util;

import com.elranix.glam.api.Schedule;
import com.elranix.glam.api.SupervisorSchedule;
import com.elranix.interlock.api.RequestSchedule;
import com.elranix.interlock.api.Ticket;
import com.elranix.interlock.api.TicketSchedule;
import com.elranix.interlock.ticket.core.ITroubleTicket;

import java.util.Calendar;

public class Utils {
	/**
	 * Exact, case-sensitive text a ticket type must equal for toInterlockTicket to mark the ticket
	 * as an access ticket.
	 */
	public static String ACCESS_REQUEST = "Access Request";
	
	/**
	 * Each named state maps to the constant of the same name. A null input or any other value
	 * gives UNKNOWN.
	 */
	public static Ticket.eTicketState toTicketState(ITroubleTicket.eTicketState troubleTicketState) {
		Ticket.eTicketState state = Ticket.eTicketState.UNKNOWN;
		if (troubleTicketState != null) {
			switch (troubleTicketState) {
			case BUSY:
				state = Ticket.eTicketState.BUSY;
				break;
			case CLOSED:
				state = Ticket.eTicketState.CLOSED;
				break;
			case OPEN:
				state = Ticket.eTicketState.OPEN;
				break;
			case PENDING:
				state = Ticket.eTicketState.PENDING;
				break;
			case RESOLVED:
				state = Ticket.eTicketState.RESOLVED;
				break;
			default:
				state = Ticket.eTicketState.UNKNOWN;
				break;
			}
		}
		return state;
	}
	
	/**
	 * Same mapping rule as toTicketState: null or any unlisted priority gives UNKNOWN.
	 */
	public static Ticket.eTicketPriority toTicketPriority(ITroubleTicket.eTicketPriority troubleTicketPriority) {
		Ticket.eTicketPriority priority = Ticket.eTicketPriority.UNKNOWN;
		if (troubleTicketPriority != null) {
			switch (troubleTicketPriority) {
			case CRITICAL:
				priority = Ticket.eTicketPriority.CRITICAL;
				break;
			case HIGH:
				priority = Ticket.eTicketPriority.HIGH;
				break;
			case LOW:
				priority = Ticket.eTicketPriority.LOW;
				break;
			case MAJOR:
				priority = Ticket.eTicketPriority.MAJOR;
				break;
			case MEDIUM:
				priority = Ticket.eTicketPriority.MEDIUM;
				break;
			case MINOR:
				priority = Ticket.eTicketPriority.MINOR;
				break;
			case URGENT:
				priority = Ticket.eTicketPriority.URGENT;
				break;
			default:
				priority = Ticket.eTicketPriority.UNKNOWN;
				break;
			}
		}
		return priority;
	}
	
	/**
	 * The ticket is dereferenced at once, so it must not be null. Subject and description are cut
	 * to fit length limits, and state and priority go through the enum mappers above.
	 */
	public static Ticket toInterlockTicket(ITroubleTicket ticket) {
		Ticket t = new Ticket();
		
		t.setSystemId(ticket.getTicketId());
		t.setCellphone(ticket.getTicketAssigneeCell());
		t.setEmail(ticket.getTicketAssigneeEmail());
		
		// check if string is too long for interlock backend....
		if (ticket.getTicketSubject() != null && ticket.getTicketSubject().length() >= 64) {
			// A subject of 64 characters or more keeps its first 63, so a 64-character subject
			// loses one character and a 63-character one is kept whole.
			t.setSubject(ticket.getTicketSubject().substring(0, 63));
		} else {
			t.setSubject(ticket.getTicketSubject());
		}
		
		// check if string is too long for interlock backend....
		if (ticket.getTicketDescription() != null && ticket.getTicketDescription().length() >= 256) {
			// Likewise, a description of 256 characters or more is cut to 255, so a 300-character
			// description keeps characters 0 to 254.
			t.setDescription(ticket.getTicketDescription().substring(0, 255));
		} else {
			t.setDescription(ticket.getTicketDescription());
		}
		t.setPriority(toTicketPriority(ticket.getTicketPriority()));
		t.setState(toTicketState(ticket.getTicketState()));
		
		// Created and updated times come from two separate Calendar calls, so they can differ by a
		// few milliseconds.
		t.setCreatedOn(Calendar.getInstance().getTime());
		t.setUpdatedOn(Calendar.getInstance().getTime());
		
		// A null type, or any text other than ACCESS_REQUEST, gives OTHER.
		if (ticket.getTicketType() != null && ACCESS_REQUEST.equals(ticket.getTicketType())) {
			t.setType(Ticket.eTicketType.ACCESS);
		} else {
			t.setType(Ticket.eTicketType.OTHER);
		}
		
		return t;
	}
	
	public static TicketSchedule toInterlockTicketSchedule(Schedule sched) {
		TicketSchedule ticketSched = new TicketSchedule();
		// The lock id becomes the ap id and the object holder id becomes the oh id.
		ticketSched.setApId(sched.getLockId());
		ticketSched.setOhId(sched.getObjHolderId());
		ticketSched.setTransactionId(sched.getTransId());
		ticketSched.setJobCard(sched.getJobCard());
		return ticketSched;
	}
	
	public static RequestSchedule fromSupervisorSchedule(SupervisorSchedule sched) {
		RequestSchedule reqSched = new RequestSchedule();
		reqSched.setId(sched.getRequestId());
		reqSched.setStart(sched.getTranStart());
		reqSched.setEnd(sched.getTransEnd());
		reqSched.setDescription(sched.getDescription());
		reqSched.setJobcard(sched.getJobCard());
		reqSched.setApId(sched.getLockId());
		// Here the object holder id is stored as the user id, while the lock id again becomes the
		// ap id.
		reqSched.setUserId(sched.getObjHolderId());
		return reqSched;
	}
}
